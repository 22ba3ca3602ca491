package com.wm.distman.custominstall;

/**
 * An alternate: the target node is one of the runtimes that my node can be installed on; one of
 * them has to be checked with it.
 */
public class CBAlternateLink extends CBDependencyLink
{
	/**
	 * The group number works as in CBDependencyLink; -1 keeps the link out of any group.
	 */
	public CBAlternateLink(CBTreeNode myNode, boolean check, int groupNo, CBTreeNode targetNode)
	{
		super(myNode, check, groupNo, targetNode);
	}
}
