package com.wm.distman.custominstall;

import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;

import java.util.Comparator;

/**
 * Order of the links of a dependency group, the first being the one a check follows: target
 * version, greatest first, then target display text.
 */
public class ComponentSelectDependencyLinkComparator implements Comparator
{
	private IInstallerAccess installerAccess;

	public ComponentSelectDependencyLinkComparator(IInstallerAccess installerAccess)
	{
		this.installerAccess = installerAccess;
	}

	public int compare(Object o1, Object o2)
	{
		// Both targets must be ComponentSelectTreeNodes, or the cast throws.
		ComponentSelectTreeNode t1 = (ComponentSelectTreeNode)((CBLink)o1).getTargetNode();
		ComponentSelectTreeNode t2 = (ComponentSelectTreeNode)((CBLink)o2).getTargetNode();
		// The arguments are swapped so the greater version sorts first.
		int result = DistManUtils.compareVersions(t2.getVersionString(), t1.getVersionString());
		// On equal versions, display text decides without case; a null text counts as "".
		return result != 0 ? result : ComponentSelectTreeComparator.text(t1).compareToIgnoreCase(ComponentSelectTreeComparator.text(t2));
	}
}
