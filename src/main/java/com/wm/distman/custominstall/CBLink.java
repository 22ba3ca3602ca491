package com.wm.distman.custominstall;

/**
 * A link from one tree node (my node) to another (the target node), with a mark that keeps one
 * click from following it twice.
 */
public class CBLink
{
	/**
	 * Protected so subclasses can compare nodes by identity.
	 */
	protected CBTreeNode myNode;
	protected CBTreeNode targetNode;
	/**
	 * Set while following the link during a click; this class never clears it.
	 */
	private boolean mark;
	/**
	 * Only stored here.
	 */
	private boolean greatest;

	public CBLink(CBTreeNode myNode, CBTreeNode targetNode)
	{
		this.myNode = myNode;
		this.targetNode = targetNode;
	}

	public CBTreeNode getMyNode() { return myNode; }
	public CBTreeNode getTargetNode() { return targetNode; }
	public boolean getMark() { return mark; }
	public void setMark(boolean mark) { this.mark = mark; }
	public boolean isGreatest() { return greatest; }
	public void setGreatest(boolean greatest) { this.greatest = greatest; }
}
