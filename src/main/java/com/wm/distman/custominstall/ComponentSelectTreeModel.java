package com.wm.distman.custominstall;

import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.props.Flags;

import java.util.Comparator;
import java.util.Enumeration;

/**
 * The check box model of the product-selection tree: products sorted by ComponentSelectTreeComparator,
 * and AlwaysSelectedType products kept checked.
 */
public class ComponentSelectTreeModel extends CBTreeModel
{
	private IInstallerAccess installerAccess;

	public ComponentSelectTreeModel(IInstallerAccess installerAccess, ComponentSelectTreeNode root)
	{
		super(root, installerAccess);
		this.installerAccess = installerAccess;
	}

	public Comparator nodeComparator()
	{
		return new ComponentSelectTreeComparator(installerAccess);
	}

	/**
	 * In the installer, checks (with what they require) the enabled, supported AlwaysSelectedType
	 * products below node, the whole tree for null, and keeps them checked.
	 */
	public void enforceAlwaysSelected(CBTreeNode node)
	{
		// Outside the installer nothing is enforced.
		if (! installerAccess.isInstaller())
			return;
		// Every node below must be a ComponentSelectTreeNode, or the cast throws. Depth-first
		// visits children before their parents.
		Enumeration e = (node == null ? (CBTreeNode)root : node).depthFirstEnumeration();
		while (e.hasMoreElements())
		{
			ComponentSelectTreeNode cNode = (ComponentSelectTreeNode)e.nextElement();
			String canonName = cNode.getCanonName();
			// Groups (no canonical name), containers, disabled nodes and unsupported nodes are
			// skipped.
			if (canonName == null || ! cNode.isLeaf() || ! cNode.isEnabled() || cNode.isUnsupported()
				|| ! installerAccess.getInstallerProductProps().productIsOfType(canonName, Flags.ALWAYSSELECTEDTYPE_FLAG.getName()))
				continue;
			ServerLog.println("CSTM> always selected: ", cNode.toString());
			// Only an unchecked node is toggled, so an already checked one keeps its state.
			if (! cNode.isChecked())
				toggleNode(cNode);
			// Set after the toggle; from then on setChecked can't uncheck the node.
			cNode.setAlwaysChecked(true);
		}
	}
}
