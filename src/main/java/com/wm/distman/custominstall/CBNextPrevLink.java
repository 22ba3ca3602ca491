package com.wm.distman.custominstall;

import java.util.Vector;

/**
 * A link of a chain of nodes (an exclusive or a sync group): each node holds a link to the node
 * before it and the node after it; the fellows of a link are found by walking the chain.
 */
public class CBNextPrevLink extends CBLink
{
	private CBTreeNode prevNode;
	private CBTreeNode nextNode;

	public CBNextPrevLink(CBTreeNode myNode, CBTreeNode prevNode, CBTreeNode nextNode)
	{
		// A chain link has no target; its neighbours are held in prevNode and nextNode.
		super(myNode, null);
		this.prevNode = prevNode;
		this.nextNode = nextNode;
	}

	public CBTreeNode getPrevNode() { return prevNode; }
	public CBTreeNode getNextNode() { return nextNode; }
	public void setNextNode(CBTreeNode nextNode) { this.nextNode = nextNode; }

	//the link of the same kind on node whose prev (or next) node is the given one
	private CBNextPrevLink chainLink(CBTreeNode node, CBTreeNode prev, CBTreeNode next)
	{
		if (node == null)
			return null;
		for (CBLink link : node.getLinks())
		{
			// The class must match exactly, so exclusive and sync links on the same node never
			// mix. A null prev or next matches any.
			if (link.getClass() == getClass() && (prev == null || ((CBNextPrevLink)link).prevNode == prev)
				&& (next == null || ((CBNextPrevLink)link).nextNode == next))
				return (CBNextPrevLink)link;
		}
		return null;
	}

	//the links of the chain, head first
	protected Vector<CBNextPrevLink> fellowLinks(boolean includeSelf)
	{
		Vector<CBNextPrevLink> v = new Vector<CBNextPrevLink>();
		// Walks backward, inserting at index 0 so the head ends up first. The contains test stops
		// the walk on a cycle.
		for (CBNextPrevLink l = chainLink(prevNode, null, myNode); l != null && ! v.contains(l); l = chainLink(l.prevNode, null, l.myNode))
			v.add(0, l);
		if (includeSelf)
			v.add(this);
		// For a chain A-B-C seen from B this gives [A, B, C], or [A, C] without self.
		for (CBNextPrevLink l = chainLink(nextNode, myNode, null); l != null && ! v.contains(l); l = chainLink(l.nextNode, l.myNode, null))
			v.add(l);
		return v;
	}

	protected Vector<CBTreeNode> fellowNodes(boolean includeSelf)
	{
		Vector<CBTreeNode> v = new Vector<CBTreeNode>();
		for (CBNextPrevLink link : fellowLinks(includeSelf))
			v.add(link.getMyNode());
		return v;
	}
}
