package com.wm.distman.custominstall;

/**
 * An exclusion: my node (a product or one of its dependencies) cannot be checked together with the
 * target node.
 */
public class CBExclusionLink extends CBDependencyLink
{
	private String myCanon;
	private String targetCanon;

	/**
	 * The canonical names are kept only for toString.
	 */
	public CBExclusionLink(CBTreeNode myNode, String myCanon, boolean check, int groupNo, CBTreeNode targetNode, String targetCanon)
	{
		super(myNode, check, groupNo, targetNode);
		this.myCanon = myCanon;
		this.targetCanon = targetCanon;
	}

	/**
	 * Built from the canonical names given, not from the nodes.
	 */
	public String toString()
	{
		return myCanon + " excludes " + targetCanon;
	}
}
