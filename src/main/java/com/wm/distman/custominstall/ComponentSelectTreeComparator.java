/*
 * Orders tree nodes for sorting, comparing the next key only when all earlier keys tie.
 */
package com.wm.distman.custominstall;

import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;

import java.util.Comparator;

/**
 * Sort order of the tree nodes: sort hint, then display text, then version, greatest first.
 */
public class ComponentSelectTreeComparator implements Comparator
{
	private IInstallerAccess installerAccess;

	public ComponentSelectTreeComparator(IInstallerAccess installerAccess)
	{
		this.installerAccess = installerAccess;
	}

	public int compare(Object o1, Object o2)
	{
		ComponentSelectTreeNode n1 = (ComponentSelectTreeNode)o1;
		ComponentSelectTreeNode n2 = (ComponentSelectTreeNode)o2;
		int result = Double.compare(n1.getSortHint(), n2.getSortHint());
		if (result == 0)
			result = text(n1).compareToIgnoreCase(text(n2));
		if (result == 0)
			result = DistManUtils.compareVersions(n2.getVersionString(), n1.getVersionString());
		return result;
	}

	static String text(ComponentSelectTreeNode node)
	{
		// A null node string sorts as empty, before any text; the dependency link comparator
		// reuses this.
		return node.getNodeString() == null ? "" : node.getNodeString();
	}
}
