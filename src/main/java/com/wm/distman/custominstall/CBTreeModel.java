package com.wm.distman.custominstall;

import com.wm.distman.install.Cleanup;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallerDialog;
import com.wm.distman.install.InstallerError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class CBTreeModel extends DefaultTreeModel 
{
	private Vector undoRedoVector;
	private int undoRedoIndex;
	private DiskspaceUtils dsu;
	private boolean isEverUndoable;
	private boolean isEverRedoable;
	
	private  IInstallerAccess installerAccess;
	/**
	 * Static, so the remembered exclusion per root and the current root are shared by all models.
	 */
	private static Map<CBTreeNode, CBTreeNode> exclusionNodes = new HashMap<CBTreeNode, CBTreeNode>();
	private static CBTreeNode currentRoot;
	private boolean isInASelectionChain = false;
	private List<String> notificationStrings = null;
	
	
	/**
	 * True if in a selection chain of events
	 * @param <code>true</code> if in a selection chain of events
	 */
	public void setInASelectionChain(boolean isInASelectionChain) {
		this.isInASelectionChain = isInASelectionChain;
		notificationStrings = new ArrayList<String>();
	}
	
	/**
	 * Dependencies which have the condition to the other node still not satisfied; the condition is if the node is checked
	 */
	static Map<ComponentSelectTreeNode, Vector<CBDependencyLink>> dynamicDepsWithConditionNotMet = new HashMap<ComponentSelectTreeNode, Vector<CBDependencyLink>>();
	
	

	public CBTreeModel (CBTreeNode root)
	{
		super(root);
		DebugLog.println("CBTModel> new CBTreeModel: " + hashCode());
		undoRedoVector = new Vector();
		undoRedoIndex = 0;
		dsu = null;
		isEverUndoable = true;
		isEverRedoable = true;
		installerAccess = null;
	}
	

	public CBTreeModel (CBTreeNode root, IInstallerAccess installerAccess)
	{
		super(root);
		DebugLog.println("CBTModel> new CBTreeModel: " + hashCode());
		undoRedoVector = new Vector();
		undoRedoIndex = 0;
		dsu = null;
		isEverUndoable = true;
		isEverRedoable = true;

		this.installerAccess = installerAccess;
	}

	public Comparator nodeComparator()
	{
		DebugLog.println("CBTModel> DEFAULT");
		return new DefaultCBComparator();

	}
	
	//used to update the node checkboxes after some underlying operation
	//changes their state
	//this method covers the whole tree
	public void maintainCheckboxes()
	{
	    // Depth-first enumeration visits children before parents, so each container sees its
	    // descendants' states already adjusted.
	    Enumeration e = ((CBTreeNode)root).depthFirstEnumeration();
	    while (e.hasMoreElements())
	    {
		CBTreeNode cNode = (CBTreeNode)e.nextElement();
		if (cNode.isOnlyContainer() )
		{
		    // Only pure containers are recomputed from descendants; a container with no counted
		    // descendants keeps its own checked or partial state.
		    adjustCheckBox(cNode, descendantStatus(cNode), cNode.isChecked() || cNode.isPartial());
		}
	    }
		debugTree();
	}


	//used to debug the tree -- prints out state of tree
	//shows checkbox state with numeric identifier
	protected void debugTree()
	{

		DebugLog.println("CBTModel> Printing out tree");
		DebugLog.println("CBTModel> [X] checked [#] partial [U] unsupported [I] installed [R] reconfigure");
		debugTreePrintNode((CBTreeNode)root);
	    debugTree((CBTreeNode)root);
		DebugLog.println("");
		DebugLog.println("CBTModel> Printing out dependencies");
		DebugLog.println("");
		debugTreeDependencyLinks((CBTreeNode)root);
	}


	protected void debugTree(CBTreeNode node)
	{
		if (node == null)
			return;
		
		Enumeration e = node.children();
		while (e.hasMoreElements())
		{
			CBTreeNode cNode = (CBTreeNode)e.nextElement();
			debugTreePrintNode(cNode);
			debugTree(cNode);
		}
	}

	public void debugTreePrintSubtree(CBTreeNode node)
	{
		if (node == null)
			return;
		TreeNode [] path = node.getPath();
		for (int i=0; i<path.length; i++)
			debugTreePrintNode((CBTreeNode)path[i]);
	}

	protected void debugTreePrintNode(CBTreeNode node)
	{
		debugTreePrintNode(node, true);
	}

	protected void debugTreePrintNode(CBTreeNode node, boolean ln)
	{
		StringBuffer msg = new StringBuffer();
		TreeNode [] path = node.getPath();
		for (int i=0; i<path.length; i++)
			msg.append("  ");

		if (node.isUnsupported())
			msg.append("[U] ");
		
		else if (node.isEnabled())
		{
			if (node.isPartial())
				msg.append("[#] ");
			else if (node.isChecked())
				msg.append("[X] ");
			else
				msg.append("[ ] ");
		
		}
		else /* disabled/already installed */
		{
			if (node.isChecked())
				msg.append("[R] ");
			else
				msg.append("[I] ");
		}
		
		msg.append(node.toString());

		if (ln)
			DebugLog.println(msg.toString());
		else
			DebugLog.print(msg.toString());
	}

	protected void debugTreeDependencyLinks(CBTreeNode node)
	{	
		Enumeration e = node.children();
		while (e.hasMoreElements())
		{
			CBTreeNode cNode = (CBTreeNode)e.nextElement();

			if (cNode.isDependencyLinks() && hasCheckDependency(cNode))
			{	
				debugTreePrintNode(cNode);
				debugTreeDependencyLink(cNode);
			}

			debugTreeDependencyLinks(cNode);
		}
	}

	protected boolean hasCheckDependency(CBTreeNode node)
	{
		if (! node.isDependencyLinks())
			return false;

		Enumeration e = node.getDependencyLinkEnumeration();
		while (e.hasMoreElements())
		{
			CBDependencyLink link = (CBDependencyLink) e.nextElement();
			if (link.isCheckDependency())
				return true;
		}

		return false;
	}

	protected void debugTreeDependencyLink(CBTreeNode node)
	{
		if (! node.isDependencyLinks())
			return;

		DebugLog.println("depends on:");
		
		CBDependencyLink greatestLink = node.getDependencyLink(-1);

		Enumeration e = node.getDependencyLinkEnumeration();
		while (e.hasMoreElements())
		{
			CBDependencyLink link = (CBDependencyLink) e.nextElement();
			if (! link.isCheckDependency())
				continue;

			CBTreeNode tNode = link.getTargetNode();
			if (tNode.equals(greatestLink.getTargetNode()))
			{
				debugTreePrintNode(tNode, false);
				DebugLog.println(" **");
			}
			else
				debugTreePrintNode(tNode);
		}
		
		DebugLog.println("");
	}


	//returns a set of nodes which node depends on 
	//skipDisabled equals true if you don't want to factor in the states of
	//nodes which are disabled
	//checked nodes are left out unless skipChecked is true
	public Set <CBTreeNode>getTreeDependencyNodes( CBTreeNode node, boolean skipDisabled, boolean skipChecked)
	{
		HashSet <CBTreeNode>retSet = new HashSet <CBTreeNode>();
		HashSet <CBTreeNode>visitedSet = new HashSet <CBTreeNode>();
		LinkedList <CBTreeNode> nodeLinkedList = new LinkedList <CBTreeNode> ();


		Enumeration e = node.depthFirstEnumeration();
        while (e.hasMoreElements())
        {
            CBTreeNode cNode = (CBTreeNode)e.nextElement();
				ServerLog.println("CBTModel> depNodes: init ", cNode.toString());
            nodeLinkedList.add(cNode);
        }
        while (! nodeLinkedList.isEmpty())
        {
            CBTreeNode cNode = nodeLinkedList.poll();
				ServerLog.println("CBTModel> depNodes: examine ", cNode.toString());

			if (cNode.isUnsupported())
				continue;

			if (! cNode.isDependencyLinks())
				continue;

			if (visitedSet.contains(cNode))
				continue;

			visitedSet.add(cNode);
		
			if (! cNode.isEnabled() && skipDisabled)
				continue;

			Enumeration e1 = cNode.getDependencyLinkEnumeration();
            while (e1.hasMoreElements())
            {	
                CBDependencyLink link = (CBDependencyLink)e1.nextElement();
                if (! link.isCheckDependency())
					continue;

                CBTreeNode lNode = link.getTargetNode();
				if (visitedSet.contains(lNode))
					continue;

				if (lNode.isUnsupported())
					continue;

				if (! lNode.isEnabled() && skipDisabled)
					continue;
	
				ServerLog.println("CBTModel> depNodes: add link node ", lNode.toString());
                nodeLinkedList.add(lNode);

				// Checked targets are still followed so their own dependencies are found, but are
				// left out of the result unless skipChecked is true.
				if (lNode.isChecked() && ! skipChecked)
	 				continue;

				retSet.add(lNode);
            }
        }
		return retSet;
	}
	
	
	/**
	 * This method calls {@link #getTreeDependencyNodes(CBTreeNode, boolean, boolean)}
	 * and then it sorts the results in order of the tree, thanks to the depth-first enumeration.
	 * 
	 * @param node
	 * @param skipDisabled
	 * @param skipChecked
	 * 
	 * @return Returns a sorted list of nodes which node depends on
	 */
	public List <CBTreeNode> getTreeDependencyNodesSorted( CBTreeNode node, boolean skipDisabled, boolean skipChecked )
	{
		Set <CBTreeNode> nodeSet = getTreeDependencyNodes( node, skipDisabled, skipChecked );
		List <CBTreeNode> retList = new ArrayList <CBTreeNode>();
		// Result order follows the whole tree's depth-first order, not the order found.
		Enumeration e = ((CBTreeNode)root).depthFirstEnumeration();
	    while (e.hasMoreElements())
        {
            CBTreeNode cNode = (CBTreeNode)e.nextElement();
			if( nodeSet.contains( cNode ) )
				retList.add( cNode );
        }
		
		return retList;
	}
		
	//used to update the node checkboxes after some underlying operation
	//changes their state
	//input: node and result of some recursive counting on it and its descendants
	protected void adjustCheckBox(CBTreeNode node, int[] childrenStatus, boolean check)
	{
	   node.setPartial(false);

	   //there are no counted descendants, keep the given state
	   if ((childrenStatus[0] == 0))
		node.setChecked(check);

	   else if (childrenStatus[2] == 0) //no checked children
		node.setChecked(false);
	   else if (childrenStatus[0] != childrenStatus[2]) //some checked children
			node.setPartial(true);
	   else if (childrenStatus[0] == childrenStatus[2]) //all children checked
			node.setChecked(true);

	   node.setNumLeafNodes(childrenStatus[0]);
	   node.setNumEnabledLeafNodes(childrenStatus[1]);
	   node.setNumCheckedLeafNodes(childrenStatus[2]);
	}

	//returns an array of information about the descendants of this node
	//[0] -- number of descendants
	//[1] -- number of descendants enabled
	//[2] -- number of descendants checked
	public int[] descendantStatus(CBTreeNode node)
	{
		int nodeCount = 0;
		int enabledCount = 0;
		int checkedCount =0;

		Enumeration e = node.depthFirstEnumeration();
			while (e.hasMoreElements())
			{
				CBTreeNode cNode = (CBTreeNode)e.nextElement();
				// The node itself is part of its own depth-first enumeration and is skipped so
				// only descendants are counted.
				if (cNode.equals(node))
					continue;

				//container-only nodes are not counted
				if (cNode.isUnsupported()|| cNode.isOnlyContainer())
					continue;

				if(cNode.isEnabled())
					enabledCount++;
				if (cNode.isInExclusiveGroup())
				{
					// An exclusive-group member counts as checked according to the group, relative
					// to the node being summarised.
					if (cNode.isExclusiveGroupChecked(false,node))
						checkedCount++;
				}
				else
				{
					if (cNode.isChecked())
						checkedCount++;
				}
				nodeCount++;

			}
			return new int[] {nodeCount, enabledCount, checkedCount};
	}


	//this should be called when a user clicks on a checkbox
	public void toggleNode(CBTreeNode tNode)
	{
		ServerLog.println("CBTModel> toggleNode -- on "+ tNode);
		// A node with NoDirectSelect can be unchecked by a click but never checked directly.
		if (tNode.getNoDirectSelect()) 
		{
			// if we're toggling the node from off to on, ignore it
			// since we can't select the node directly
			if (!tNode.isChecked())
			{
				DebugLog.println("CBTModel> ignore check on "+tNode+" because it's not checked and NoDirectSelect is on");
				return; 
			}
		}

		Vector defaultOffVector = null;
		// defaultOff is cleared on the subtree for the duration of the toggle so a direct click
		// can check those nodes, and restored afterwards from the returned vector.
		if (tNode.isChildrenDefaultOff())
		{
			defaultOffVector = defaultOffEnable(tNode, null, false);
		}

		// The selection chain flag also resets the list of shown notifications, so each click
		// shows each exclusion message at most once.
		setInASelectionChain( true );
		tNode.setBeingToggled(true);
		toggleNode(tNode, true);
		tNode.setBeingToggled(false);
		setInASelectionChain( false );
		// Exclusive groups are repaired before counts are refreshed, because fixing them can
		// uncheck nodes.
		fixExclusiveGroups();
		maintainCheckboxes();

		if (defaultOffVector != null) 
		{
			defaultOffEnable(tNode, defaultOffVector, true);
		}
	}
	
	//input: a node which the user just clicked to toggle
	//init clears all node and link marks before toggling
	public void toggleNode(CBTreeNode tNode, boolean init)
	{
                if (tNode.isUnsupported())
                    return;

		if (init)
		{
			//clear node and link marks.
			//since the user has started us going, all of
			//the nodes are "cold" (just like they start out)
			clearCBMarks(true, true);
		}

		//if the node is already marked don't do it...
		if (tNode.getMark())
		{
			ServerLog.println("CBTModel> toggleNode: node is already marked, skip");
			return;
		}

		//if any children are checked,
		//this counts as a checked status,
		//even if some of the children are to be toggled
		boolean checked = (tNode.isChecked() || tNode.isPartial());

		// Leaves and the root are left out of the AlwaysChecked test below.
		if(checked && ! tNode.isLeaf() && ! tNode.isRoot()) {

			// if all checked descendants are always checked,
			// the node is treated as unchecked
			boolean notAlwaysCheckedIsChecked = false;
	    	Enumeration descendants = tNode.depthFirstEnumeration();
			while(descendants.hasMoreElements()) {
				CBTreeNode descendant = (CBTreeNode)descendants.nextElement();
				if (! descendant.isOnlyContainer() && descendant.isChecked() && ! descendant.isAlwaysChecked()) {
					ServerLog.println("CBTModel> node ", descendant.toString(), " is checked " );
					notAlwaysCheckedIsChecked = true;
					break;
				}
			}
			
			// If only AlwaysChecked descendants are checked, a click checks the subtree instead of
			// unchecking it.
			if (!notAlwaysCheckedIsChecked) {
				// No non-AlwaysChecked descendants are checked, treat parent as unchecked
				ServerLog.println("CBTModel> only AlwaysChecked nodes checked");
				checked = false;
			}

		}

		ServerLog.println("CBTModel> toggleNode: node is current checked? "+checked);

		//if the node is checked we want to uncheck it...if the node is
		//not checked, we want to check it...
		if (tNode.isIndependent())
		{
			tNode.setChecked(! checked);
		}

		else
		{
			toggleNode(tNode, tNode.depthFirstEnumeration(), ! checked);
		}

	}
	
	//toggles every node of the enumeration, with rNode as clicked node and root
	public void toggleNode(CBTreeNode rNode, Enumeration e, boolean check)
	{
		toggleNode(rNode, e, check, false, rNode);
	}
	
	//toggles every node of the enumeration; with fakeDirect each node
	//is toggled as if it had been clicked itself
	public void toggleNode(CBTreeNode rNode, Enumeration e, boolean check, boolean fakeDirect, CBTreeNode root)
	{
		// A null enumeration toggles nothing.
		if (e == null)
		{
			return;
		}

		while (e.hasMoreElements())
		{
			CBTreeNode node = (CBTreeNode)e.nextElement();
			node.setBeingToggled(true);
			// Without fakeDirect every node is toggled as indirect from rNode; with it each node
			// is its own origin, so defaultOff nodes are checked too.
			if ( fakeDirect ==  false)
				toggleNode( rNode, node, check, root );	
			else
				toggleNode (node, node, check, root);
			node.setBeingToggled(false);
		}
	}

	

	
	/**
	 * toggle (check/uncheck) a single node
	 * 
	 * @param rNode - the clicked on node
	 * @param tNode - the node to toggle (can be the same as rNode)
	 * @param check - true if tNode is checked
	 * @param root - root of the clicked on node
	 */
	public  void toggleNode( CBTreeNode rNode, CBTreeNode tNode, boolean check, CBTreeNode root)
	{
		DebugLog.println("CBTModel> toggleNode ("+rNode+","+tNode+","+check+")");
		
        if (tNode.isUnsupported())
		{
			return;
		}

		//a disabled node is not toggled from an enabled clicked node
		if (! tNode.isEnabled() && rNode.isEnabled())
		{
			return;
		}

		boolean directToggle = tNode.equals(rNode);
		boolean indirectCheck = (! directToggle && check);
		// An indirect check of a defaultOff node neither follows its dependencies nor checks the
		// node itself.
		boolean defaultOffCheck = (indirectCheck && tNode.isDefaultOff() );
		boolean isExclusion = false;

		if (defaultOffCheck)
			DebugLog.println("CBTModel> indirect check of defaultOff node");

		DebugLog.println("CBTModel> Set " + tNode + " to " + check);

		//
		// DynamicDeps: process dynamic dependencies and mix them with the fixed ones
		//
		Set<CBTreeNode> withAddedDynamicDeps = dynamicDepsCheck(tNode, check);
		
		Set<CBTreeNode> deps = collectDependencies( tNode, null );
		deps.addAll(withAddedDynamicDeps);
		// The chain from the clicked root to this node, plus all dependencies, is the set whose
		// exclusion links are tested.
		List<CBTreeNode> depsChain = dependChain(root, tNode, null, null);
		if (deps != null)
		{
			if (depsChain == null)
			{
				depsChain = new ArrayList<CBTreeNode>();
			}
			depsChain.addAll(deps);
		}

		if (depsChain != null)
		{
			for (CBTreeNode node : depsChain)
			{
				isExclusion = checkForExclusions(tNode, check, root, isExclusion, depsChain, node);

				if (isExclusion)
				{
					break;
				}
			}
		}

		// The node's own exclusion links are always tested, even when no chain node excluded it.
		isExclusion = isExclusion || checkForExclusions(tNode, check, root, isExclusion, depsChain, tNode);

		// On an exclusion the node has already been unchecked and nothing else is toggled.
		if( isExclusion )
			return;

		// Add process for handling alternate links
        
        boolean altLinksOk = false;
		// Alternate runtime handling runs in interactive installs and when an edit script is used,
		// but not in other silent installs, nor in a model built without the installer access.
		if(installerAccess != null && (!installerAccess.isSilentInstall() || installerAccess.isEditScriptInstall())) {

			Set<CBTreeNode> nodeDeps = collectDependencies(tNode, null);

			for (CBTreeNode cbTreeNode : nodeDeps)
			{
				for (Iterator<CBAlternateLink> iterator = cbTreeNode.getAlternateLinks().iterator(); iterator.hasNext();)
				{
					CBAlternateLink link = iterator.next();
					// A dependency whose alternate target is already among the node's dependencies
					// satisfies the alternate requirement.
					if(nodeDeps.contains(link.getTargetNode()))
					{
						altLinksOk = true;
					}
				}
			}

			// Try to find if alternate is already satisfied as a dependent
			if (!altLinksOk)
			{
				for (CBTreeNode cbTreeNode : nodeDeps)
				{
					// Each dependency's alternates are processed once until the dependency is
					// unchecked again.
					if(!cbTreeNode.getAlternateLinks().isEmpty() && !cbTreeNode.isAlternateProcessed())
					{
						Set<CBAlternateLink> alternateLinks = cbTreeNode.getAlternateLinks();
						Set<String> localProductsSet = new HashSet<String>();
						String[] localProducts = installerAccess.getInstallerProductProps().getLocalProducts();
						if (localProducts != null)
						{
							localProductsSet.addAll(Arrays.asList(localProducts));
						}
						for (CBAlternateLink cbAlternateLink : alternateLinks) {
							if((cbAlternateLink.getTargetNode().isBeingToggled() || cbAlternateLink.getTargetNode().isChecked()
									|| localProductsSet.contains(((ComponentSelectTreeNode)cbAlternateLink.getTargetNode()).getCanonName())))
							{
								altLinksOk = true;
							}
						}
						// only one runtime available we can autoselect
						if(alternateLinks.size() == 1 && !altLinksOk && check)
						{
							CBTreeNode targetNode = alternateLinks.iterator().next().getTargetNode();
							if (!targetNode.isBeingToggled() && !targetNode.isChecked())
							{
								cbTreeNode.setAlternateProcessed(true);
								toggleNode(rNode, targetNode, check, root);
							}
						}
						else if (alternateLinks.size() > 1 && !altLinksOk && check)
						{
							SortedSet<CBAlternateLink> sortedLinks = sortLinks(alternateLinks);
							int index = -1;

							Hashtable<String, Object> propHash = new Hashtable<String, Object>();
							StringBuilder options = new StringBuilder();

							// Organize the data to send through to alternate runtime dialog
							for (CBAlternateLink cbAlternateLink : sortedLinks)
							{

								TreeNode[] path = cbAlternateLink.getTargetNode().getPath();
								// Obtain the hierarchy of the node without the root wrapper or actual node display string
								StringBuilder node = new StringBuilder();
								// Element 0 (the root) is skipped and the last element uses the
								// display string, for example "Group > Runtime".
								for (int i = 0; i < path.length; i++) {
									TreeNode treeNode = path[i];
									if (i != 0)
									{
										if(i == path.length - 1)
										{
											node.append(cbAlternateLink.getTargetNode().getDisplayString());
										}
										else
										{
											node.append(treeNode.toString()).append(" > ");
										}
									}
								}
								options.append(node.toString()).append(',');
							}

							// Delete off the last comma
							options.deleteCharAt(options.length() - 1);

							// Add data to property hash for dialog to parse
							propHash.put("options", options.toString());

							if(installerAccess.isInteractiveInstall())
							{
								index = InstallerDialog.okCancelQuestion(
									tNode.getDisplayString() + " can be installed on multiple runtimes. " +
									"Please choose the runtime you would like to use.", propHash);
							}
							else
							{
								String autoDepend = installerAccess.getCommandLineSwitch("scriptAutoDependencies");
								// In a non-interactive install the first runtime in sort order is
								// chosen only when scriptAutoDependencies is "true"; otherwise the
								// install ends with exit code 1.
								if(autoDepend != null && "true".equals(autoDepend))
								{
									index = 0;	// Choose first one if scriptAutoDependencies is set to true
									// Log warning saying what was autoselected
									List<CBAlternateLink> linksList = new ArrayList<CBAlternateLink>(sortedLinks);
									ServerLog.warning("CBTM> ", tNode.getDisplayString(), " can be installed on multiple runtimes. Automatically chosen: ",
										linksList.get(index).getTargetNode().getDisplayString());
								}
								else
								{
									// Register error and exit to mimic UI behavior
									installerAccess.registerError(new InstallerError("Installer", 0, tNode.getDisplayString()	+
										" can be installed on multiple runtimes. Please choose the runtime you would like to use. " +
										"Possible runtimes: " + options.toString()));
									Cleanup.exit(1);
								}
							}

							// An index of -1 means the dialog was cancelled; the node is left
							// unchecked.
							if(index == -1)
							{
								tNode.setChecked(false);
								return;
							}
							cbTreeNode.setAlternateProcessed(true);
							List<CBAlternateLink> linksList = new ArrayList<CBAlternateLink>(sortedLinks);
							CBAlternateLink runtimeLink = linksList.get(index);
							runtimeLink.getTargetNode().setBeingToggled(true);
							toggleNode(rNode, runtimeLink.getTargetNode(), check, root);
							runtimeLink.getTargetNode().setBeingToggled(false);
						}
					}
				}
			}

		}

		// Unchecking a node clears its alternate-processed flag so the alternates are asked for
		// again next time.
		if (!check && !tNode.getAlternateLinks().isEmpty())
			tNode.setAlternateProcessed(false);
        
        
		// Only the first exclusive, sync and dependency link is called; each receives this model
		// to handle the rest of its group.
		if (tNode.isInExclusiveGroup() && check) {
			CBExclusiveLink link = tNode.getExclusiveLink(0);
			link.toggleNode(this, rNode, tNode, check, root);
		}
	
		if (tNode.isInSyncGroup()) {
			CBSyncLink link = tNode.getSyncLink(0);
			link.toggleNode(this, rNode, tNode, check, root);
		}
	
		if (tNode.isDependencyLinks() && ! defaultOffCheck)
		{
	
			DebugLog.println("CBTModel> " + tNode + " has dependencies");
	
			CBDependencyLink l = tNode.getDependencyLink(0);
			DebugLog.println("CBTModel> The dependency link is: " + l.getTargetNode());
			l.toggleNode(this, rNode, tNode, check, root);

		}

		//a checked node in an exclusive group is handled by its exclusive link;
		//a marked node is left as it is

		if ((tNode.isInExclusiveGroup() && check) || tNode.getMark())
		{
			return;
		}

		if (check)
		{
			//an indirectly checked defaultOff node stays unchecked
			if (directToggle || ! tNode.isDefaultOff())
			{
                            if(!isExclusion){
                                tNode.setChecked(true);
                            }
			}
			// A checked node stays unmarked so later steps can still uncheck it; an unchecked node
			// is marked so it is not checked again in this pass.
			tNode.setMark(false);
		}
		else /*  uncheck */
		{
			tNode.setChecked(false);
			tNode.setMark(true);
		}
	}

	

	private SortedSet<CBAlternateLink> sortLinks(Set<CBAlternateLink> alternateLinks)
	{
		// Links whose target paths compare as equal collapse into one entry in the sorted set.
		SortedSet<CBAlternateLink> linksSet = new TreeSet<CBAlternateLink>(new Comparator<CBAlternateLink>()
		{
			// Compares path elements by their string form one level at a time; a path that is a
			// prefix of the other compares as 0 when it is the first argument but 1 when it is the
			// second.
			private int compare(TreeNode[] path1, TreeNode[] path2, int i)
			{
				if (i >= path1.length)
				{
					return 0;
				}
				else if (i >= path2.length)
				{
					return 1;
				}

				int result = path1[i].toString().compareTo(path2[i].toString());
				if (result == 0 )
				{
					return compare(path1, path2, i+1);
				}
				if (result < 0 )
				{
					return -1;
				} else
				{
					return 1;
				}
			}

			public int compare(CBAlternateLink o1, CBAlternateLink o2)
			{
				TreeNode[] path1 = o1.getTargetNode().getPath();
				TreeNode[] path2 = o2.getTargetNode().getPath();
				return compare(path1, path2, 0);
			}
		});
		linksSet.addAll(alternateLinks);
		return linksSet;
	}

	private boolean checkForExclusions(CBTreeNode currentNode, boolean check, CBTreeNode root, boolean isExclusion, List<CBTreeNode> depsChain, CBTreeNode targetNode)
	{
		Set<CBExclusionLink> exclusionLinks = targetNode.getExclusionLinks();
		
		if (!exclusionLinks.isEmpty() && check)
		{
			for (Iterator<CBExclusionLink> iter2 = exclusionLinks.iterator(); iter2.hasNext();)
			{
				CBExclusionLink cbExclusionLink = iter2.next();
								
				//check exclusion links only when the node is in the toggle chain
				if(depsChain == null || depsChain.contains(cbExclusionLink.getMyNode()))
				{
					
				
					// The exclusion applies if the excluded node is disabled, or checked and not
					// part of the current toggle.
					if ( !cbExclusionLink.getTargetNode().isEnabled() ||
							( ( cbExclusionLink.getTargetNode().isChecked() ) &&
							( !cbExclusionLink.getTargetNode().isBeingToggled() ) ) )
					{
						if (installerAccess == null) {
							DebugLog.println("CBTModel> Exclusion link detected. Cannot display message because installerAccess is null.");
							
							isExclusion = true;
							currentNode.setChecked(false);
							break;
						}
						String currentDisplay = removeInstalledSuffix(currentNode.getDisplayString());
						String nodeDisplay = removeInstalledSuffix(targetNode.getDisplayString());
						String excludeDisplay = removeInstalledSuffix(cbExclusionLink.getTargetNode().getDisplayString());
						CBTreeNode exclusionNode = exclusionNodes.get(root);
						// The detailed message is built only when this target differs from the
						// exclusion last remembered for this root; repeats give the short message.
						if( exclusionNode == null || !( targetNode.equals(exclusionNode) && currentRoot != null && root.equals(currentRoot) ) )
						{

							// Remember the exclusion node for this root
							currentRoot = root;
							exclusionNodes.put(root, targetNode);

							if (targetNode.equals(currentNode))
							{
								String message = DistManUtils.msg(
								        installerAccess.getResourceBundle(),
								        "CBTreeModel.exclusionLinkAlreadySelected",
								        new String[]
								        { nodeDisplay, // the node being selected
								                excludeDisplay // the excluded node
								        });

								// Messages are shown only inside a selection chain, and each
								// distinct text only once per chain.
								if (isInASelectionChain && !notificationStrings.contains(message))
								{
									InstallerDialog.informationMessage(message);
									
									notificationStrings.add(message);
								}

								
							}
							else
							{
								String canonName = (( ComponentSelectTreeNode ) cbExclusionLink.getTargetNode()).getCanonName();
								Set<String> localProductsSet = installerAccess.getInstallerProductProps().getLocalProductsSet();
								if (localProductsSet != null && localProductsSet.contains(canonName))
								{
									String message = DistManUtils.msg(
									        installerAccess.getResourceBundle(),
									        "CBTreeModel.exclusionLinkAlreadyInstalled",
									        new String[]
									        { excludeDisplay, // the already installed node
									                currentDisplay, // node the user is trying to select
									                nodeDisplay // node carrying the exclusion
									        });

									if (isInASelectionChain && !notificationStrings.contains(message))
									{
										InstallerDialog.informationMessage(message);
										
										notificationStrings.add(message);
									}

									
								}
								else
								{
									String message = DistManUtils.msg(installerAccess.getResourceBundle( ),"CBTreeModel.exclusionLinkAlreadySelected", new String[] { nodeDisplay, excludeDisplay});

									if (isInASelectionChain && !notificationStrings.contains(message))
									{
										InstallerDialog.informationMessage(message);
										
										notificationStrings.add(message);
									}

								}
							}
						}
						else
						{
							String message = DistManUtils.msg(installerAccess.getResourceBundle( ),"CBTreeModel.exclusionLinkAlreadySelected", new String[] { nodeDisplay, excludeDisplay});

							if (isInASelectionChain && !notificationStrings.contains(message))
							{
								InstallerDialog.informationMessage(message);
								
								notificationStrings.add(message);
							}
						}
						isExclusion = true;
						currentNode.setChecked(false);
						break;
					}
					else if(cbExclusionLink.getTargetNode().isBeingToggled())
					{
						isExclusion = true;
						currentNode.setChecked(false);
						break;
					}
				
				}
			}
		}
		
		return isExclusion;
		
	}

	private String removeInstalledSuffix(String displayString)
	{
		if (displayString != null)
		{
			if (displayString.endsWith("(Installed)"))
			{
				// The extra 1 also strips the character just before the suffix, so "Name
				// (Installed)" becomes "Name"; a suffix with no separating character loses the
				// last character of the name.
				displayString = displayString.substring(0, displayString.length() - 1 - "(Installed)".length());
			}
		}
		return displayString;
	}

	
	/**
	 * Check if current node is a dependency chain in between root and target, if yes return it, if no return null
	 * @param root starting node of search
	 * @param target target node of search
	 * @param chain This structure is filled in, the current node will be put in this chain if a dependency chain exists
	 * @param visited Structure that helps avoid cycles
	 * @return
	 */
	private List<CBTreeNode> dependChain(CBTreeNode root, CBTreeNode target, List<CBTreeNode> chain, Set<CBTreeNode> visited)
	{
		if (chain == null)
		{
			chain = new ArrayList<CBTreeNode>();
		}
		
		if( visited == null ) {
			visited = new HashSet<CBTreeNode>();
		}
		
		// Reaching the target ends the search; nodes on the path are added on the way back, so the
		// chain lists the target first and the root last.
		if (root.equals(target))
		{
			chain.add(root);
			return chain;
		}
		if (visited.contains(root))
		{
			return chain;
		}
		visited.add(root);
		if (root.isDependencyLinks())
		{
			Vector depsVector = root.getDependencyLinkVector();
			for (Iterator iterator = depsVector.iterator(); iterator.hasNext();)
			{
				CBDependencyLink link = (CBDependencyLink) iterator.next();
				if (!visited.contains(link.getTargetNode()) )
				{
					if(link.isCheckDependency()) {
						List<CBTreeNode> dependChain = dependChain(link.getTargetNode(), target, chain, visited);
						
						if(dependChain != null)
						{
							chain.add(link.getMyNode());
							return chain;
						}
					}
				}
			}
		}
		else
		{
			// A node with no dependency links cannot lead to the target, so the branch yields
			// null.
			return null;
		}

		return null;
	}

	
	private Set<CBTreeNode> collectDependencies(CBTreeNode node, Set<CBTreeNode> deps)
	{
		if (deps == null)
		{
			deps = new HashSet<CBTreeNode>();
		}
		deps.add(node);

		if (node.isDependencyLinks())
		{
			Vector depsVector = node.getDependencyLinkVector();
			for (Iterator iterator = depsVector.iterator(); iterator.hasNext();)
			{
				CBDependencyLink link = (CBDependencyLink) iterator.next();
				if(link.isCheckDependency())
				{
					// Only newly added targets are followed, which stops cycles between
					// dependencies.
					if (deps.add(link.getTargetNode()))
					{
						deps.addAll(collectDependencies(link.getTargetNode(), deps));
					}
				}
				
			}
		}

		return deps;
	}


	private Set<CBTreeNode> collectDynamicDependencies(CBTreeNode conditionNodeChecked)
    {
        Set<CBTreeNode> hasNewDependencies = new HashSet<CBTreeNode>();
        Set<CBDependencyLink> convertedToNormal = new HashSet<CBDependencyLink>();
        
        // Dynamic links waiting on this condition node become normal dependency links once their
        // owner is checked or being toggled.
        Vector<CBDependencyLink> dynamicDepLinks = dynamicDepsWithConditionNotMet.get(conditionNodeChecked);
        if (dynamicDepLinks != null)
        {
            for(Iterator iterator = dynamicDepLinks.iterator(); iterator.hasNext();)
            {
                CBDependencyLink dynamicLink = (CBDependencyLink) iterator.next();
                if(dynamicLink.isCheckDependency())
                {
                    if(dynamicLink.getMyNode().isBeingToggled() || dynamicLink.getMyNode().isChecked()) { // node is either being toggled or is already checked
                        dynamicLink.getMyNode().addDependencyLink(dynamicLink);
                        hasNewDependencies.add(dynamicLink.getMyNode());
                        
                        convertedToNormal.add(dynamicLink);
                    }
                }
            }

            // Converted links are removed after the loop so the vector is not changed while being
            // iterated.
            for (Iterator iterator = convertedToNormal.iterator(); iterator.hasNext();)
            {
                CBDependencyLink cbDependencyLink = (CBDependencyLink) iterator.next();
                dynamicDepsWithConditionNotMet.get(conditionNodeChecked).remove(cbDependencyLink);
            }

            // in the end if all dependencies for a particular conditionNode were fullfilled clean the
            // entry for that particular condition node
            if( dynamicDepsWithConditionNotMet.get(conditionNodeChecked).isEmpty() )
                dynamicDepsWithConditionNotMet.remove(conditionNodeChecked);
        }

        
        return hasNewDependencies;
    }


	
	/**
	 * Collect dynamic dependencies for the node currently being processed in the toggle chain
	 * @param node
	 * @param check
	 */
	Set<CBTreeNode> dynamicDepsCheck( CBTreeNode node, boolean check ) {
		Set<CBTreeNode> deps = new HashSet<CBTreeNode>();
		// Dynamic links waiting on this node are collected only when it is being checked.
		if( dynamicDepsWithConditionNotMet.containsKey( node ) && check ) {
		    deps = collectDynamicDependencies(node);
		}
		
		// The waiting map is updated before the node's own dynamic links are attached, so checking
		// adds them as waiting and unchecking removes them.
		saveAllDynamicDepsWithConditionNotMet( node, check );

		HashMap<ComponentSelectTreeNode, Vector<CBDependencyLink>> dynamics = node.getDynamicDependencyLinkMap();
		if( dynamics != null && !dynamics.isEmpty() && check ) {
			
			// The node's dynamic links are first removed from its links, then only those whose
			// condition is met are added back.
			cleanDynamicDepsFromNodeDeps( node, dynamics );
			
	    	// now add to the original deps all the dynamic deps whose conditions are met !!
	    	for( Map.Entry<ComponentSelectTreeNode,Vector<CBDependencyLink>> entry : dynamics.entrySet() )
	    	{
	    		ComponentSelectTreeNode conditionNode = entry.getKey();
				// A condition counts as met when its node is checked or being toggled in the
				// current chain.
				if( !conditionNode.isChecked() && !conditionNode.isBeingToggled() )
					continue; // skip because condition is NOT met
						
		    	Vector<CBDependencyLink> dynamicLinks = entry.getValue();
		    	for( Iterator iterator = dynamicLinks.iterator(); iterator.hasNext(); )
		    	{
		    		CBDependencyLink dep = (CBDependencyLink) iterator .next();

                    if( !node.getDependencyLinkVector().contains( dep ) ) // check if a dynamic dep is not already there, don't attach it twice.
                        node.addDependencyLink( dep );
                    
                    // remove the current dependency because the condition is satisfied
                    dynamicDepsWithConditionNotMet.get( conditionNode ).remove( dep );
		    	}
		    	
		    	// in the end if all dependencies for a particular conditionNode were fullfilled clean the 
		    	// entry for that particular condition node
		    	if( dynamicDepsWithConditionNotMet.get( conditionNode ).isEmpty() )
			    	dynamicDepsWithConditionNotMet.remove( conditionNode );
	    	}
	    }
	    
	    return deps;
	}
	
  	void saveAllDynamicDepsWithConditionNotMet(final CBTreeNode node, boolean check )
    {
		HashMap<ComponentSelectTreeNode, Vector<CBDependencyLink>> dynamicDeps = node.getDynamicDependencyLinkMap();
		// getDynamicDependencyLinkMap must not return null here, although dynamicDepsCheck allows
		// null.
		for( Map.Entry<ComponentSelectTreeNode, Vector<CBDependencyLink>> entry : dynamicDeps.entrySet() )
		{
			
			Vector<CBDependencyLink> dynamicDepsVector;
			if( !dynamicDepsWithConditionNotMet.containsKey( entry.getKey() ) )
				dynamicDepsVector = new Vector<CBDependencyLink>();
			else
				dynamicDepsVector = dynamicDepsWithConditionNotMet.get( entry.getKey() );
			
			if( check )
				dynamicDepsVector.addAll( entry.getValue() );
			else
				dynamicDepsVector.removeAll( entry.getValue());

			dynamicDepsWithConditionNotMet.put( entry.getKey(), dynamicDepsVector);

			// Empty vectors are removed so containsKey means some link still waits on that
			// condition.
			if( dynamicDepsWithConditionNotMet.get( entry.getKey() ).isEmpty() )
		    	dynamicDepsWithConditionNotMet.remove( entry.getKey() );
		}
    }
	
	/**
	 * Give this method a node and the dynamic dependencies map defined in this node
	 * @param node
	 * @param dynamicDepsMap
	 */
	void cleanDynamicDepsFromNodeDeps(CBTreeNode node, HashMap<ComponentSelectTreeNode, Vector<CBDependencyLink>> dynamicDepsMap )
	{
    	// now remove the dynamic dependencies from the original node's dependency links
    	for ( Map.Entry<ComponentSelectTreeNode, Vector<CBDependencyLink>> entry : dynamicDepsMap.entrySet() )
    	{
            Vector<CBDependencyLink> dynamicDeps = entry.getValue();
            
            for ( Iterator iterator = dynamicDeps.iterator(); iterator.hasNext(); )
            {
                CBDependencyLink linkToRemove = (CBDependencyLink) iterator.next();
                node.removeDependencyLink( linkToRemove );
            }
    	}
	}
	
	//keeps at most one checked node in each exclusive group
	protected void fixExclusiveGroups ()
	{
		DebugLog.println("CBTModel> fixExclusiveGroups");

		clearCBMarks(true, true);
	    Enumeration e = ((CBTreeNode)root).depthFirstEnumeration();
	    while (e.hasMoreElements())
	    {
	        CBTreeNode cNode = (CBTreeNode)e.nextElement();
		// Marks here are used per group: once a group is fixed, all its fellow links are marked so
		// the group is handled only once.
		if (! cNode.isMark() && ! cNode.isUnsupported())
		{
			if (cNode.isInExclusiveGroup())
			{
				CBExclusiveLink link = cNode.getExclusiveLink(0);
				if (link.getMark())
				{
					continue;
				}
				Vector v = link.fellowExclusiveNodes(true);

				Object [] nodeArray = v.toArray();
				// The sort order picks the default winner when no checked node is preferred.
				Arrays.sort(nodeArray, nodeComparator());

				CBTreeNode prefNode =null;
				int checkCount = 0;
				boolean foundPrefNode = false;
	
				for (int i=0; i<nodeArray.length; i++)
				{
                    CBTreeNode node = (CBTreeNode) nodeArray[i];
                    if ( !node.isUnsupported() )
					if (node.isChecked())
					{
						checkCount++;
                        if (node.isPreferred() && !foundPrefNode)
						{
							DebugLog.println("CBTModel> " + node + " is preferred (exclusiveFix)");
							prefNode = node; //if there is a conflict in choice, the preferred node wins
							// The preferred flag is used up once it decides the group.
							node.setPreferred(false);
							foundPrefNode = true;
						}
						else if (prefNode == null)
						{
							DebugLog.println("CBTModel> set " + node + " as the preferred node by default (exclusiveFix)");
							prefNode = node; //by default the preferred node is the first selected node in sort order
						}
					}
				}

				for (int i=0; i<nodeArray.length; i++)
				{
					// When at most one node is checked the group already keeps its rule and
					// nothing is unchecked.
					if (checkCount>1)
					{
						CBTreeNode node = (CBTreeNode) nodeArray[i];
						if ( ! node.isUnsupported() )
						if (node.isChecked() && ! node.equals(prefNode))
						{
							DebugLog.println("CBTModel> checkCount > 1");
							DebugLog.println("CBTModel> toggle node " + node + " to FALSE");
							// Unchecking goes through toggleNode so dependencies and groups follow
							// the change.
							toggleNode(node, false);
						}
					}
				}
				v = link.fellowExclusiveLinks(true);
				Enumeration e2 = v.elements();
				while (e2.hasMoreElements())
				{
					CBExclusiveLink link2 = (CBExclusiveLink) e2.nextElement();
					link2.setMark(true);
				}
			}
		}
	    }
	}

	//sort the children in the order given by nodeComparator
	public void sortNodes()
	{
		ServerLog.println("CBTModel> start sortNodes ()");
		sortNodes((CBTreeNode) root);
	}

	public void sortNodes(CBTreeNode root)
	{
		sortNode(root, true);
	}

	public void sortNode(CBTreeNode node, boolean recurse)
	{
			Comparator c = nodeComparator();

			if (node.getChildCount() == 0)
			{
				return;
			}

			CBTreeNode[] childArray = new CBTreeNode[node.getChildCount()];

			int i=0;
			Enumeration e = node.children();
			while (e.hasMoreElements())
			{
				childArray[i] = (CBTreeNode) e.nextElement();
				i++;
			}
			// Children are copied out and re-added after sorting, since the default comparator
			// reads each child's index from its current parent and would be unusable after
			// removal.
			node.removeAllChildren();

			Arrays.sort(childArray, c);

			for (int i1=0; i1<childArray.length; i1++)
			{
				node.add(childArray[i1]);
			}

			if (recurse)
			{
				for (int i1=0; i1<childArray.length; i1++)
				{
					sortNode(childArray[i1], recurse);
				}
			}
	}

	//default comparison: keeps the current order of the children
	public class DefaultCBComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{

			CBTreeNode n1 = (CBTreeNode) o1;
			CBTreeNode n2 = (CBTreeNode) o2;

			if (n1.getParent() != null && n2.getParent() != null)
			{
				// Comparing by current index keeps the existing order; nodes with no parent
				// compare as equal.
				int i1 = n1.getParent().getIndex(n1);
				int i2 = n2.getParent().getIndex(n2);
				if (i1 == i2)
				{
					return 0;
				}
				else if (i1 > i2)
				{
					return 1;
				}
				else
				{
					return -1;
				}
			}
			return 0;
		}
	}
	
	public void clearCBNodeMarks()
	{
		clearCBMarks(true, false);
	}

	public void clearCBLinkMarks()
	{
		clearCBMarks(false, true);
	}

	//clear the marks so they can be gone through again. not all need 
	// to be, but nodes, exclusive, and dependency should be...
	public void clearCBMarks(boolean clearNodeMarks, boolean clearLinkMarks)
	{
	    Enumeration e = ((CBTreeNode)root).depthFirstEnumeration();
	    while (e.hasMoreElements())
	    {
	        CBTreeNode cNode = (CBTreeNode)e.nextElement();
			if (clearNodeMarks)
			{
				cNode.setMark(false);
			}

			if (clearLinkMarks)
			{
                Vector links = cNode.getLinks();
                Enumeration e2 = links.elements();
                while(e2.hasMoreElements())
                {
                    CBLink link = (CBLink)e2.nextElement();
                    link.setMark(false);
                }
            }
		}
	}

	//with enable false, clears defaultOff on the enabled nodes of the subtree
	//and returns them; with enable true, sets defaultOff again on the given nodes
	protected Vector defaultOffEnable(CBTreeNode node, Vector nodeVector, boolean enable)
	{
		DebugLog.println("CBTModel> defaultOffEnable (" + enable + ")");
		if (enable)
		{
            if(nodeVector == null){ 
                // Restoring with no saved vector does nothing.
                return null; 
            }
            for (Enumeration e = nodeVector.elements(); e.hasMoreElements();)
            {
                CBTreeNode eNode = ( CBTreeNode ) e.nextElement();
                DebugLog.println("CBTModel> Turn defaultOff on " + eNode + " to true");
                eNode.setDefaultOff(true);
            }
			return null;
		}

		else //create a vector of values which were on before and turn all off
		{
			nodeVector = new Vector();
			Enumeration e1 = node.depthFirstEnumeration();
			while (e1.hasMoreElements())
			{
				CBTreeNode eNode = (CBTreeNode) e1.nextElement();
				// Only enabled, supported, non-container nodes that are defaultOff are changed and
				// recorded for restoring.
				if (eNode.isOnlyContainer() || eNode.isUnsupported())
				{
					continue;
				}
				if (eNode.isEnabled())
				{
					if (eNode.isDefaultOff())
					{
						DebugLog.println("CBTModel> Turn defaultOff on " + eNode + " to false");
						eNode.setDefaultOff(false);
						nodeVector.add(eNode);
					}
				}
			}
		}
		return nodeVector;
    }

	// undo stuff
	
	public boolean hasBaseUndoState()
	{
		if (undoRedoVector.size() == 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	//undo - function will change the index and return the previous state
	public HashSet undo()
	{
		if ( !isUndoable() )
			return null;

		DebugLog.println("CBTModel> undo");
		debugCheckBoxState();
		
		undoRedoIndex--;
		
		// The returned state sits one below the new index: undoRedoIndex counts states, so with
		// states A,B,C and index 3, undo moves the index to 2 and returns B (element 1).
		return ( HashSet ) undoRedoVector.elementAt( undoRedoIndex - 1 );
	}

	public HashSet redo()
	{
		if ( !isRedoable( ) )
			return null;

		DebugLog.println("CBTModel> redo");
		debugCheckBoxState();
		
		undoRedoIndex++;
		
		// After the increment the index is one past the returned element: with index 2 of 3
		// states, redo moves it to 3 and returns C (element 2).
		return ( HashSet ) undoRedoVector.elementAt( undoRedoIndex - 1 );
	}

	//tells whether or not there is anything to undo
	public boolean isUndoable()
	{
		if ( !isEverUndoable() )
			return false;
		DebugLog.println("CBTModel> isUndoable? size: " + undoRedoVector.size() + " .. undoRedoIndex: " + undoRedoIndex);
		debugCheckBoxState();
		// At least two states are needed, because the first state is the base that undo can step
		// back to but never past.
		if ( undoRedoVector.size() > 1 && undoRedoIndex > 1 )
		{
			DebugLog.println("CBTModel> isUndoable: true");
			return true;
		}
		else
		{
			DebugLog.println("CBTModel> isUndoable: false");
			return false;
		}
	}
	
	public boolean isEverUndoable() { return isEverUndoable; }
	public boolean getEverUndoable() { return isEverUndoable; }

	public void setEverUndoable( boolean isEverUndoable ) 
	{ this.isEverUndoable = isEverUndoable; }
	
	public boolean isEverRedoable() { return isEverRedoable; }
	public boolean getEverRedoable() { return isEverRedoable; }	

	public void setEverRedoable( boolean isEverRedoable ) 
	{ this.isEverRedoable = isEverRedoable; }

	//redo, alternately, just tells whether or not there is anything
	//to redo
	public boolean isRedoable()
	{
		if ( !isEverRedoable() )
			return false;
		// Redo is only offered while the index is below the number of stored states, that is after
		// at least one undo.
		if ( undoRedoVector.size() > 1 && undoRedoIndex < undoRedoVector.size() )
		{
			DebugLog.println("CBTModel> isRedoable: true");
			return true;
		}
		else
		{
			DebugLog.println("CBTModel> isRedoable: false");
			return false;
		}
	}
	
	//undo needs to know what the current state is -- we need to offer the next undo or redo chance
	public void addUndoState( HashSet state )
	{
		DebugLog.println("CBTModel> add undo state, size before: " + undoRedoVector.size() );
		debugCheckBoxState();
		
		int undoRedoSize = undoRedoVector.size();
		// Recording a new state drops every state past the current index, so states that could
		// have been redone are lost once a new change is added.
		for (int i=undoRedoSize - 1; i>= undoRedoIndex; i-- )
		{
			undoRemove(i);
		}
		
		undoAdd( state );
		
		// The index always ends up equal to the number of states, so the newest state is the
		// current one.
		undoRedoIndex = undoRedoVector.size();
		DebugLog.println("CBTModel> add undo state, size after: " + undoRedoVector.size() );
		debugCheckBoxState();
	}
	
	public void setCheckBoxState( HashSet checkBoxState )
	{
		DebugLog.println("CTBM> setCheckBoxState");
		debugCheckBoxState();
		
		Hashtable keyHash = new Hashtable();
		CBTreeNode cRoot = (CBTreeNode)root;
		keyHash.put( cRoot, "0" );
		
		// Breadth-first order guarantees a parent's key is in keyHash before any of its children
		// are reached.
		Enumeration e = ((CBTreeNode)root).breadthFirstEnumeration();
		while (e.hasMoreElements())
		{
			CBTreeNode child = (CBTreeNode) e.nextElement();
			CBTreeNode parent = (CBTreeNode)child.getParent();
			if ( parent == null )
				continue;
			String parentIndexString = (String) keyHash.get( parent );
			String nodeIndexString = Integer.toString(getIndexOfChild(parent, child));
			// Keys are built from child indices along the path, for example "0,2,1" for the second
			// child of the third child of the root; they only match a saved state while the tree
			// shape and order stay the same.
			String key = parentIndexString + "," + nodeIndexString;
			keyHash.put( child, key );
			
			if ( checkBoxState.contains( key ) )
				DebugLog.println("CBTModel> hashKey : " + key + " is TRUE :: " + child.toString() );
			else
				DebugLog.println("CBTModel> hashKey : " + key + " is FALSE :: " + child.toString() );

			// Every non-root node is set from the state, so a node absent from the set is
			// unchecked; the root's own check state is not restored here.
			child.setChecked( checkBoxState.contains( key ) );
		}
	}
	
	public HashSet getCheckBoxState()
	{
		DebugLog.println("CTBM> getCheckBoxState");
		HashSet retHash = new HashSet();
		Hashtable keyHash = new Hashtable();
		CBTreeNode cRoot = (CBTreeNode)root;
		keyHash.put( cRoot, "0" );
		// The root gets key "0" and is recorded only when checked, matching the prefix of every
		// child key.
		if ( cRoot.isChecked() )
			retHash.add( "0" );
		
		Enumeration e = ((CBTreeNode)root).breadthFirstEnumeration();
		while (e.hasMoreElements())
		{
			CBTreeNode child = (CBTreeNode) e.nextElement();
			CBTreeNode parent = (CBTreeNode)child.getParent();
			if ( parent == null )
				continue;
			String parentIndexString = (String) keyHash.get( parent );
			String nodeIndexString = Integer.toString(getIndexOfChild(parent, child));
			String key = parentIndexString + "," + nodeIndexString;
			keyHash.put( child, key );
			if ( child.isChecked() )
				retHash.add( key );			
		}
		
		debugCheckBoxState();
		
		return retHash;
	}

	public boolean isCheckBoxStateChanged(HashSet lastStateHash)
	{
		HashSet currentStateHash = getCheckBoxState();
		boolean different = false;
		String key;
		// first check if current state has all elements of previous state:
		Iterator i = lastStateHash.iterator();
		while (i.hasNext()) {
			key = (String) i.next();
			if (! currentStateHash.contains(key)) {
				different = true;
				break;
			}
		}

		if (different) return (different);

		// next check if previous state has all elements of current state:
		i = currentStateHash.iterator();
		while (i.hasNext()) {
			key = (String) i.next();
			if (! lastStateHash.contains(key)) {
				different = true;
				break;
			}
		}

		return (different);
	}

	private void debugCheckBoxState()
	{
		for ( int i=0; i<undoRedoVector.size(); i++ )
		{
			HashSet hS = (HashSet) undoRedoVector.elementAt( i );
			if ( hS.size() == 0 ) {}
			Iterator it = hS.iterator();
			while ( it.hasNext() )
			{
				String s = (String)it.next();
			}
		}
	}

	private void undoAdd( HashSet hS )
	{
		undoRedoVector.add( hS );
	}
	
	private void undoRemove( int index )
	{
		undoRedoVector.removeElementAt( index );
	}
	
	public void setDiskspaceUtils( DiskspaceUtils dsu )
	{
		this.dsu = dsu;
	}

	public DiskspaceUtils getDiskspaceUtils()
	{
		return dsu;
	}

	/**
	 * Hook for processing after a node has been clicked.
	 * To be overridden in subclasses, as the default implementation is empty.
	 * 
	 * @param clickedNode
	 */
	public void postProcess(CBTreeNode clickedNode) {
	}
}
