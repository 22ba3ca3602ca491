/*
 * Holds one check box node's state and the links that the model and link classes follow when it
 * toggles. The flags are plain fields that other classes read and write; setChecked is the one
 * setter with a rule. Links are kept by kind: dependency, exclusive and sync links in vectors in
 * the order they were added, exclusion and alternate links in insertion-ordered sets, and dynamic
 * links in lists per condition node. getLinks gathers every kind, and CBNextPrevLink searches it
 * to walk exclusive and sync chains.
 */
package com.wm.distman.custominstall;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A check box node of the selection tree: its check state and flags, and the links that tie it to
 * other nodes (dependency, exclusive, sync, exclusion, alternate and dynamic dependency links).
 */
public class CBTreeNode extends DefaultMutableTreeNode
{
	private boolean checked;
	private boolean partial;
	private boolean enabled = true;
	private boolean unsupported;
	private boolean onlyContainer;
	private boolean mark;
	/**
	 * Link classes set this around a nested model toggle and then restore the old value, so a
	 * grouped check dependency counts a target that is still being toggled as already satisfied.
	 */
	private boolean beingToggled;
	private boolean defaultOff;
	private boolean noDirectSelect;
	private boolean alwaysChecked;
	private boolean independent;
	private boolean preferred;
	private boolean alternateProcessed;
	/**
	 * These leaf counts are only stored here; nothing in this class computes or checks them.
	 */
	private int numLeafNodes;
	private int numEnabledLeafNodes;
	private int numCheckedLeafNodes;

	/**
	 * getDependencyLinkVector returns this vector itself, so callers change it in place;
	 * CBDependencyLink.checkFellows uses membership in it to decide whether a group link still
	 * belongs to the node.
	 */
	private Vector<CBDependencyLink> dependencyLinks = new Vector<CBDependencyLink>();
	private Vector<CBExclusiveLink> exclusiveLinks = new Vector<CBExclusiveLink>();
	private Vector<CBSyncLink> syncLinks = new Vector<CBSyncLink>();
	private Set<CBExclusionLink> exclusionLinks = new LinkedHashSet<CBExclusionLink>();
	private Set<CBAlternateLink> alternateLinks = new LinkedHashSet<CBAlternateLink>();
	/**
	 * Keyed by the condition node; DefaultMutableTreeNode does not override equals, so two
	 * distinct nodes with the same text stay separate keys.
	 */
	private HashMap<ComponentSelectTreeNode, Vector<CBDependencyLink>> dynamicLinks = new HashMap<ComponentSelectTreeNode, Vector<CBDependencyLink>>();

	public CBTreeNode(Object userObject)
	{
		super(userObject);
	}

	public boolean isChecked() { return checked; }

	//an always checked node stays checked
	public void setChecked(boolean checked)
	{
		// With alwaysChecked set, setChecked(false) leaves checked true. setAlwaysChecked does not
		// change checked itself, so a node has to be checked before the flag is set, as
		// enforceAlwaysSelected does.
		this.checked = checked || alwaysChecked;
	}

	public boolean isPartial() { return partial; }
	public void setPartial(boolean partial) { this.partial = partial; }
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public boolean isUnsupported() { return unsupported; }
	public void setUnsupported(boolean unsupported) { this.unsupported = unsupported; }
	public boolean isOnlyContainer() { return onlyContainer; }
	public void setOnlyContainer(boolean onlyContainer) { this.onlyContainer = onlyContainer; }
	public boolean getMark() { return mark; }
	public boolean isMark() { return mark; }
	public void setMark(boolean mark) { this.mark = mark; }
	public boolean isBeingToggled() { return beingToggled; }
	public void setBeingToggled(boolean beingToggled) { this.beingToggled = beingToggled; }
	public boolean isDefaultOff() { return defaultOff; }
	public void setDefaultOff(boolean defaultOff) { this.defaultOff = defaultOff; }
	public boolean getNoDirectSelect() { return noDirectSelect; }
	public void setNoDirectSelect(boolean noDirectSelect) { this.noDirectSelect = noDirectSelect; }
	public boolean isAlwaysChecked() { return alwaysChecked; }
	public void setAlwaysChecked(boolean alwaysChecked) { this.alwaysChecked = alwaysChecked; }
	public boolean isIndependent() { return independent; }
	public void setIndependent(boolean independent) { this.independent = independent; }
	public boolean isPreferred() { return preferred; }
	public void setPreferred(boolean preferred) { this.preferred = preferred; }
	public boolean isAlternateProcessed() { return alternateProcessed; }
	public void setAlternateProcessed(boolean alternateProcessed) { this.alternateProcessed = alternateProcessed; }
	public int getNumLeafNodes() { return numLeafNodes; }
	public void setNumLeafNodes(int n) { numLeafNodes = n; }
	public int getNumEnabledLeafNodes() { return numEnabledLeafNodes; }
	public void setNumEnabledLeafNodes(int n) { numEnabledLeafNodes = n; }
	public int getNumCheckedLeafNodes() { return numCheckedLeafNodes; }
	public void setNumCheckedLeafNodes(int n) { numCheckedLeafNodes = n; }

	//a container whose own defaultOff is set has only defaultOff leaves below
	public boolean isChildrenDefaultOff()
	{
		return isOnlyContainer() && isDefaultOff();
	}

	public String getDisplayString()
	{
		return toString();
	}

	// dependency links

	/**
	 * The i-th dependency link; -1 gives the link that a check follows first: the node's first
	 * check link, or for a group the first of the group in sorted order.
	 */
	public CBDependencyLink getDependencyLink(int i)
	{
		// A non-negative index past the end gives null, not an exception; any negative index takes
		// the search below.
		if (i >= 0)
			return i < dependencyLinks.size() ? dependencyLinks.elementAt(i) : null;
		// Only the first check link is looked at; for an ungrouped link firstOfGroup returns the
		// link itself. The result is null when the node has no check link.
		for (CBDependencyLink link : dependencyLinks)
		{
			if (link.isCheckDependency())
				return link.firstOfGroup();
		}
		return null;
	}

	public Enumeration<CBDependencyLink> getDependencyLinkEnumeration() { return dependencyLinks.elements(); }
	public Vector<CBDependencyLink> getDependencyLinkVector() { return dependencyLinks; }
	public boolean isDependencyLinks() { return ! dependencyLinks.isEmpty(); }

	public void addDependencyLink(CBDependencyLink link)
	{
		// contains compares by identity here, so adding the same link twice has no effect and each
		// link is followed once per pass over the vector.
		if (! dependencyLinks.contains(link))
			dependencyLinks.add(link);
	}

	public void removeDependencyLink(CBDependencyLink link) { dependencyLinks.remove(link); }

	public HashMap<ComponentSelectTreeNode, Vector<CBDependencyLink>> getDynamicDependencyLinkMap() { return dynamicLinks; }

	//a dependency link that counts only while the condition node is checked
	public void addDynamicLink(ComponentSelectTreeNode condition, CBDependencyLink link)
	{
		Vector<CBDependencyLink> v = dynamicLinks.get(condition);
		if (v == null)
			dynamicLinks.put(condition, v = new Vector<CBDependencyLink>());
		// The same link can be added twice under one condition; no check is made here.
		v.add(link);
	}

	// exclusive, sync, exclusion and alternate links

	public CBExclusiveLink getExclusiveLink(int i) { return i < exclusiveLinks.size() ? exclusiveLinks.elementAt(i) : null; }
	public void addExclusiveLink(CBExclusiveLink link) { exclusiveLinks.add(link); }
	public boolean isInExclusiveGroup() { return ! exclusiveLinks.isEmpty(); }
	public boolean isExclusiveLink(CBLink link) { return exclusiveLinks.contains(link); }
	public CBSyncLink getSyncLink(int i) { return i < syncLinks.size() ? syncLinks.elementAt(i) : null; }
	public void addSyncLink(CBSyncLink link) { syncLinks.add(link); }
	public boolean isInSyncGroup() { return ! syncLinks.isEmpty(); }
	public Set<CBExclusionLink> getExclusionLinks() { return exclusionLinks; }
	public void addExclusionLink(CBExclusionLink link) { exclusionLinks.add(link); }
	public Set<CBAlternateLink> getAlternateLinks() { return alternateLinks; }
	public void addAlternateLink(CBAlternateLink link) { alternateLinks.add(link); }

	//every link of the node, for clearing marks
	public Vector<CBLink> getLinks()
	{
		// The result is a new vector, so callers can change it without touching the node. The
		// order is dependency, exclusive, sync, exclusion, then alternate links; chainLink takes
		// the first link of a matching class, so only the order within one kind matters.
		Vector<CBLink> v = new Vector<CBLink>(dependencyLinks);
		v.addAll(exclusiveLinks);
		v.addAll(syncLinks);
		v.addAll(exclusionLinks);
		v.addAll(alternateLinks);
		return v;
	}

	/**
	 * True when this node, or a fellow of its exclusive group below ancestor (anywhere when the
	 * flag is set), is checked.
	 */
	public boolean isExclusiveGroupChecked(boolean anywhere, CBTreeNode ancestor)
	{
		if (isChecked())
			return true;
		if (! isInExclusiveGroup())
			return false;
		// Only the chain of the first exclusive link is consulted. Fellows exclude this node,
		// which was tested above. isNodeAncestor is true when ancestor is the node itself or above
		// it. With anywhere false and ancestor null it is always false, so only this node's own
		// state counts.
		for (CBTreeNode node : getExclusiveLink(0).fellowExclusiveNodes(false))
		{
			if (node.isChecked() && (anywhere || node.isNodeAncestor(ancestor)))
				return true;
		}
		return false;
	}
}
