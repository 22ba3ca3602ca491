package com.wm.distman.custominstall;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A dependency link: when my node is checked (a check dependency) or unchecked (otherwise), the
 * target node follows. Links made for one requirement with several possible targets share a group
 * number; a static table keeps each group's links, sorted so that a check takes the first.
 */
public class CBDependencyLink extends CBLink
{
	/**
	 * Shared by all links. clearVectorHashes empties it but leaves lastGroupNo as it is, so group
	 * numbers keep counting upward.
	 */
	private static Hashtable<Integer, Vector<CBDependencyLink>> groupHash = new Hashtable<Integer, Vector<CBDependencyLink>>();
	private static int lastGroupNo = -1;

	private boolean checkDependency;
	private int groupNo = -1;

	//only for the group numbers and the table
	public CBDependencyLink()
	{
		super(null, null);
	}

	public CBDependencyLink(CBTreeNode myNode, boolean checkDependency, int groupNo, CBTreeNode targetNode)
	{
		super(myNode, targetNode);
		this.checkDependency = checkDependency;
		this.groupNo = groupNo;
		// -1 means no group, and such a link is never put in the table.
		if (groupNo != -1)
			group().add(this);
	}

	public int nextGroupNo()
	{
		// The first call gives 0, then 1, 2 and so on.
		return ++lastGroupNo;
	}

	public void clearVectorHashes()
	{
		groupHash.clear();
	}

	public boolean isCheckDependency() { return checkDependency; }
	public int getGroupNo() { return groupNo; }

	//the links of this link's group, this link alone when it has none
	private Vector<CBDependencyLink> group()
	{
		if (groupNo == -1)
			return new Vector<CBDependencyLink>(Collections.singletonList(this));
		Vector<CBDependencyLink> v = groupHash.get(groupNo);
		if (v == null)
			groupHash.put(groupNo, v = new Vector<CBDependencyLink>());
		return v;
	}

	public void sortVectorHashVector(Comparator comparator)
	{
		Collections.sort(group(), comparator);
	}

	//the check links of my node in my group, in sorted order
	private Vector<CBDependencyLink> checkFellows()
	{
		Vector<CBDependencyLink> v = new Vector<CBDependencyLink>();
		for (CBDependencyLink link : group())
		{
			// A link stays in the table after it is removed from its node; the contains test
			// leaves it out. Nodes are compared by identity.
			if (link.myNode == myNode && link.checkDependency == checkDependency && myNode.getDependencyLinkVector().contains(link))
				v.add(link);
		}
		return v;
	}

	//the first link of my group that a check follows
	CBDependencyLink firstOfGroup()
	{
		Vector<CBDependencyLink> v = checkFellows();
		return v.isEmpty() ? this : v.firstElement();
	}

	/**
	 * Follows all of tNode's dependency links of the kind check: on check each check link checks
	 * its target, a group only when none of its targets is checked or being toggled, and then the
	 * first in sorted order; on uncheck each uncheck link unchecks its target, a grouped one only
	 * when no other node of the group that also leads to the target stays checked.
	 */
	public void toggleNode(CBTreeModel model, CBTreeNode rNode, CBTreeNode tNode, boolean check, CBTreeNode root)
	{
		// Iterates a copy, since model.toggleNode may add or remove links of tNode while this
		// runs. Marks set here are not cleared here.
		for (CBDependencyLink link : new Vector<CBDependencyLink>(tNode.getDependencyLinkVector()))
		{
			if (link.getMark() || link.checkDependency != check)
				continue;
			link.setMark(true);
			CBTreeNode target = link.targetNode;
			if (link.groupNo != -1 && check)
			{
				Vector<CBDependencyLink> fellows = link.checkFellows();
				boolean satisfied = false;
				for (CBDependencyLink fellow : fellows)
				{
					// All fellows are marked, so the group is handled once per click even though
					// each fellow is its own link.
					fellow.setMark(true);
					satisfied |= fellow.targetNode.isChecked() || fellow.targetNode.isBeingToggled();
				}
				if (satisfied)
					continue;
				// The group's first in comparator order, which need not be this link's own target.
				target = fellows.firstElement().targetNode;
			}
			else if (link.groupNo != -1)
			{
				boolean kept = false;
				for (CBDependencyLink fellow : link.group())
					kept |= fellow.targetNode == target && fellow.myNode != link.myNode && fellow.myNode.isChecked();
				if (kept)
					continue;
			}
			// The earlier flag is restored rather than cleared, so a nested toggle of the same
			// node doesn't drop an outer toggle's flag.
			boolean was = target.isBeingToggled();
			target.setBeingToggled(true);
			model.toggleNode(rNode, target, check, root);
			target.setBeingToggled(was);
		}
	}
}
