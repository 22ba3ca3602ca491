/*
 * Builds the checkbox tree of installable components from the local (installed) and remote
 * (available) product lists that InstallerProductProps supplies, and wires the links that later
 * tie one node's checkbox to others. The constructor loads the product lists, group-version and
 * group-sort tables and the archive tables. buildTree then creates the root, attaches product
 * nodes under group containers and service-pack nodes under their own groups, sorts, shortens
 * version labels, sets default-off and disabled states, and adds exclusive, sync, dependency,
 * exclusion, alternate and dynamic links. Most tables are keyed by canonical name; getNodeName
 * gives the name that different versions of one component share, and the overinstall and
 * exclusive-link code pairs versions by it. The link passes read localHash, canonHash and the
 * finished node tree, so they must run after generateNodes.
 */
package com.wm.distman.custominstall;

import com.zallador.installer.utils.ProductUtil;
import com.wm.distman.helpers.FourPredicate;
import com.wm.distman.install.Cleanup;
import com.wm.distman.install.DMLog;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallerError;
import com.wm.distman.install.InstallerProductProps;
import com.wm.distman.install.props.Flags;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.tree.TreeNode;

public class ComponentSelectTreeBuilder {
    protected IInstallerAccess installerAccess;
    protected InstallerProductProps ipp;
    protected ComponentSelectTreeModel model;
    protected ComponentSelectUnsupportedUtils csuu;
    protected ComponentSelectTreeNode root;
    protected TreeBuilderUtils tbutils;
    /**
     * Maps "canonicalName,buildModuleNodeName" to that build module's version string; it is filled
     * in generateMiddleNodes and read only by targetComponentIsGreaterVersion, which must
     * therefore not run before generateMiddleNodes.
     */
    protected Hashtable compBMVersionHash;
    protected Hashtable compAddComponentVersionHash;
    /**
     * Maps a US-locale group key such as a top group name to a Vector of the distinct group
     * version strings of the upper-node products in that group; findGroup adds a version suffix
     * when a top-level entry holds more than one string.
     */
    protected Hashtable compGroupVersionHash;
    protected String[] localProducts;
    protected String[] remoteProducts;
    /**
     * Maps a node name to the canonical name of the installed product with that name; when two
     * installed products share a node name, the later one in localProducts overwrites the earlier,
     * so only one installed version per node name is known here.
     */
    protected Hashtable localHash;
    /**
     * Node name to product map from getProductHash; it stays null when there are no remote
     * products or the getProductHash feature is off, and then display groups are looked up on the
     * product itself.
     */
    private Map remoteMap;
    /**
     * Both tables come from ArchiveHelper and are consulted only in createPossibleSyncLink:
     * archivedComps by node name of the target, spNoUpgradeComps by canonical name of the service
     * pack.
     */
    protected Hashtable archivedComps;
    protected Hashtable spNoUpgradeComps;
    /**
     * Group path to Double sort hint, and in the next field group path to the level that set it;
     * addGroupSortHint fills both and findGroup applies the hint when it first creates a group
     * container.
     */
    private Hashtable groupSortHintHash;
    private Hashtable groupSortHintLevelHash;
    /**
     * True only when running as the installer and ServerSideUtils reports a Program Files target;
     * attachUpperNodes then marks products not allowed there as unsupported.
     */
    private boolean programFilesInstall;
    private boolean isCreateDockerImage;
    /**
     * Canonical name to supported node, rebuilt at the start of createDependencyLinks();
     * getRuntimeDependenciesNodes reads it, so dynamic links can only be created after that
     * rebuild.
     */
    private Hashtable<String, ComponentSelectTreeNode> canonHash;
    /**
     * Node names whose overinstall problem has already been logged, so checkOverinstall reports
     * each component once even though isOverinstall calls it twice per remote product.
     */
    private Set<String> overinstallLogSet;
    /**
     * Tests whether any direct dependency of product, resolved against allProd, is in the given
     * set; a product with no resolvable dependencies yields false. attachUpperNodes uses it to
     * find products that depend on ones carrying the runtime-dependents flag.
     */
    private static FourPredicate<InstallerProductProps, String[], String, Set<String>> isContainsProducts = (ipp, allProd, product, productsWithDockerImageProductDependentsFlag) -> {
        String[] dependencies = ipp.getTargetDependProducts(allProd, product);
        if (dependencies == null) {
            return false;
        }
        return Arrays.asList(dependencies)
            .stream()
            .anyMatch(d -> productsWithDockerImageProductDependentsFlag.contains(d));
    };

    /**
     * The init calls run in a fixed order: initProducts sets localProducts, remoteProducts,
     * localHash and remoteMap, which initGroups then reads through rejectUpperNode and
     * getProductDisplayGroupUS; csuu must exist before any generateNode call checks platform
     * support.
     */
    public ComponentSelectTreeBuilder(IInstallerAccess installerAccess) {
        this.installerAccess = installerAccess;
        isCreateDockerImage = installerAccess.isDockerCreateImage();
        ipp = installerAccess.getInstallerProductProps();
        tbutils = new TreeBuilderUtils(installerAccess);
        programFilesInstall = ServerSideUtils.isProgramFilesInstall(installerAccess);
        // Outside the installer the Program Files restriction is switched off whatever
        // ServerSideUtils reported.
        if (!installerAccess.isInstaller()) {
            programFilesInstall = false;
        }
        overinstallLogSet = new HashSet<String>();
        ServerLog.println("CSTB> create csuu");
        csuu = new ComponentSelectUnsupportedUtils(installerAccess);
        ServerLog.println("CSTB> initProducts");
        initProducts();
        ServerLog.println("CSTB> initGroups");
        initGroups();
        ServerLog.println("CSTB> initArchivedComps");
        initArchivedComps();
    }

    /**
     * Reads both product lists and indexes installed products by node name; a null local list
     * leaves localHash empty, so every later localHash lookup simply misses.
     */
    protected void initProducts() {
        remoteProducts = ipp.getRemoteProducts();
        localProducts = ipp.getLocalProducts();
        localHash = new Hashtable();
        if (localProducts != null) {
            for (int i = 0; i < localProducts.length; i++) {
                localHash.put(ipp.getNodeName(localProducts[i]), localProducts[i]);
            }
        }
        // remoteMap is only built when remote products exist and the client supports
        // getProductHash; without it getProductDisplayGroup falls back to each product's own
        // group.
        if (remoteProducts != null && installerAccess.isFeatureEnabled("getProductHash")) {
            remoteMap = ipp.getProductHash(false, true, false);
        }
    }

    /**
     * Sort hints are recorded for every product, even hidden, service pack, language pack and doc
     * products, while group versions are only collected from products that pass rejectUpperNode,
     * because only those become upper nodes under the group and should decide whether the group
     * label carries a version.
     */
    protected void initGroups() {
        compGroupVersionHash = new Hashtable();
        groupSortHintHash = new Hashtable();
        groupSortHintLevelHash = new Hashtable();
        if (localProducts != null) {
            for (int i = 0; i < localProducts.length; i++) {
                addGroupSortHint(localProducts[i]);
                if (!rejectUpperNode(localProducts[i])) {
                    addGroupVersion(localProducts[i], getProductDisplayGroupUS(localProducts[i]));
                }
            }
        }
        if (remoteProducts != null) {
            for (int i = 0; i < remoteProducts.length; i++) {
                addGroupSortHint(remoteProducts[i]);
                if (!rejectUpperNode(remoteProducts[i])) {
                    addGroupVersion(remoteProducts[i], getProductDisplayGroupUS(remoteProducts[i]));
                }
            }
        }
    }

    /**
     * Records one more distinct group version for groupKey. For example two products in the same
     * group yielding version strings "1" and "2" leave a Vector of size 2, and findGroup then
     * suffixes that top-level group; a repeated string returns early because the Vector is already
     * stored in the table.
     */
    protected void addGroupVersion(String product, String groupKey) {
        Vector v = (Vector)compGroupVersionHash.get(groupKey);
        if (v == null) {
            v = new Vector();
        }
        String versionString = tbutils.calculateGroupVersionString(product, groupKey, true);
        if (v.contains(versionString)) {
            return;
        }
        v.add(versionString);
        compGroupVersionHash.put(groupKey, v);
    }

    /**
     * Loads the archive tables that createPossibleSyncLink needs; both are replaced on every call.
     */
    protected void initArchivedComps() {
        ServerLog.println("CSTB> create new ArchiveHelper");
        ArchiveHelper aH = new ArchiveHelper(installerAccess);
        ServerLog.println("CSTB> call archivedComps");
        archivedComps = aH.archivedComps();
        ServerLog.println("CSTB> call aH.servicePackNoUpgradeComps");
        spNoUpgradeComps = aH.servicePackNoUpgradeComps();
    }

    /**
     * The root has no canonical name, so generateNode never marks it unsupported or partially
     * configured, and every pass that skips nameless nodes skips it too; it must exist before
     * generateNodes because findGroup starts walking from it.
     */
    public ComponentSelectTreeNode generateRootNode() {
        String rootText = DistManUtils.msg(installerAccess.getResourceBundle(), "ProductSelectWizardPanel.webMethodsIntegrationPlatform");
        root = generateNode(null, rootText, null, true);
        root.setOnlyContainer(true);
        return root;
    }

    /**
     * Creates a node and derives its status. isLocal is true only when the installed product
     * recorded for this node name has exactly this canonical name; a different installed version
     * does not count. Platform support is not checked for that exact installed product, so it
     * stays usable even on an unsupported platform.
     */
    public ComponentSelectTreeNode generateNode(String canonName, String displayText, String versionString, boolean enabled) {
        ComponentSelectTreeNode node = new ComponentSelectTreeNode(installerAccess, canonName, displayText, versionString);
        boolean isLocal = false;
        if (canonName != null) {
            String localProduct = (String)localHash.get(ipp.getNodeName(canonName));
            if (localProduct != null && localProduct.equals(canonName)) {
                isLocal = true;
            }
        }
        if (canonName != null && !csuu.isPlatformSupported(canonName) && !isLocal) {
            node.setUnsupported(true);
            node.setUnsupportedText(csuu.getPlatformNotSupportedMessage(canonName));
            String customLabel = csuu.getPlatformNotSupportedLabel(canonName);
            if (customLabel != null) {
                node.setUnsupportedLabel(customLabel);
            }
        }
        // The partial-configuration mark needs a supported node that is this exact installed
        // product and a property value of exactly "true"; attachUpperNodes later uses the mark to
        // pick a different description text.
        if (canonName != null && !node.isUnsupported() && isLocal && "true".equals(ipp.getProp(canonName, "sagPartialConfig"))) {
            node.setPartiallyConfigured(true);
        }
        if (enabled) {
            node.setEnabled(true);
        } else {
            node.setEnabled(false);
        }
        // Containers pass a null canonical name here; findGroup and attachMiddleNode overwrite the
        // hint afterwards for the nodes they create.
        node.setSortHint(ServerSideUtils.sortHint(canonName));
        return node;
    }

    public ComponentSelectTreeModel buildTree() {
        return buildTree(false);
    }

    public void createDefaultOffNodes() {
        createDefaultOffNodes(root);
    }

    /**
     * Walks the subtree and returns {leaf count, default-off count, no-direct-select count}. A
     * non-container node counts as one leaf unless it is nameless, unsupported or disabled, in
     * which case it counts nothing and so cannot stop its container from qualifying. A container
     * gets a flag only when every counted leaf below it has that flag: for 3 counted leaves of
     * which 2 are default-off, 3 != 2 leaves the container on. A null node returns zeros.
     */
    public int[] createDefaultOffNodes(ComponentSelectTreeNode cNode) {
        if (cNode == null) {
            return new int[] { 0, 0, 0 };
        }
        String canonName = cNode.getCanonName();
        if (!cNode.isOnlyContainer()) {
            int defaultOff = 0;
            int noDirectSelect = 0;
            // Both flags are cleared first so the node's state comes only from this run, and a
            // node that returns early stays unflagged.
            cNode.setDefaultOff(false);
            cNode.setNoDirectSelect(false);
            if (canonName == null || cNode.isUnsupported() || !cNode.isEnabled()) {
                return new int[] { 0, 0, 0 };
            }
            if (ipp.productIsOfType(canonName, "DefaultUnselectionIfParentSelected")) {
                defaultOff = 1;
                ServerLog.println("CSTB> setDefaultOff for ", cNode.toString(), " because DefaultUnselectionIfParentSelected is set");
                cNode.setDefaultOff(true);
            }
            // The NoDirectSelection restriction is dropped when writing an image or when a
            // different version of the component is already installed (localHash holds another
            // canonical name for this node name), so that installed line can still be selected
            // directly.
            boolean noDirect = true;
            String localProduct = (String)localHash.get(ipp.getNodeName(canonName));
            if (ServerSideUtils.isImageWriterBehavior(installerAccess) || (localProduct != null && !canonName.equals(localProduct))) {
                ServerLog.println("CSTB> NoDirectSelection property ignored for ", cNode.toString(), " because there is a version already ", " installed or we are writing out an image");
                noDirect = false;
            }
            // NoDirectSelection always turns the node default-off except in image-writer mode; it
            // makes the node not directly selectable only if noDirect survived above and this is
            // not a silent install, since a silent install selects products without a user.
            if (ipp.productIsOfType(cNode.getCanonName(), "NoDirectSelection")) {
                if (!ServerSideUtils.isImageWriterBehavior(installerAccess)) {
                    defaultOff = 1;
                    cNode.setDefaultOff(true);
                }
                ServerLog.println("CSTB> setDefaultOff for ", cNode.toString(), " because NoDirectSelection is set");
                if (noDirect) {
                    if (installerAccess.isInstalling() && installerAccess.isSilentInstall()) {
                        ServerLog.println("CSTB> skip setNoDirectSelet for ", cNode.toString(), " because silent install");
                    } else {
                        noDirectSelect = 1;
                        cNode.setNoDirectSelect(true);
                        ServerLog.println("CSTB> setNoDirectSelet for ", cNode.toString(), " because NoDirectSelection is set");
                    }
                }
            }
            return new int[] { 1, defaultOff, noDirectSelect };
        }
        // Containers sum their children's counts; the container's own flags are reset before being
        // recomputed from the sums.
        int leafNodes = 0;
        int defaultOffNodes = 0;
        int noDirectSelect = 0;
        for (Enumeration e = cNode.children(); e.hasMoreElements();) {
            ComponentSelectTreeNode childNode = (ComponentSelectTreeNode)e.nextElement();
            int[] childInts = createDefaultOffNodes(childNode);
            leafNodes += childInts[0];
            defaultOffNodes += childInts[1];
            noDirectSelect += childInts[2];
        }
        cNode.setDefaultOff(false);
        cNode.setNoDirectSelect(false);
        // With zero counted leaves 0 == 0 holds, so a container whose children are all
        // unsupported, disabled or themselves empty gets both flags.
        if (leafNodes == defaultOffNodes) {
            ServerLog.println("CSTB> setDefaultOff for ", cNode.toString(), " because of the ", Integer.toString(leafNodes), " leaf nodes underneath all have defaultOff set");
            cNode.setDefaultOff(true);
        }
        if (leafNodes == noDirectSelect) {
            ServerLog.println("CSTB> setNoDirectSelect for ", cNode.toString(), " because of the ", Integer.toString(leafNodes), " leaf nodes underneath all have NoDirectSelect set");
            cNode.setNoDirectSelect(true);
        }
        if (defaultOffNodes > 0 || noDirectSelect > 0) {
            ServerLog.println("CSTB> container node ", cNode.toString(), " leafNodes underneath: ", Integer.toString(leafNodes), " defaultOffNodes: ", Integer.toString(defaultOffNodes), " noDirectSelectNodes: ", Integer.toString(noDirectSelect));
        }
        return new int[] { leafNodes, defaultOffNodes, noDirectSelect };
    }

    /**
     * Marks every node on the path from the root to each enabled node that has a canonical name or
     * is a leaf, then disables every node left unmarked, so a group ends up disabled when nothing
     * enabled lies below it. Marks are cleared first so marks from an earlier run cannot keep a
     * node enabled.
     */
    public void adjustDisabledNodes() {
        DebugLog.println("CSTB: start adjustDisabledNodes ()");
        model.clearCBNodeMarks();
        for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
            ComponentSelectTreeNode cNode = (ComponentSelectTreeNode)e.nextElement();
            // Nameless containers never mark a path themselves; their state follows only from the
            // descendants that do.
            if (!cNode.isLeaf() && cNode.getCanonName() == null) {
                continue;
            }
            if (!cNode.isEnabled()) {
                continue;
            }
            TreeNode[] path = cNode.getPath();
            for (int i = 0; i < path.length; i++) {
                ((ComponentSelectTreeNode)path[i]).setMark(true);
            }
        }
        // The second pass runs only after all marking has finished, so a node marked through any
        // enabled descendant is left enabled.
        for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
            CBTreeNode cNode = (CBTreeNode)e.nextElement();
            if (cNode.isMark()) {
                continue;
            }
            cNode.setEnabled(false);
        }
    }

    public void createExclusiveLinks() {
        DebugLog.println("CSTB> start createExclusiveLinks ()");
        createExclusiveSyncLinks(true);
    }

    /**
     * For each exclusive link, compares this node's product version with the versions of the nodes
     * on all fellow links of the same chain and sets greatest only when this version is strictly
     * higher than every one. Versions 2.0 against 1.0 and 3.0 give false; 3.0 against 3.0 also
     * gives false for both nodes. A link with no fellows is greatest. It needs
     * createExclusiveLinks to have run first.
     */
    public void greatestExclusiveLinks() {
        DebugLog.println("CSTB> start greatestExclusiveLinks ()");
        for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
            ComponentSelectTreeNode comp = (ComponentSelectTreeNode)e.nextElement();
            String canonName = comp.getCanonName();
            if (comp.getLinks() == null) {
                continue;
            }
            String compVersion = null;
            if (canonName != null) {
                compVersion = ipp.productVersionString(canonName, installerAccess.getEncryptionLevel());
            }
            for (Enumeration e2 = comp.getLinks().elements(); e2.hasMoreElements();) {
                CBLink link = (CBLink)e2.nextElement();
                if (comp.isExclusiveLink(link)) {
                    boolean greatestVersion = true;
                    Vector v = ((CBExclusiveLink)link).fellowExclusiveLinks(false);
                    if (v == null || v.size() == 0) {
                        link.setGreatest(true);
                    } else {
                        boolean greatest = true;
                        for (Enumeration e3 = v.elements(); e3.hasMoreElements();) {
                            CBExclusiveLink otherLink = (CBExclusiveLink)e3.nextElement();
                            ComponentSelectTreeNode otherNode = (ComponentSelectTreeNode)otherLink.getMyNode();
                            String otherCanon = otherNode.getCanonName();
                            String otherVersion = null;
                            if (otherCanon != null) {
                                otherVersion = ipp.productVersionString(otherCanon, installerAccess.getEncryptionLevel());
                            }
                            // The <= 0 test means an equal version also clears greatest, so two
                            // nodes of the same version both end up not greatest.
                            if (DistManUtils.compareVersions(compVersion, otherVersion) <= 0) {
                                DebugLog.println("CSTB> " + compVersion + " < " + otherVersion);
                                greatest = false;
                            }
                        }
                        DebugLog.println("CSTB> Set excl link on " + link.getMyNode() + " to " + greatest);
                        link.setGreatest(greatest);
                    }
                }
            }
        }
    }

    public void createSyncLinks() {
        DebugLog.println("CSTB: start createSyncLinks ()");
        createExclusiveSyncLinks(false);
    }

    /**
     * Chains nodes in breadth-first order into a doubly linked list per key: the node name for
     * exclusive links, the canonical name for sync links. The first node with a key gets a head
     * link with no previous node only when a second node arrives; each new node gets a link back
     * to the previous one and the previous link's next is set to it. For nodes A, B, C sharing a
     * key, A links next to B, B links back to A and next to C, and C links back to B.
     */
    public void createExclusiveSyncLinks(boolean exclusiveLinks) {
        Hashtable lastNodeHash = new Hashtable();
        for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
            ComponentSelectTreeNode comp = (ComponentSelectTreeNode)e.nextElement();
            String canonName = comp.getCanonName();
            String key = canonName;
            if (exclusiveLinks) {
                key = ipp.getNodeName(canonName);
            }
            // Nameless and unsupported nodes never enter a chain, so links never point at them.
            if (canonName == null || comp.isUnsupported()) {
                continue;
            }
            ComponentSelectTreeNode lastComp = (ComponentSelectTreeNode)lastNodeHash.get(key);
            DebugLog.println("CSTB> Store " + comp + " into hash");
            // The node is stored before the same-canonical-name check below, so a later node
            // chains from this node even when this node got no exclusive link, and that node then
            // receives a fresh head link.
            lastNodeHash.put(key, comp);
            if (lastComp == null) {
                continue;
            }
            if (exclusiveLinks) {
                // Two nodes with the same canonical name are versions of nothing different; they
                // are left for the sync pass, which keys on canonical name.
                if (lastComp.getCanonName().equals(canonName)) {
                    DebugLog.println("CSTB> Do not create exclusive link on " + comp + " because it needs to be a sync link");
                    continue;
                }
            }
            CBNextPrevLink lastLink = null;
            if (exclusiveLinks) {
                // Only the first link of each kind on the previous node is extended, so each node
                // takes part in at most one chain per kind here.
                lastLink = lastComp.getExclusiveLink(0);
            } else {
                lastLink = lastComp.getSyncLink(0);
            }
            if (lastLink == null) {
                if (exclusiveLinks) {
                    lastLink = new CBExclusiveLink(lastComp, null, null);
                    lastComp.addExclusiveLink((CBExclusiveLink)lastLink);
                } else {
                    lastLink = new CBSyncLink(lastComp, null, null);
                    lastComp.addSyncLink((CBSyncLink)lastLink);
                }
            }
            CBNextPrevLink link = null;
            if (exclusiveLinks) {
                link = new CBExclusiveLink(comp, lastComp, null);
                comp.addExclusiveLink((CBExclusiveLink)link);
            } else {
                link = new CBSyncLink(comp, lastComp, null);
                comp.addSyncLink((CBSyncLink)link);
            }
            lastLink.setNextNode(comp);
        }
    }

    /**
     * Runs two depth-first passes. The first indexes every supported named node by canonical name,
     * a later node with the same name replacing an earlier one; the second creates, for each such
     * node, requires links, exclusion links, alternate links and dynamic links, plus optional
     * links only in an interactive installer run. The index must be complete before the second
     * pass, because any node may point to any other.
     */
    public void createDependencyLinks() {
        boolean optional = false;
        this.canonHash = new Hashtable();
        for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
            ComponentSelectTreeNode comp = (ComponentSelectTreeNode)e.nextElement();
            String canonName = comp.getCanonName();
            if (canonName == null || comp.isUnsupported()) {
                continue;
            }
            this.canonHash.put(canonName, comp);
        }
        for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
            ComponentSelectTreeNode comp = (ComponentSelectTreeNode)e.nextElement();
            String canonName = comp.getCanonName();
            if (canonName == null || comp.isUnsupported()) {
                continue;
            }
            this.createDependencyLinks(comp, canonName, this.canonHash, "requiresRegexp", "requiresVersionRegexp");
            this.createExclusionLinks(comp, canonName, this.canonHash);
            this.createAlternateLinks(comp, canonName, this.canonHash);
            this.createDynamicLinks(comp, canonName);
            if (installerAccess.isInstaller() && installerAccess.isInteractiveInstall()) {
                this.createDependencyLinks(comp, canonName, this.canonHash, "optionalRegexp", "optionalVersionRegexp");
            }
        }
    }

    /**
     * Does nothing when the product has no includeRegexp property; otherwise TreeUtils parses it
     * into a map from a condition pattern to dependency patterns.
     */
    protected void createDynamicLinks(ComponentSelectTreeNode comp, String canonName) {
        String propName = "includeRegexp";
        String propVal = ipp.getProp(canonName, propName);
        if (propVal == null) {
            return;
        }
        DebugLog.debug("CSTB> includeRegexp = " + propVal);
        HashMap<String, String[]> runtimeDependencies = TreeUtils.parseIncludeRegexp(propVal);
        this.createDynamicLinks(comp, runtimeDependencies);
    }

    /**
     * Resolves patterns to product names and then to nodes, and creates links for each condition
     * node with the archive check off and both check and uncheck links on; an empty result creates
     * nothing.
     */
    public void createDynamicLinks(ComponentSelectTreeNode node, HashMap<String, String[]> dynamicDependencies) {
        HashMap<String, String[]> matchedProducts = this.getMatchedMap(dynamicDependencies);
        HashMap<ComponentSelectTreeNode, Vector<ComponentSelectTreeNode>> targetNodeMap = this.getRuntimeDependenciesNodes(matchedProducts);
        if (targetNodeMap.size() == 0) {
            return;
        }
        for (Map.Entry<ComponentSelectTreeNode, Vector<ComponentSelectTreeNode>> set : targetNodeMap.entrySet()) {
            this.createDynamicLinks(node, set.getKey(), set.getValue(), false, true, true);
        }
    }

    /**
     * For each condition, dependency patterns are matched against remote products first and
     * against installed products only when nothing remote matches; the condition pattern is
     * resolved the same way. Entries where either side has no match are dropped, only the first
     * matched condition product becomes the key, and a later entry resolving to the same product
     * replaces the earlier one.
     */
    private HashMap<String, String[]> getMatchedMap(HashMap<String, String[]> dynamicDependenciesMap) {
        HashMap<String, String[]> matchedProducts = new HashMap<String, String[]>();
        for (Map.Entry<String, String[]> set : dynamicDependenciesMap.entrySet()) {
            String[] deps = set.getValue();
            String[] matchedDeps = this.getMatchedProducts(deps, this.remoteProducts);
            if (matchedDeps == null) {
                matchedDeps = this.getMatchedProducts(deps, this.localProducts);
            }
            String[] matchedConditionNode = DistManUtils.productsMatch(set.getKey(), this.remoteProducts);
            if (matchedConditionNode == null) {
                matchedConditionNode = DistManUtils.productsMatch(set.getKey(), this.localProducts);
            }
            if (matchedConditionNode == null || matchedDeps == null) continue;
            matchedProducts.put(matchedConditionNode[0], matchedDeps);
        }
        return matchedProducts;
    }

    /**
     * Converts product names to nodes through canonHash; dependency names without a node, such as
     * unsupported products, are left out, and a condition may end up with an empty Vector, which
     * creates no links later.
     */
    private HashMap<ComponentSelectTreeNode, Vector<ComponentSelectTreeNode>> getRuntimeDependenciesNodes(HashMap<String, String[]> products) {
        HashMap<ComponentSelectTreeNode, Vector<ComponentSelectTreeNode>> targetNodeMap = new HashMap();
        for (Map.Entry<String, String[]> entry : products.entrySet()) {
            ComponentSelectTreeNode runtime = this.canonHash.get(entry.getKey());
            String[] targetProducts = entry.getValue();
            Vector<ComponentSelectTreeNode> targetVector = new Vector<ComponentSelectTreeNode>();
            if (targetProducts == null) continue;
            for (int i = 0; i < targetProducts.length; ++i) {
                ComponentSelectTreeNode targetNode = this.canonHash.get(targetProducts[i]);
                if (targetNode == null) continue;
                targetVector.add(targetNode);
            }
            targetNodeMap.put(runtime, targetVector);
        }
        return targetNodeMap;
    }

    /**
     * Same link shape as createDependencyLinks(node, Vector, ...) but stored under the condition
     * node. With more than one target all links of this call share one group number from
     * nextGroupNo; a single target keeps -1. The forward link from node to target is added as a
     * check link, and the reverse link from target to node, with the installer flag inverted, as
     * an uncheck link. Unlike the plain dependency version, the links are sorted inside the loop
     * after each target.
     */
    protected void createDynamicLinks(ComponentSelectTreeNode node, ComponentSelectTreeNode condition, Vector<ComponentSelectTreeNode> dependencyVector, boolean checkIfNodeArchived, boolean checkLink, boolean uncheckLink) {
        int groupNo = -1;
        if (dependencyVector.size() > 1) {
            groupNo = new CBDependencyLink().nextGroupNo();
        }
        CBDependencyLink l1 = null;
        CBDependencyLink l2 = null;
        Enumeration e = dependencyVector.elements();
        while (e.hasMoreElements()) {
            ComponentSelectTreeNode targetNode = (ComponentSelectTreeNode)e.nextElement();
            // && binds tighter than ||: a target is skipped when the installer already has it
            // installed, or when both link kinds are wanted and createPossibleSyncLink turned the
            // pair into sync links. The sync call has side effects and is only made when the first
            // part is false.
            if (installerAccess.isInstaller() && this.localHash.get(targetNode.getCanonName()) != null || checkLink && uncheckLink && this.createPossibleSyncLink(node, targetNode, checkIfNodeArchived)) continue;
            l1 = new CBDependencyLink(node, installerAccess.isInstaller(), groupNo, targetNode);
            if (checkLink) {
                node.addDynamicLink(condition, l1);
            }
            if (uncheckLink) {
                DebugLog.println("CSTB> add unchecklink");
                l2 = new CBDependencyLink(targetNode, !installerAccess.isInstaller(), groupNo, node);
                if (installerAccess.isInstaller()) {
                    node.setNumUncheckLinks(node.getNumUncheckLinks() + 1);
                    DebugLog.println("CSTB> node " + node + " now has " + node.getNumUncheckLinks() + " uncheckLinks ");
                }
                targetNode.addDynamicLink(condition, l2);
            }
            if (l1 != null) {
                l1.sortVectorHashVector(new ComponentSelectDependencyLinkComparator(installerAccess));
            }
            if (l2 == null) continue;
            l2.sortVectorHashVector(new ComponentSelectDependencyLinkComparator(installerAccess));
        }
    }

    /**
     * A value from ServerSideUtils.oldDependencyStyle replaces the property when present. Each
     * listed dependency is handled by its index; in the installer an index already matched by an
     * installed product is skipped. With a value "a,b" and a matching "a" installed, only index 1
     * creates links.
     */
    protected void createDependencyLinks(ComponentSelectTreeNode comp, String canonName, Hashtable canonHash, String propName, String propVersionName) {
        String prop = ipp.getProp(canonName, propName);
        String newProp = ServerSideUtils.oldDependencyStyle(installerAccess, canonName);
        if (newProp != null) {
            prop = newProp;
        }
        if (prop == null) {
            return;
        }
        DebugLog.println("CSTB> " + propName + " = " + prop);
        String[] dependencies = DistManUtils.scalarToArray(prop);
        if (dependencies == null) {
            return;
        }
        for (int i = 0; i < dependencies.length; ++i) {
            if (installerAccess.isInstaller() && this.dependencySatisfiedLocally(canonName, dependencies[i], propName, propVersionName, i)) continue;
            this.createDependencyLinks(comp, propName, propVersionName, canonHash, dependencies, i);
        }
    }

    /**
     * Target resolution uses InstallerProductProps when the client supports dependProductIndex,
     * otherwise this class's getTargetDependProducts; either way only remote products are
     * candidates. The property decides the link shape: requires gives check and uncheck links,
     * alternate only uncheck links, any other property such as optional only check links.
     */
    public void createDependencyLinks(ComponentSelectTreeNode node, String propName, String propVersionName, Hashtable canonHash, String[] dependencies, int dependIndex) {
        DebugLog.println("CSTB> createDependencyLinks for " + node + " dependency is: " + dependencies[dependIndex]);
        String[] targetProducts = null;
        String product = node.getCanonName();
        if (installerAccess.isFeatureEnabled("dependProductIndex")) {
            targetProducts = ipp.getTargetDependProducts(this.remoteProducts, product, propName, propVersionName, dependIndex);
        } else {
            targetProducts = this.getTargetDependProducts(this.remoteProducts, product, propName, propVersionName, dependIndex);
        }
        if (targetProducts == null) {
            DebugLog.println("CSTB> nothing matches!");
            return;
        }
        Vector targetVector = new Vector();
        for (int i = 0; i < targetProducts.length; ++i) {
            ComponentSelectTreeNode targetNode = (ComponentSelectTreeNode)canonHash.get(targetProducts[i]);
            if (targetNode == null) continue;
            targetVector.add(targetNode);
        }
        // Targets without a node, for example unsupported ones left out of canonHash, are dropped;
        // if none remain no link is made.
        if (targetVector.size() == 0) {
            return;
        }
        DebugLog.println("CSTB> Creating dep links between node " + node + " and other nodes (" + targetVector.size() + "):");
        int dbIndex = 0;
        Enumeration e = targetVector.elements();
        while (e.hasMoreElements()) {
            DebugLog.println("CSTB> " + dbIndex + ": " + e.nextElement());
            ++dbIndex;
        }
        if (propName.equals("requiresRegexp")) {
            this.createDependencyLinks(node, targetVector, false, true, true);
        } else if (propName.equals("alternateRegexp")) {
            this.createDependencyLinks(node, targetVector, false, false, true);
        } else {
            this.createDependencyLinks(node, targetVector, false, true, false);
        }
    }

    /**
     * Creates links from node to every target; in the installer, targets already installed are
     * skipped, and when both kinds are wanted a target may become a sync partner instead. Links
     * made in one call share a group number when there is more than one target. In the installer
     * each reverse link raises the node's uncheck-link count by one. Only the last created pair is
     * sorted, after the loop.
     */
    protected void createDependencyLinks(ComponentSelectTreeNode node, Vector targetVector, boolean checkIfNodeArchived, boolean checkLink, boolean uncheckLink) {
        int groupNo = -1;
        if (targetVector.size() > 1) {
            groupNo = new CBDependencyLink().nextGroupNo();
        }
        CBDependencyLink l1 = null;
        CBDependencyLink l2 = null;
        Enumeration e = targetVector.elements();
        while (e.hasMoreElements()) {
            ComponentSelectTreeNode targetNode = (ComponentSelectTreeNode)e.nextElement();
            if (installerAccess.isInstaller() && this.localHash.get(targetNode.getCanonName()) != null || checkLink && uncheckLink && this.createPossibleSyncLink(node, targetNode, checkIfNodeArchived)) continue;
            l1 = new CBDependencyLink(node, installerAccess.isInstaller(), groupNo, targetNode);
            if (checkLink) {
                node.addDependencyLink(l1);
            }
            if (uncheckLink) {
                DebugLog.println("CSTB> add unchecklink");
                l2 = new CBDependencyLink(targetNode, !installerAccess.isInstaller(), groupNo, node);
                if (installerAccess.isInstaller()) {
                    node.setNumUncheckLinks(node.getNumUncheckLinks() + 1);
                    DebugLog.println("CSTB> node " + node + " now has " + node.getNumUncheckLinks() + " uncheckLinks ");
                }
                targetNode.addDependencyLink(l2);
            }
        }
        if (l1 != null) {
            l1.sortVectorHashVector(new ComponentSelectDependencyLinkComparator(installerAccess));
        }
        if (l2 != null) {
            l2.sortVectorHashVector(new ComponentSelectDependencyLinkComparator(installerAccess));
        }
    }

    /**
     * Each installed product matching excludesRegexp gets one exclusion link from comp. Each
     * matching remote product gets a link from comp and one more from every node among comp's
     * transitive remote dependencies, all stored on comp. If C depends on D and excludes remote X,
     * C holds C->X and D->X.
     */
    protected void createExclusionLinks(ComponentSelectTreeNode comp, String canonName, Hashtable canonHash) {
        String propName = "excludesRegexp";
        String propVersionName = "excludesVersionRegexp";
        String prop = ipp.getProp(canonName, propName);
        String[] excludes = DistManUtils.scalarToArray(prop);
        if (excludes == null) {
            return;
        }
        String[] localTargetProducts = ipp.getTargetDependProducts(this.localProducts, canonName, propName, propVersionName, -1);
        if (localTargetProducts != null) {
            for (int i = 0; i < localTargetProducts.length; ++i) {
                ComponentSelectTreeNode targetNode = (ComponentSelectTreeNode)canonHash.get(localTargetProducts[i]);
                if (targetNode == null) continue;
                CBExclusionLink link = new CBExclusionLink(comp, comp.getCanonName(), true, -1, targetNode, targetNode.getCanonName());
                comp.addExclusionLink(link);
            }
        }
        String[] remoteTargetProducts = ipp.getTargetDependProducts(this.remoteProducts, canonName, propName, propVersionName, -1);
        if (remoteTargetProducts != null) {
            for (int i = 0; i < remoteTargetProducts.length; ++i) {
                ComponentSelectTreeNode targetNode = (ComponentSelectTreeNode)canonHash.get(remoteTargetProducts[i]);
                if (targetNode == null) continue;
                CBExclusionLink link = new CBExclusionLink(comp, comp.getCanonName(), true, -1, targetNode, targetNode.getCanonName());
                comp.addExclusionLink(link);
                Set<String> deps = this.collectDeps(canonName, null);
                for (String dep : deps) {
                    ComponentSelectTreeNode myNode = (ComponentSelectTreeNode)canonHash.get(dep);
                    // Dependencies without a node, such as unsupported ones, are skipped.
                    if (myNode == null) continue;
                    targetNode = (ComponentSelectTreeNode)canonHash.get(remoteTargetProducts[i]);
                    CBExclusionLink link2 = new CBExclusionLink(myNode, myNode.getCanonName(), true, -1, targetNode, targetNode.getCanonName());
                    comp.addExclusionLink(link2);
                }
            }
        }
    }

    /**
     * If any installed product matches alternateRegexp, no alternate or dependency links are made
     * at all. Otherwise each remote match with a node gets an alternate link, and the call below
     * adds dependency links through the generic path, which for alternateRegexp creates uncheck
     * links only.
     */
    protected void createAlternateLinks(ComponentSelectTreeNode comp, String canonName, Hashtable canonHash) {
        String propName = "alternateRegexp";
        String propVersionName = "alternateVersionRegexp";
        String prop = ipp.getProp(canonName, propName);
        String[] alternates = DistManUtils.scalarToArray(prop);
        if (alternates == null) {
            return;
        }
        String[] localTargetProducts = ipp.getTargetDependProducts(this.localProducts, canonName, propName, propVersionName, -1);
        if (localTargetProducts != null) {
            return;
        }
        String[] remoteTargetProducts = ipp.getTargetDependProducts(this.remoteProducts, canonName, propName, propVersionName, -1);
        if (remoteTargetProducts != null) {
            for (int i = 0; i < remoteTargetProducts.length; ++i) {
                if (canonHash.get(remoteTargetProducts[i]) == null) continue;
                CBAlternateLink link = new CBAlternateLink(comp, true, -1, (ComponentSelectTreeNode)canonHash.get(remoteTargetProducts[i]));
                comp.addAlternateLink(link);
            }
        }
        this.createDependencyLinks(comp, canonName, canonHash, propName, propVersionName);
    }

    /**
     * Returns true when it linked node and targetNode by sync links, telling the caller to skip
     * the dependency link pair. That happens only when the caller asked for the archive check,
     * node is not in the service-pack no-upgrade table and the target's node name is not archived.
     * Without an existing sync link on node it creates a two-link chain node -> target; otherwise
     * it appends targetNode after the last fellow link of node's chain.
     */
    protected boolean createPossibleSyncLink(ComponentSelectTreeNode node, ComponentSelectTreeNode targetNode, boolean checkIfNodeArchived) {
        DebugLog.println("CSTB> createPossibleSyncLink (" + checkIfNodeArchived + ")");
        if (!checkIfNodeArchived) {
            return false;
        }
        if (this.spNoUpgradeComps.get(node.getCanonName()) != null) {
            return false;
        }
        DebugLog.println("CSTB> is a service pack ...");
        DebugLog.println("CSTB> Check to see if " + targetNode + " is archived");
        if (this.archivedComps.get(ipp.getNodeName(targetNode.getCanonName())) != null) {
            return false;
        }
        DebugLog.println("CSTB " + node + " is not archived, create a synclink with the targetNode(s)");
        CBTreeNode prev = null;
        CBSyncLink nodeLink = node.getSyncLink(0);
        Vector fellowVector = null;
        if (nodeLink != null) {
            fellowVector = nodeLink.fellowSyncLinks(false);
        }
        CBSyncLink l1 = null;
        CBSyncLink l2 = null;
        if (nodeLink == null) {
            DebugLog.println("CSTB> First synclink, prev: null next: " + targetNode);
            l1 = new CBSyncLink(node, null, targetNode);
            node.addSyncLink(l1);
            DebugLog.println("CSTB> First synclink, prev: " + node + " next: null");
            l2 = new CBSyncLink(targetNode, node, null);
            targetNode.addSyncLink(l2);
        } else {
            // The last fellow becomes the previous node of the new link and gets targetNode as its
            // next, so each further target extends the same chain.
            l1 = (CBSyncLink)fellowVector.lastElement();
            DebugLog.println("CSTB> NOT First synclink, last node in list is: " + l1.getMyNode());
            l2 = new CBSyncLink(targetNode, l1.getMyNode(), null);
            targetNode.addSyncLink(l2);
            l1.setNextNode(targetNode);
            DebugLog.println("CSTB> N1, prev: " + l1.getPrevNode() + " next: " + l1.getNextNode());
            DebugLog.println("CSTB> N2, prev: " + l2.getPrevNode() + " next: " + l2.getNextNode());
        }
        return true;
    }

    public void generateNodes() {
        this.generateNodes(false);
    }

    /**
     * Upper nodes are attached first because attachMiddleNode searches the existing tree for the
     * nodes a service pack attaches to; generateLowerNodes has an empty body in this class.
     */
    public void generateNodes(boolean skipLocal) {
        DebugLog.println("CSTB> start generateNodes ()");
        this.generateUpperNodes(skipLocal);
        this.generateMiddleNodes();
        this.generateLowerNodes();
    }

    /**
     * Hidden, service pack, language pack and doc products never become upper nodes; initGroups
     * uses the same test so group versions match the nodes that are actually shown.
     */
    protected boolean rejectUpperNode(String product) {
        if (ipp.productIsHiddenType(product) || ipp.productIsServicePackType(product) || ipp.productIsLanguagePackType(product) || this.isDocType(product)) {
            return true;
        }
        return false;
    }

    /**
     * Only non-hidden service packs qualify. One that declares requiresRegexp is rejected when
     * nothing installed or remote matches it, and any is rejected when an installed version of the
     * same node name is newer.
     */
    protected boolean rejectMiddleNode(String product) {
        if (ipp.productIsHiddenType(product) || !ipp.productIsServicePackType(product)) {
            return true;
        }
        String prop = ipp.getProp(product, "requiresRegexp");
        if (prop != null) {
            String[] localDependProducts = ipp.getTargetDependProducts(this.localProducts, product);
            String[] remoteDependProducts = ipp.getTargetDependProducts(this.remoteProducts, product);
            DebugLog.println("CSTM> Checking dependencies .. local? " + Arrays.toString(localDependProducts) + " remote? " + Arrays.toString(remoteDependProducts));
            if (localDependProducts == null && remoteDependProducts == null) {
                DebugLog.println("CSTM> Not showing service pack " + product + " because it requires other components and they aren't available");
                return true;
            }
        }
        if (this.isGreaterServicePackInstalled(product)) {
            return true;
        }
        return false;
    }

    /**
     * Adds one node per product of the chosen list under its group. In image-creation mode only a
     * filtered set is shown: always-selected, runtime-flagged and runtime-dependents-flagged
     * products, the transitive dependencies of runtime-flagged ones, and products that directly
     * depend on dependents-flagged ones together with their transitive dependencies.
     * visitedProducts is shared by both transitive calls so a product already walked in the first
     * is not walked again in the second.
     */
    protected void attachUpperNodes(Hashtable nodeHash, boolean local) {
        DebugLog.println("CSTB> AttachUpperNodes, local?" + local);
        String[] products = local ? this.localProducts : this.remoteProducts;
        if (products == null) {
            return;
        }
        Set<String> filteredProducts = new HashSet<String>();
        Set<String> productsWithDockerImageFlag = new HashSet<String>();
        if (this.isCreateDockerImage) {
            Set<String> allProducts = new HashSet<String>(Arrays.asList(products));
            String[] allProductArray = Arrays.copyOf(products, products.length);
            Set<String> productsWithAlwaysSelectedFlag = this.getProductsByFlag(allProducts, Flags.ALWAYSSELECTEDTYPE_FLAG.getName());
            productsWithDockerImageFlag = this.getProductsByFlag(allProducts, Flags.DOCKERRUNTIME_FLAG.getName());
            Set<String> productsWithDockerImageProductDependentsFlag = this.getProductsByFlag(allProducts, Flags.DOCKERRUNTIMEDEPENDENTS_FLAG.getName());
            filteredProducts.addAll(productsWithAlwaysSelectedFlag);
            filteredProducts.addAll(productsWithDockerImageFlag);
            filteredProducts.addAll(productsWithDockerImageProductDependentsFlag);
            Set<String> visitedProducts = new HashSet<String>();
            filteredProducts.addAll(this.getTransitiveDependenciesForProducts(productsWithDockerImageFlag, visitedProducts, allProductArray));
            Set<String> allDependentsOfDockerImageProductDependentsProducts = allProducts.stream().filter(p -> isContainsProducts.test(this.ipp, allProductArray, p, productsWithDockerImageProductDependentsFlag)).collect(Collectors.toSet());
            filteredProducts.addAll(this.getTransitiveDependenciesForProducts(allDependentsOfDockerImageProductDependentsProducts, visitedProducts, allProductArray));
            DebugLog.debug("CSTB>> All filtered products for Docker image creation: " + Arrays.toString(filteredProducts.toArray()));
            filteredProducts.addAll(allDependentsOfDockerImageProductDependentsProducts);
        }
        // Requested products from the InstallProducts silent property are compared by component
        // name with the filtered set; any requested product missing there is reported as an
        // installer error, and with fail-fast on the process exits with status 1.
        if (this.isCreateDockerImage) {
            String productsToInstallProp = (String)installerAccess.getSilentInstallManager().getSilentProperties().get("InstallProducts");
            Set<String> productsToInstall = new HashSet<String>(Arrays.asList(productsToInstallProp.split(",")));
            Set<String> notEligibleProducts = this.getProductsFromScriptWhichAreNotEligibleForInstall(ProductUtil.convertCollectionWithCannonicalIdsToComponentNames(filteredProducts), ProductUtil.convertCanonicalIdToMapWithComponentNameAndCanonicalId(productsToInstall));
            if (!notEligibleProducts.isEmpty()) {
                String errorMsg = "The following products are available in --products parameter but don't exist:" + System.lineSeparator() + String.join(", ", ProductUtil.convertCollectionWithCannonicalIdsToComponentNames(notEligibleProducts)) + System.lineSeparator();
                installerAccess.registerError(new InstallerError("Installer", 0, errorMsg));
                if (installerAccess.getCommandLineArgs().isFailFast()) {
                    Cleanup.exit(1);
                }
            }
        }
        for (int i = 0; i < products.length; ++i) {
            String currentProduct = products[i];
            // nodeHash is shared by the local and remote passes and local runs first, so a product
            // in both lists gets a single node, created as a local one.
            if (this.rejectUpperNode(currentProduct) || this.isCreateDockerImage && !filteredProducts.contains(currentProduct) || nodeHash.get(products[i]) != null) continue;
            nodeHash.put(products[i], products[i]);
            DebugLog.println("CSTB> Product " + products[i] + " is not a hidden type");
            String displayName = ipp.getProductDisplayName(products[i]);
            if (this.isCreateDockerImage && productsWithDockerImageFlag.contains(currentProduct)) {
                this.ipp.addDockerRuntimeProduct(currentProduct);
            }
            ComponentSelectTreeNode group = this.findGroup(products[i]);
            if (group == null) {
                DebugLog.println("CSTB> MAJOR ERROR: cannot find group for " + products[i]);
                continue;
            }
            String productVersion = ServerSideUtils.overrideVersionString(products[i]);
            String descriptText = ipp.getProductDisplayDescript(products[i]);
            boolean isDowngrade = false;
            boolean isUpgrade = false;
            // Upgrade and downgrade checks apply to remote products only; installed products are
            // compared against nothing.
            if (!local) {
                isUpgrade = this.isOverinstall(products[i], productVersion, false, true);
            }
            if (!local) {
                isDowngrade = this.isOverinstall(products[i], productVersion, true, false);
            }
            // A node is enabled only when it is neither a downgrade nor a blocked upgrade, and
            // installed products stay disabled in the installer.
            ComponentSelectTreeNode newNode = this.generateNode(products[i], displayName, productVersion, !isDowngrade && !isUpgrade && (!local || !this.installerAccess.isInstaller()));
            // A downgrade is checked first because isOverinstall reports a downgrade as an upgrade
            // problem too, so the downgrade text wins.
            if (isDowngrade) {
                ServerLog.println("CSTB> set unsupported (downgrade) for ", newNode.toString());
                newNode.setUnsupported(true);
                newNode.setUnsupportedText(DistManUtils.msg(this.installerAccess.getResourceBundle(), "ComponentSelectTreeBuilder.noDowngradeText"));
                newNode.setUnsupportedLabel(DistManUtils.msg(this.installerAccess.getResourceBundle(), "ComponentSelectTreeBuilder.noDowngradeLabel"));
            } else if (isUpgrade) {
                ServerLog.println("CSTB> set unsupported (unsupported upgrade) for ", newNode.toString());
                newNode.setUnsupported(true);
                newNode.setUnsupportedText(DistManUtils.msg(this.installerAccess.getResourceBundle(), "ComponentSelectTreeBuilder.noUpgradeText"));
                newNode.setUnsupportedLabel(DistManUtils.msg(this.installerAccess.getResourceBundle(), "ComponentSelectTreeBuilder.noUpgradeLabel"));
            } else if (newNode.isPartiallyConfigured()) {
                String text = DistManUtils.msg(this.installerAccess.getResourceBundle(), "ComponentSelectTreeBuilder.partiallyConfiguredDescriptionText", ipp.getPrettyName(products[i]));
                newNode.setDescriptionText(text);
            } else {
                newNode.setDescriptionText(descriptText);
            }
            if (this.programFilesInstall) {
                String allowSwitch = this.installerAccess.getCommandLineSwitch("allowProgramFiles");
                // Under Program Files a product stays supported with the allowProgramFiles switch
                // set to "true", when its node name is "license", when it is ProgramFilesType and
                // every transitive dependency is too, or when it is a JDK, uninstall or
                // always-selected type.
                if (allowSwitch != null && "true".equals(allowSwitch) || "license".equals(ipp.getNodeName(products[i])) || ipp.productIsOfType(products[i], "ProgramFilesType") && this.allDepsSupportProgramFilesInstall(products[i]) || ipp.productIsOfType(products[i], "JDKType") || ipp.productIsOfType(products[i], "UninstallType") || ipp.productIsOfType(products[i], Flags.ALWAYSSELECTEDTYPE_FLAG.getName())) {
                    ServerLog.println("CSTB> allow ", products[i], " to be installed under Program Files");
                } else {
                    ServerLog.println("CSTB> prevent ", products[i], " to be installed under Program Files");
                    newNode.setUnsupported(true);
                    newNode.setUnsupportedText(DistManUtils.msg(this.installerAccess.getResourceBundle(), "ComponentSelectTreeBuilder.noProgramFilesText"));
                    newNode.setUnsupportedLabel(DistManUtils.msg(this.installerAccess.getResourceBundle(), "ComponentSelectTreeBuilder.noProgramFilesLabel"));
                }
            }
            group.add(newNode);
            this.setGroupDescriptions(newNode);
        }
        // Products given on the command line are preselected after each pass; the call returns at
        // once when no model exists yet.
        String productsToInstall = this.installerAccess.getCommandLineArgs().getProducts();
        if (productsToInstall != null && !productsToInstall.trim().isEmpty()) {
            this.selectProductsForInstall(Arrays.asList(productsToInstall.split(",")), products);
        }
    }

    private Set<String> getTransitiveDependenciesForProducts(Set<String> products, Set<String> visitedProducts, String[] allProducts) {
        HashSet<String> transitiveDependencies = new HashSet<String>();
        for (String p : products) {
            this.ipp.getTransitiveDependencies(allProducts, p, visitedProducts, transitiveDependencies);
        }
        return transitiveDependencies;
    }

    /**
     * Maps the requested component names to canonical ids of remote products, adds each one's
     * transitive dependencies, and toggles every supported, enabled, unchecked node whose
     * canonical name is in that set. Nodes already checked are not toggled, so a second call does
     * not undo the first.
     */
    private void selectProductsForInstall(List<String> productsToInstall, String[] allProducts) {
        if (this.model == null) {
            return;
        }
        InstallerProductProps ipp = this.installerAccess.getInstallerProductProps();
        Map<String, String> sagComponentNameAndCanonicalId = ProductUtil.convertCanonicalIdToMapWithComponentNameAndCanonicalId(ipp.getRemoteProductsSet());
        Set<String> cannonicalNames = sagComponentNameAndCanonicalId.entrySet().stream().filter(kvp -> productsToInstall.contains(kvp.getKey())).map(Map.Entry::getValue).collect(Collectors.toSet());
        String[] allProductArray = Arrays.copyOf(allProducts, allProducts.length);
        Set<String> productToInstallWithTransitiveDependencies = new HashSet<String>(cannonicalNames);
        for (String product : cannonicalNames) {
            Set<String> transitiveDependencies = new HashSet<String>();
            ipp.getTransitiveDependencies(allProductArray, product, new HashSet<String>(), transitiveDependencies);
            productToInstallWithTransitiveDependencies.addAll(transitiveDependencies);
        }
        Enumeration e = this.root.depthFirstEnumeration();
        while (e.hasMoreElements()) {
            ComponentSelectTreeNode cNode = (ComponentSelectTreeNode)e.nextElement();
            if (cNode.getCanonName() == null || cNode.isUnsupported() || !cNode.isEnabled()) continue;
            for (String product : productToInstallWithTransitiveDependencies) {
                if (!product.equals(cNode.getCanonName()) || cNode.isChecked()) continue;
                this.model.toggleNode(cNode);
                break;
            }
        }
    }

    /**
     * Returns the canonical ids of requested entries whose component name is not among the
     * available ones; an empty result means every request can be met.
     */
    private Set<String> getProductsFromScriptWhichAreNotEligibleForInstall(Set<String> allAvailableSagProductCodes, Map<String, String> productsToInstall) {
        return productsToInstall.entrySet().stream().filter(p -> !allAvailableSagProductCodes.contains(p.getKey())).map(Map.Entry::getValue).collect(Collectors.toSet());
    }

    private Set<String> getProductsByFlag(Set<String> allProducts, String flag) {
        return allProducts.stream().filter(p -> this.ipp.productIsOfType(p, flag)).collect(Collectors.toSet());
    }

    /**
     * True when every transitive remote dependency is ProgramFilesType; a product without
     * dependencies returns true.
     */
    private boolean allDepsSupportProgramFilesInstall(String product) {
        Set<String> deps = this.collectDeps(product, null);
        for (String dep : deps) {
            if (this.ipp.productIsOfType(dep, "ProgramFilesType")) continue;
            return false;
        }
        return true;
    }

    /**
     * Depth-first collection of all transitive dependencies among remote products, sharing one
     * set; the contains check stops at names already seen, so a cycle A -> B -> A ends with {B, A}
     * instead of recursing forever.
     */
    private Set<String> collectDeps(String product, Set<String> deps) {
        if (deps == null) {
            deps = new HashSet<String>();
        }
        String[] targetDeps = this.ipp.getTargetDependProducts(this.ipp.getRemoteProducts(), product);
        if (targetDeps == null) {
            return deps;
        }
        for (int i = 0; i < targetDeps.length; ++i) {
            if (deps.contains(targetDeps[i])) continue;
            deps.add(targetDeps[i]);
            deps.addAll(this.collectDeps(targetDeps[i], deps));
        }
        return deps;
    }

    /**
     * Compares a remote product against each installed product with the same node name but a
     * different canonical name, component by component over the first numDigits version parts;
     * both strings must give at least that many numeric parts. The first differing part decides: 1
     * means the remote one is newer, -1 older, 0 equal or no such installed product. Local
     * 1.2.0.0.0 against remote 1.3.0.0.0 stops at part 1 with 2 < 3 and returns 1.
     */
    private int checkOverinstall(String product, String version, int numDigits) {
        if (this.localProducts == null) {
            return 0;
        }
        int localSize = this.localProducts.length;
        String ppName = ipp.getNodeName(product);
        for (int i = 0; i < localSize; ++i) {
            String lppName = ipp.getNodeName(this.localProducts[i]);
            if (!ppName.equalsIgnoreCase(lppName) || this.localProducts[i].equals(product)) continue;
            ServerLog.println("CSTB> checkOverinstall: check remote product ", product, " vs. local product ", this.localProducts[i]);
            String lVersion = ServerSideUtils.overrideVersionString(this.localProducts[i]);
            String[] lVers = DistManUtils.extractVersionStrings(lVersion);
            String[] pVers = DistManUtils.extractVersionStrings(version);
            ServerLog.println("CSTB> checkOverinstall: check version ", version, " vs. local version ", lVersion);
            for (int j = 0; j < numDigits; ++j) {
                int tmpLocalVersion = Integer.parseInt(lVers[j]);
                int tmpRemoteVersion = Integer.parseInt(pVers[j]);
                // A problem is logged for a newer remote version unless the product is an
                // always-overinstall type, and for any older remote version; the log entry is
                // written once per node name.
                if (tmpLocalVersion < tmpRemoteVersion && !this.isAlwaysOverinstallType(product) || tmpLocalVersion > tmpRemoteVersion) {
                    String name = ipp.getNodeName(product);
                    if (!this.overinstallLogSet.contains(name)) {
                        DMLog.info(new String[] { "product ", ipp.getPrettyName(product), " (", product, ") ", "version ", version, " may not be installed on top of", " existing product ", this.localProducts[i], " version ", lVersion });
                        ServerSideUtils.overInstallProblemLog(this.installerAccess, product, tmpLocalVersion < tmpRemoteVersion);
                    }
                    this.overinstallLogSet.add(name);
                }
                if (tmpLocalVersion < tmpRemoteVersion) {
                    ServerLog.println("CSTB> return 1");
                    return 1;
                }
                if (tmpLocalVersion <= tmpRemoteVersion) continue;
                ServerLog.println("CSTB> return -1");
                return -1;
            }
        }
        return 0;
    }

    /**
     * The downgrade check is true only when the remote version is older. The upgrade check is
     * never true for always-overinstall types and otherwise true for any version difference, so an
     * older remote product is flagged by both checks.
     */
    private boolean isOverinstall(String product, String version, boolean checkDowngrade, boolean checkOverinstall) {
        if (checkDowngrade) {
            if (this.checkOverinstall(product, version, 5) == -1) {
                return true;
            }
            return false;
        }
        if (checkOverinstall) {
            if (this.isAlwaysOverinstallType(product)) {
                if (ipp.productIsOfType(product, "OverinstallType")) {
                    ServerLog.println("CSTB> product ", product, " is OverinstallType");
                }
                if (ipp.productIsOfType(product, "JDKType")) {
                    ServerLog.println("CSTB> product ", product, " is JDKType");
                }
                if (ipp.productIsOfType(product, "HiddenType")) {
                    ServerLog.println("CSTB> product ", product, " is HiddenType");
                }
                if (ipp.productIsOfType(product, Flags.ALWAYSSELECTEDTYPE_FLAG.getName())) {
                    ServerLog.println("CSTB> product ", product, " is AlwaysSelectedTyper");
                }
                return false;
            }
            if (this.checkOverinstall(product, version, 5) != 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    protected void generateUpperNodes() {
        this.generateUpperNodes(false);
    }

    /**
     * Installed products are attached before remote ones so they claim the shared nodeHash
     * entries; skipLocal leaves out installed products entirely.
     */
    protected void generateUpperNodes(boolean skipLocal) {
        Hashtable nodeHash = new Hashtable();
        if (!skipLocal) {
            this.attachUpperNodes(nodeHash, true);
        }
        this.attachUpperNodes(nodeHash, false);
    }

    /**
     * Scans service packs from one list and matches them through attachRegexp and
     * attachVersionRegexp against the other list; products without a match are skipped.
     */
    protected void attachMiddleNodes(boolean local, boolean attachToLocal) {
        DebugLog.println("CSTM> Scan servicepacks? " + local + ", Attach to local? " + attachToLocal);
        String[] products = local ? this.localProducts : this.remoteProducts;
        String[] attachToProducts = attachToLocal ? this.localProducts : this.remoteProducts;
        if (products == null || attachToProducts == null) {
            return;
        }
        for (int i = 0; i < products.length; ++i) {
            if (this.rejectMiddleNode(products[i])) continue;
            DebugLog.println("CSTB> Run getTargetDependProducts with + " + products[i] + " against the product list:");
            for (int j = 0; j < attachToProducts.length; ++j) {
                DebugLog.println(j + ": " + attachToProducts[j]);
            }
            String[] targetProducts = ipp.getTargetDependProducts(attachToProducts, products[i], "attachRegexp", "attachVersionRegexp");
            if (targetProducts == null) continue;
            DebugLog.println("CSTB> MIDDLE: " + targetProducts.length + " targets to examine(" + targetProducts[0] + ")");
            this.attachMiddleNode(local, products[i], targetProducts);
        }
    }

    /**
     * Collects every supported tree node whose canonical name is a target other than the service
     * pack itself and whose build modules are not newer than the service pack's. After sorting,
     * the first node names the group: its display group plus "/" plus the service pack's name. The
     * service pack node is added once per group, enabled unless it is installed and this is the
     * installer, and linked to every collected node unless writing an image.
     */
    protected void attachMiddleNode(boolean local, String product, String[] targetProducts) {
        ComponentSelectTreeNode targetNode = null;
        Vector targetVector = new Vector();
        Enumeration e = this.root.depthFirstEnumeration();
        while (e.hasMoreElements()) {
            ComponentSelectTreeNode cNode = (ComponentSelectTreeNode)e.nextElement();
            if (cNode.getCanonName() == null) continue;
            if (cNode.isUnsupported()) {
                DebugLog.println("CSTB> Not attaching service pack to " + cNode.getCanonName() + " because it is unsupported on this platform!");
                continue;
            }
            for (int i = 0; i < targetProducts.length; ++i) {
                if (targetProducts[i].equals(product)) continue;
                DebugLog.println("CSTB> Compare " + targetProducts[i] + " to " + cNode.getCanonName());
                if (!targetProducts[i].equals(cNode.getCanonName())) continue;
                DebugLog.println("CSTB> Found a match with " + targetProducts[i]);
                if (this.targetComponentIsGreaterVersion(product, targetProducts[i])) continue;
                DebugLog.println("CSTB> MIDDLE: match " + targetProducts[i]);
                targetVector.add(cNode);
            }
        }
        if (targetVector.size() == 0) {
            return;
        }
        Collections.sort(targetVector, new ComponentSelectTreeComparator(this.installerAccess));
        targetNode = (ComponentSelectTreeNode)targetVector.elementAt(0);
        String displayName = ipp.getProductDisplayName(targetNode.getCanonName());
        String displayGroup = this.getProductDisplayGroup(targetNode.getCanonName());
        String keyName = this.getProductDisplayGroupUS(targetNode.getCanonName());
        String spDisplayName = ipp.getProductDisplayName(product);
        String spKeyName = ipp.getProductDisplayNameUS(product);
        ComponentSelectTreeNode groupNode = this.findGroup(product, false, displayGroup + "/" + spDisplayName, keyName + "/" + spKeyName);
        if (this.nodeHasThisChild(groupNode, product)) {
            DebugLog.println("CSTB> NO attach #1, " + groupNode + " already has the child " + product);
            return;
        }
        DebugLog.println("CSTB> attach " + product + " to " + groupNode);
        ComponentSelectTreeNode node = this.generateNode(product, displayName, ServerSideUtils.overrideVersionString(product), !local || !this.installerAccess.isInstaller());
        DebugLog.println("CSTB> add " + node + " to group " + groupNode);
        groupNode.add(node);
        this.setGroupDescriptions(node);
        // Group sort hint 0 and the node's sort hint from the first target place the service pack
        // group by the product it patches.
        groupNode.setSortHint(0.0);
        node.setSortHint(ServerSideUtils.sortHint(targetNode.getCanonName()));
        DebugLog.println("CSTB> Attaching " + node + " to " + targetVector.size() + " other nodes:");
        int dbIndex = 0;
        Enumeration e1 = targetVector.elements();
        while (e1.hasMoreElements()) {
            DebugLog.println("CSTB> " + dbIndex + ": " + e1.nextElement());
            ++dbIndex;
        }
        if (!ServerSideUtils.isImageWriterBehavior(this.installerAccess)) {
            // The archive check, and so the chance of sync links instead of dependency links, is
            // on only outside the installer.
            this.createDependencyLinks(node, targetVector, !this.installerAccess.isInstaller(), true, true);
        }
    }

    /**
     * True when the target has a newer version of any build module the service pack supports,
     * which stops attaching the pack to it. A pack module at version 5 against the target's 6
     * compares below zero and returns true; a product with no supported modules returns false.
     */
    public boolean targetComponentIsGreaterVersion(String product, String targetProduct) {
        String[] buildModules = ipp.supportedBuildModules(product, this.installerAccess.getEncryptionLevel());
        if (buildModules == null) {
            return false;
        }
        for (int i = 0; i < buildModules.length; ++i) {
            DebugLog.println("CSTB> Check " + buildModules[i] + " version vs patched product");
            String spVer = (String)this.compBMVersionHash.get(product + "," + ipp.getNodeName(buildModules[i]));
            String compVer = (String)this.compBMVersionHash.get(targetProduct + "," + ipp.getNodeName(buildModules[i]));
            DebugLog.println("CSTB> SP: " + spVer + " COMP: " + compVer);
            if (DistManUtils.compareVersions(spVer, compVer) >= 0) continue;
            DebugLog.println("CSTB> Not attaching " + product + " to " + targetProduct + " because Service Pack buildmodule " + buildModules[i] + " has a lower version!");
            return true;
        }
        return false;
    }

    protected boolean nodeHasThisChild(ComponentSelectTreeNode cNode, String canonName) {
        if (cNode == null) {
            return false;
        }
        Enumeration e = cNode.children();
        while (e.hasMoreElements()) {
            ComponentSelectTreeNode childNode = (ComponentSelectTreeNode)e.nextElement();
            if (childNode.getCanonName() == null || !childNode.getCanonName().equals(canonName)) continue;
            return true;
        }
        return false;
    }

    protected boolean isGreaterServicePackInstalled(String node) {
        String localProduct = (String)this.localHash.get(ipp.getNodeName(node));
        if (localProduct == null) {
            return false;
        }
        String localVersion = ipp.productVersionString(localProduct, this.installerAccess.getEncryptionLevel());
        String remoteVersion = ipp.productVersionString(node, this.installerAccess.getEncryptionLevel());
        String[] localVersions = DistManUtils.extractVersionStrings(localVersion);
        String[] remoteVersions = DistManUtils.extractVersionStrings(remoteVersion);
        for (int i = 0; i < 4; ++i) {
            if (Integer.parseInt(localVersions[i]) > Integer.parseInt(remoteVersions[i])) {
                DebugLog.println("CSTM> Not displaying " + node + " because " + localProduct + " already exists with SP version " + localVersion + " > SP version " + remoteVersion + " element " + i + " is greater");
                return true;
            }
            if (Integer.parseInt(localVersions[i]) >= Integer.parseInt(remoteVersions[i])) continue;
            DebugLog.println("CSTM> Displaying " + node + " because " + localProduct + " existing SP has version " + localVersion + " < SP version " + remoteVersion + " element " + i + " is lesser");
            return false;
        }
        return false;
    }

    /**
     * Keys combine the product's canonical name and the module's node name, so one product's
     * modules never collide with another's; modules with no version are skipped.
     */
    protected void buildBMVersionHash(Hashtable h, String[] products) {
        if (products == null) {
            return;
        }
        for (int i = 0; i < products.length; ++i) {
            String product = products[i];
            String[] buildModules = ipp.supportedBuildModules(product, this.installerAccess.getEncryptionLevel());
            if (buildModules == null) continue;
            for (int j = 0; j < buildModules.length; ++j) {
                String bmName = ipp.getNodeName(buildModules[j]);
                String bmVer = ipp.buildModuleVersion(buildModules[j]);
                if (bmVer == null) {
                    DebugLog.println("CSTB> WARNING: tried to set null bmVer for " + product + "," + bmName);
                    continue;
                }
                h.put(product + "," + bmName, bmVer);
            }
        }
    }

    /**
     * Outside the installer only installed service packs against installed products are attached;
     * the installer tries all four combinations of installed and remote packs and targets.
     */
    protected void generateMiddleNodes() {
        DebugLog.println("CSTM> generateMiddleNodes");
        this.compBMVersionHash = new Hashtable();
        this.buildBMVersionHash(this.compBMVersionHash, this.localProducts);
        this.buildBMVersionHash(this.compBMVersionHash, this.remoteProducts);
        this.attachMiddleNodes(true, true);
        if (!this.installerAccess.isInstaller()) {
            return;
        }
        this.attachMiddleNodes(false, true);
        this.attachMiddleNodes(true, false);
        this.attachMiddleNodes(false, false);
    }

    protected void generateLowerNodes() {
    }

    protected ComponentSelectTreeNode findGroup(String product) {
        return this.findGroup(product, true, this.getProductDisplayGroup(product), this.getProductDisplayGroupUS(product));
    }

    /**
     * Walks the "/"-separated key path from the root, creating any missing container. An empty key
     * uses the previous-versions group, and a display path with a different number of levels is
     * replaced by the key path. Children are matched by key string, which already includes any
     * version suffix, so different group versions give separate containers. New containers get
     * sort hint 5.0 unless a group sort hint exists for the path so far.
     */
    protected ComponentSelectTreeNode findGroup(String product, boolean leafAddVersion, String displayGroup, String keyGroup) {
        if (keyGroup == null || keyGroup.equals("")) {
            ResourceBundle keyRB = this.installerAccess.getResourceBundle(Locale.US);
            ResourceBundle dispRB = this.installerAccess.getResourceBundle();
            keyGroup = DistManUtils.msg(keyRB, "ProductSelectWizardPanel.previousVersions");
            displayGroup = DistManUtils.msg(dispRB, "ProductSelectWizardPanel.previousVersions");
        }
        if (displayGroup == null) {
            displayGroup = keyGroup;
        }
        StringTokenizer keyST = new StringTokenizer(keyGroup, "/", false);
        StringTokenizer dispST = new StringTokenizer(displayGroup, "/", false);
        if (keyST.countTokens() != dispST.countTokens()) {
            DebugLog.println(6, "WARNING: localized group string # of levels doesn't match english # of levels, ignoring localized string");
            displayGroup = keyGroup;
            dispST = new StringTokenizer(displayGroup, "/", false);
        }
        String buildGroup = null;
        boolean addVersion = false;
        ComponentSelectTreeNode groupNode = this.root;
        while (keyST.hasMoreTokens()) {
            addVersion = false;
            String key = keyST.nextToken();
            String disp = dispST.nextToken();
            if (buildGroup == null) {
                buildGroup = key;
            } else {
                buildGroup = buildGroup + "/" + key;
            }
            Vector v = (Vector)this.compGroupVersionHash.get(buildGroup);
            // A version suffix is added only at the top group level, and only when products that
            // share that group carry more than one distinct group version.
            if (v != null && v.size() > 1 && buildGroup.indexOf('/') == -1) {
                addVersion = true;
            }
            String versionString = null;
            // With leafAddVersion false the deepest level gets no version string, so a
            // service-pack group carries only the versions of the levels above it.
            if (leafAddVersion || !buildGroup.equals(keyGroup)) {
                versionString = this.tbutils.calculateGroupVersionString(product, buildGroup, addVersion);
                DebugLog.println("CSTB> versionString from " + product + " with buildGroup " + buildGroup + " add version? " + addVersion);
            }
            if (versionString != null && !versionString.equals("")) {
                disp = DistManUtils.msg(this.installerAccess.getResourceBundle(), "ComponentSelectTreeNode.compVerString", disp, versionString);
                key = DistManUtils.msg(this.installerAccess.getResourceBundle(), "ComponentSelectTreeNode.compVerString", key, versionString);
            }
            ComponentSelectTreeNode findNode = this.findChildNodeByKey(groupNode, key);
            if (findNode == null) {
                findNode = this.generateNode(null, disp, null, true);
                findNode.setOnlyContainer(true);
                findNode.setKeyString(key);
                groupNode.add(findNode);
                double groupSortDouble = 5.0;
                Double groupSortHint = (Double)this.groupSortHintHash.get(buildGroup);
                if (groupSortHint != null) {
                    groupSortDouble = groupSortHint;
                    ServerLog.println("CSTB> override group sort for " + buildGroup + " to " + groupSortDouble);
                }
                findNode.setSortHint(groupSortDouble);
            } else if (!key.equals(disp) && findNode.getKeyString().equals(findNode.getNodeString())) {
                findNode.setNodeString(disp);
            }
            groupNode = findNode;
        }
        return groupNode;
    }

    /**
     * Children lacking either a node string or a key string are never matched.
     */
    protected ComponentSelectTreeNode findChildNodeByKey(ComponentSelectTreeNode node, String key) {
        Enumeration e = node.children();
        while (e.hasMoreElements()) {
            ComponentSelectTreeNode cNode = (ComponentSelectTreeNode)e.nextElement();
            if (cNode.getNodeString() == null || cNode.getKeyString() == null || !cNode.getKeyString().equals(key)) continue;
            return cNode;
        }
        return null;
    }

    /**
     * Every container in the tree is visited, so each non-container node is handled exactly once
     * through its parent.
     */
    public void simplifyVersionStrings() {
        ComponentSelectTreeNode rootNode = this.root;
        Enumeration e = rootNode.depthFirstEnumeration();
        while (e.hasMoreElements()) {
            ComponentSelectTreeNode cNode = (ComponentSelectTreeNode)e.nextElement();
            if (!cNode.isOnlyContainer()) continue;
            this.simplifyVersionStrings(cNode);
        }
    }

    /**
     * A full list of sibling versions is passed only when more than one version of the same node
     * name sits under this parent; with one version the list is null, and a null result from
     * TreeBuilderUtils becomes an empty label.
     */
    public void simplifyVersionStrings(ComponentSelectTreeNode parentNode) {
        Enumeration e = parentNode.children();
        while (e.hasMoreElements()) {
            ComponentSelectTreeNode cNode = (ComponentSelectTreeNode)e.nextElement();
            if (cNode.isOnlyContainer()) continue;
            Vector versionVector = this.simplifyVersionVector(parentNode, cNode);
            String[] versionStrings = null;
            if (versionVector != null && versionVector.size() > 1) {
                versionStrings = DistManUtils.vectorToArray(versionVector);
            }
            String versionString = this.tbutils.calculateComponentVersionString(cNode.getCanonName(), cNode.getVersionString(), versionStrings);
            DebugLog.println("CSTB> versionString = " + versionString);
            if (versionString == null) {
                cNode.setSimpleVersionString("");
                continue;
            }
            cNode.setSimpleVersionString(versionString);
        }
    }

    /**
     * Gathers the version strings of supported, non-container siblings with the same node name,
     * the node itself included; a null or nameless node gives an empty Vector.
     */
    public Vector simplifyVersionVector(ComponentSelectTreeNode pNode, ComponentSelectTreeNode node) {
        Vector versionVector = new Vector();
        if (node == null) {
            return versionVector;
        }
        if (node.getCanonName() == null) {
            return versionVector;
        }
        Enumeration e = pNode.children();
        while (e.hasMoreElements()) {
            ComponentSelectTreeNode cNode = (ComponentSelectTreeNode)e.nextElement();
            String cNodeName = cNode.getCanonName();
            if (cNode.isOnlyContainer() || cNode.isUnsupported() || cNodeName == null || !ipp.getNodeName(cNodeName).equals(ipp.getNodeName(node.getCanonName()))) continue;
            String versionString = cNode.getVersionString();
            if (versionString == null) continue;
            versionVector.add(versionString);
        }
        return versionVector;
    }

    /**
     * Matches dependency patterns from regexpString against products, optionally filtered by the
     * version pattern at the same index. regexpIndex selects one pattern and -1 selects all. For
     * "a.*,b.*" with versions "1.*", index 0 keeps only matches whose version fits "1.*", while
     * index 1 has no version pattern and keeps every match. The Hashtable removes duplicates and
     * leaves the order of the result unspecified.
     */
    public String[] getTargetDependProducts(String[] products, String dependProduct, String regexpString, String regexpVersionString, int regexpIndex) {
        DebugLog.println("CSTB> getTargetDependProducts ON " + dependProduct);
        Hashtable matchHash = new Hashtable();
        Vector matchVector = new Vector();
        if (products == null || dependProduct == null) {
            return null;
        }
        String regexpProp = ipp.getProp(dependProduct, regexpString);
        DebugLog.println("CSTB> " + regexpString + "=" + regexpProp);
        if (regexpProp == null || regexpProp.equals("")) {
            return null;
        }
        String[] dependencies = DistManUtils.scalarToArray(regexpProp);
        String versionProp = ipp.getProp(dependProduct, regexpVersionString);
        if (versionProp == null || versionProp.equals("")) {
            versionProp = null;
        }
        DebugLog.println("CSTB> " + regexpVersionString + "=" + versionProp);
        String[] versions = null;
        if (versionProp != null) {
            versions = DistManUtils.scalarToArray(versionProp);
        }
        int start = 0;
        int end = 0;
        if (regexpIndex != -1 && regexpIndex <= dependencies.length) {
            start = regexpIndex;
            end = regexpIndex + 1;
        } else {
            start = 0;
            end = dependencies.length;
        }
        for (int i = start; i < end; ++i) {
            String dependency = dependencies[i];
            String version = null;
            DebugLog.println("CSTB> Check dependency " + dependency);
            if (versions != null && i < versions.length) {
                version = versions[i];
            }
            String[] matchProducts = DistManUtils.productsMatch(dependency, products);
            if (matchProducts == null) continue;
            for (int j = 0; j < matchProducts.length; ++j) {
                DebugLog.println("CSTB> Check product " + matchProducts[j] + " matches");
                if (version != null) {
                    DebugLog.println("CSTB> Also check versionString " + version);
                }
                if (version != null && !DistManUtils.versionMatch(version, ipp.productVersionString(matchProducts[j], this.installerAccess.getEncryptionLevel()))) continue;
                DebugLog.println("CSTB> Add matched product " + matchProducts[j]);
                matchHash.put(matchProducts[j], matchProducts[j]);
            }
        }
        Enumeration e = matchHash.keys();
        while (e.hasMoreElements()) {
            String product = (String)e.nextElement();
            DebugLog.debug("CSTB> PROD: " + product);
            matchVector.add(product);
        }
        return DistManUtils.vectorToArray(matchVector);
    }

    /**
     * Unlike getTargetDependProducts this applies no version filter and keeps duplicates when
     * several patterns match the same product.
     */
    public String[] getMatchedProducts(String[] dependencies, String[] products) {
        Vector matchVector = new Vector();
        for (int i = 0; i < dependencies.length; ++i) {
            String dependency = dependencies[i];
            DebugLog.debug("CSTB> Check dependency " + dependency);
            String[] matchProducts = DistManUtils.productsMatch(dependency, products);
            if (matchProducts == null) continue;
            for (int j = 0; j < matchProducts.length; ++j) {
                DebugLog.debug("CSTB> Check product " + matchProducts[j] + " matches");
                DebugLog.debug("CSTB> Add matched product " + matchProducts[j]);
                matchVector.add(matchProducts[j]);
            }
        }
        return DistManUtils.vectorToArray(matchVector);
    }

    /**
     * Checks whether the dependency at dependIndex matches any installed product; the dependency
     * string itself is used only in the log lines.
     */
    protected boolean dependencySatisfiedLocally(String comp, String dependency, String propName, String propVersionName, int dependIndex) {
        if (this.localProducts == null) {
            return false;
        }
        String[] targetProducts = null;
        if (installerAccess.isFeatureEnabled("dependProductIndex")) {
            targetProducts = ipp.getTargetDependProducts(this.localProducts, comp, propName, propVersionName, dependIndex);
        } else {
            targetProducts = this.getTargetDependProducts(this.localProducts, comp, propName, propVersionName, dependIndex);
        }
        if (targetProducts == null) {
            DebugLog.println("CSTB> dependency " + dependency + " is NOT satisfied locally for component " + comp);
            return false;
        }
        DebugLog.println("CSTB> dependency " + dependency + " is already satisfied locally for component " + comp);
        return true;
    }

    /**
     * Reads a comma-separated list from groupDescript and applies its entries to successive
     * ancestors. "g1,none,g3" gives the parent g1, skips the grandparent and gives the next
     * ancestor g3. The step up happens before the blank check, so a blank entry still uses a
     * level; the loop stops when ancestors run out or the client lacks getProductResBundString.
     */
    private void setGroupDescriptions(ComponentSelectTreeNode node) {
        if (node == null) {
            return;
        }
        String canonName = node.getCanonName();
        if (canonName == null) {
            return;
        }
        String groupDProp = ipp.getProp(canonName, "groupDescript");
        if (groupDProp == null) {
            return;
        }
        DebugLog.println("CSTB> groupDescript set for " + canonName + ", node " + node + " :: " + groupDProp);
        StringTokenizer sT = new StringTokenizer(groupDProp, ",", false);
        while (sT.hasMoreElements()) {
            String key = sT.nextToken().trim();
            DebugLog.println("CSTB> groupDescript next key: " + key);
            if ((node = (ComponentSelectTreeNode)node.getParent()) == null) {
                DebugLog.println("CSTB> groupDescript ran out of parent nodes for " + key + " stop");
                break;
            }
            if (key == null || key.equals("") || key.equals(" ") || key.equals("none")) {
                DebugLog.println("CSTB> groupDescript found blank key, skip a node");
                continue;
            }
            DebugLog.println("CSTB> groupDescript add description from key " + key);
            if (!this.installerAccess.isFeatureEnabled("getProductResBundString")) {
                DebugLog.println("CSTB> client doesn't support InstallerProductProps.getProductResBundString, do not add group descriptions");
                break;
            }
            String descriptString = ipp.getProductResBundString(canonName, key);
            DebugLog.println("CSTB> set description text for " + node + " to " + descriptString);
            node.setDescriptionText(descriptString);
        }
    }

    protected boolean isDocType(String product) {
        return ipp.productIsOfType(product, "DocType");
    }

    /**
     * Stores group/hint pairs from groupSortHint, ignoring the whole property when it has an odd
     * number of elements. A stored hint is replaced only by one whose level is at least the stored
     * level: stored level 2 against new level 1 is skipped. A bad level counts as 0 and a bad hint
     * as 5.0.
     */
    private void addGroupSortHint(String product) {
        String groupSortHint = ipp.getProp(product, "groupSortHint");
        if (groupSortHint == null) {
            return;
        }
        ServerLog.println("CSTB> groupSortHint " + groupSortHint + " on " + product);
        String[] hints = DistManUtils.scalarToArray(groupSortHint);
        if (hints.length / 2 * 2 != hints.length) {
            ServerLog.println("CSTB> groupSortHint doesn't have an even number of comma separated elements, ignore");
            return;
        }
        String groupSortHintLevel = ipp.getProp(product, "groupSortHintLevel");
        int level = 0;
        if (groupSortHintLevel != null) {
            try {
                level = Integer.parseInt(groupSortHintLevel);
            }
            catch (NumberFormatException e) {
                // keep the default level
            }
        }
        for (int i = 0; i < hints.length; i += 2) {
            String key = hints[i];
            Integer sortHintLevel = (Integer)this.groupSortHintLevelHash.get(key);
            if (sortHintLevel != null && sortHintLevel.intValue() > level) {
                ServerLog.println("CSTB> sortHintLevel for " + key + " is " + sortHintLevel.intValue() + " so do not set this");
                continue;
            }
            double sortHintDouble = 5.0;
            String sortHint = hints[i + 1];
            try {
                sortHintDouble = Double.parseDouble(sortHint);
            }
            catch (NumberFormatException e) {
                // keep the default sort hint
            }
            ServerLog.println("CSTB> store groupSortHint for " + key + " to " + sortHint);
            this.groupSortHintHash.put(key, new Double(sortHintDouble));
            ServerLog.println("CSTB> store groupSortHintLevel for " + key + " to " + level);
            this.groupSortHintLevelHash.put(key, level);
        }
    }

    private String getProductDisplayGroup(String product) {
        return this.getProductDisplayGroup(product, false);
    }

    private String getProductDisplayGroupUS(String product) {
        return this.getProductDisplayGroup(product, true);
    }

    /**
     * When remoteMap holds a different product for the same node name, that product's group is
     * used instead, so all versions of a component fall under the same group.
     */
    private String getProductDisplayGroup(String product, boolean usLocale) {
        if (product == null) {
            return null;
        }
        if (this.remoteMap != null && this.remoteProducts != null) {
            String productName = ipp.getNodeName(product);
            String latestRemoteProduct = (String)this.remoteMap.get(productName);
            if (latestRemoteProduct != null && !latestRemoteProduct.equals(product)) {
                product = latestRemoteProduct;
            }
        }
        if (usLocale) {
            return ipp.getProductDisplayGroupUS(product);
        }
        return ipp.getProductDisplayGroup(product);
    }

    /**
     * These four types never count as an upgrade problem in isOverinstall and never log one for a
     * newer remote version in checkOverinstall.
     */
    private boolean isAlwaysOverinstallType(String product) {
        if (!(ipp.productIsOfType(product, "OverinstallType") || ipp.productIsOfType(product, "JDKType") || ipp.productIsOfType(product, "HiddenType") || ipp.productIsOfType(product, Flags.ALWAYSSELECTEDTYPE_FLAG.getName()))) {
            return false;
        }
        return true;
    }

    /**
     * The model is created before generateNodes because selectProductsForInstall toggles nodes
     * through it, and clearVectorHashes runs before any link is made. Sorting precedes version
     * simplification and default-off marking, and disabling follows default-off in the installer.
     * Sync links are always created, exclusive ones only in the installer, dependency links only
     * in the installer when not writing an image. Always-selected nodes are checked and checkboxes
     * reconciled last, once every link exists.
     */
    public ComponentSelectTreeModel buildTree(boolean skipLocal) {
        this.model = new ComponentSelectTreeModel(this.installerAccess, this.generateRootNode());
        new CBDependencyLink().clearVectorHashes();
        this.generateNodes(skipLocal);
        this.model.sortNodes();
        DebugLog.println("CSTB> start simplifyVersionStrings ()");
        this.simplifyVersionStrings();
        if (installerAccess.isInstaller()) {
            DebugLog.println("CSTB: start createDefaultOffNodes ()");
            this.createDefaultOffNodes(this.root);
            if (installerAccess.isInstaller()) {
                this.adjustDisabledNodes();
            }
        }
        if (installerAccess.isInstaller()) {
            this.createExclusiveLinks();
            this.greatestExclusiveLinks();
        }
        this.createSyncLinks();
        if (!ServerSideUtils.isImageWriterBehavior(installerAccess) && installerAccess.isInstaller()) {
            DebugLog.println("CSTB: start createDependencyLinks ()");
            this.createDependencyLinks();
        }
        DebugLog.println("CSTB: make sure AlwaysSelectedType nodes are checked");
        this.model.enforceAlwaysSelected(null);
        DebugLog.println("CSTB: start maintainCheckboxes ()");
        this.model.maintainCheckboxes();
        return this.model;
    }
}
