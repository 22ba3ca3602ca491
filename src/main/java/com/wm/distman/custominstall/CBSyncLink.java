package com.wm.distman.custominstall;

import java.util.Vector;

/**
 * A link of a sync group: nodes that are always checked or unchecked together (one product shown
 * in several places, a service pack and the product it patches).
 */
public class CBSyncLink extends CBNextPrevLink
{
	public CBSyncLink(CBTreeNode myNode, CBTreeNode prevNode, CBTreeNode nextNode)
	{
		super(myNode, prevNode, nextNode);
	}

	public Vector fellowSyncLinks(boolean includeSelf) { return fellowLinks(includeSelf); }

	//brings every fellow of tNode to the state check through the model
	public void toggleNode(CBTreeModel model, CBTreeNode rNode, CBTreeNode tNode, boolean check, CBTreeNode root)
	{
		// Every fellow is marked before any is toggled, so a recursive call reaching a fellow
		// returns at once.
		if (getMark())
			return;
		Vector<CBNextPrevLink> links = fellowLinks(true);
		for (CBNextPrevLink link : links)
			link.setMark(true);
		for (CBNextPrevLink link : links)
		{
			CBTreeNode node = link.getMyNode();
			// tNode itself and fellows already in the wanted state are skipped.
			if (node.equals(tNode) || node.isChecked() == check)
				continue;
			// The earlier flag is restored rather than cleared, so an outer toggle of the same
			// node keeps its flag.
			boolean was = node.isBeingToggled();
			node.setBeingToggled(true);
			//a fellow of the clicked node counts as clicked itself
			model.toggleNode(tNode.equals(rNode) ? node : rNode, node, check, root);
			node.setBeingToggled(was);
		}
	}
}
