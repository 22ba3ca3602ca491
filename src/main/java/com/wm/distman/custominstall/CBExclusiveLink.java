package com.wm.distman.custominstall;

import java.util.Vector;

/**
 * A link of an exclusive group: the versions of one product, of which one at most is checked.
 */
public class CBExclusiveLink extends CBNextPrevLink
{
	public CBExclusiveLink(CBTreeNode myNode, CBTreeNode prevNode, CBTreeNode nextNode)
	{
		super(myNode, prevNode, nextNode);
	}

	public Vector fellowExclusiveLinks(boolean includeSelf) { return fellowLinks(includeSelf); }
	public Vector<CBTreeNode> fellowExclusiveNodes(boolean includeSelf) { return fellowNodes(includeSelf); }

	/**
	 * Checks tNode (a defaultOff node only when it is the clicked one); the clicked node is
	 * preferred, so CBTreeModel.fixExclusiveGroups keeps it over its fellows.
	 */
	public void toggleNode(CBTreeModel model, CBTreeNode rNode, CBTreeNode tNode, boolean check, CBTreeNode root)
	{
		// The node the user clicked.
		boolean direct = tNode.equals(rNode);
		// A defaultOff node changes state, on check and on uncheck alike, only by a direct click.
		if (direct || ! tNode.isDefaultOff())
			tNode.setChecked(check);
		// Preferred is only ever set here, never cleared.
		if (direct)
			tNode.setPreferred(true);
	}
}
