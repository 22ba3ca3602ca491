/*
 * Drives the product-selection tree end to end. Each test writes a products file into a temporary
 * directory from a resource plus overrides, then creates an InstallerAccess from command-line
 * style arguments and registers it with ServerSideUtils. It then builds the model and clicks nodes
 * through it. Results are checked as a sorted list of checked ids or as a text dump of the tree.
 * The node, click and selection helpers read the fields that build sets, so build must come first,
 * and each later build replaces them. launch runs the installer in a separate JVM against the
 * products file that the last build wrote.
 */
package com.wm.distman.custominstall;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.wm.distman.install.InstallerAccess;

/** The product-selection tree built from tree-products.properties and clicked, as the launcher joins builder and model. */
class ComponentSelectTreeTest
{
	/**
	 * JUnit supplies a fresh directory for each test; products.properties, script.properties and
	 * out.txt are written here, and each build overwrites the products file.
	 */
	@TempDir
	Path dir;
	/**
	 * Set by the latest build; every helper that finds or clicks nodes walks this model.
	 */
	private ComponentSelectTreeModel model;
	private InstallerAccess access;

	/** Builds the tree; overrides are "key=value" entries separated by ';'. */
	private ComponentSelectTreeModel build(String overrides, String... args) throws IOException
	{
		Properties p = new Properties();
		// The base products come from a resource beside this class; if the resource is missing,
		// the stream is null and Properties.load throws.
		try (InputStream in = getClass().getResourceAsStream("tree-products.properties"))
		{
			p.load(in);
		}
		// Splitting "" yields one entry without '=', so build("") changes nothing. The key ends at
		// the first '=' and the rest is the value, so "Srv_11.0.0.0.5.types=DockerRuntimeType"
		// sets key Srv_11.0.0.0.5.types.
		for (String kv : overrides.split(";"))
			if (kv.contains("="))
				p.setProperty(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		Path file = dir.resolve("products.properties");
		try (OutputStream out = Files.newOutputStream(file))
		{
			p.store(out, null);
		}
		// Extra arguments are appended after the fixed -productsFile and -installDir pair.
		List<String> a = new ArrayList<>(List.of("-productsFile", file.toString(), "-installDir", dir.resolve("inst").toString()));
		a.addAll(Arrays.asList(args));
		access = new InstallerAccess(a.toArray(new String[0]));
		// Registered before the tree is built, because ServerSideUtils.sortHint reads product
		// properties through this static access.
		ServerSideUtils.setInstallerAccess(access);
		return model = new ComponentSelectTreeBuilder(access).buildTree();
	}

	private String script(String installProducts) throws IOException
	{
		// Writes a one-line script that lists the products to install and returns its path for
		// -readScript.
		return Files.writeString(dir.resolve("script.properties"), "InstallProducts=" + installProducts + "\n").toString();
	}

	/** The node of a product id, or the group with that text. */
	private ComponentSelectTreeNode node(String name)
	{
		// Walks depth first and returns the first match in that order, or null; checked and click
		// then fail with a NullPointerException.
		for (Enumeration e = ((CBTreeNode)model.getRoot()).depthFirstEnumeration(); e.hasMoreElements();)
		{
			ComponentSelectTreeNode n = (ComponentSelectTreeNode)e.nextElement();
			// && binds before ||, so a name matches a group's text only for nodes without a
			// canonical name.
			if (name.equals(n.getCanonName()) || n.getCanonName() == null && name.equals(n.getNodeString()))
				return n;
		}
		return null;
	}

	private boolean checked(String name)
	{
		return node(name).isChecked();
	}

	private void click(String... names)
	{
		// Clicks run in order, and each one sees the check state left by the previous click.
		for (String name : names)
			model.toggleNode(node(name));
	}

	/** The checked product ids, sorted. */
	private String selection()
	{
		List<String> ids = new ArrayList<>();
		for (Enumeration e = ((CBTreeNode)model.getRoot()).depthFirstEnumeration(); e.hasMoreElements();)
		{
			ComponentSelectTreeNode n = (ComponentSelectTreeNode)e.nextElement();
			if (n.getCanonName() != null && n.isChecked())
				ids.add(n.getCanonName().substring(0, n.getCanonName().indexOf('_')));
		}
		return ids.stream().sorted().collect(Collectors.joining(","));
	}

	private static String dump(CBTreeNode n, String indent)
	{
		String mark = n.isUnsupported() ? "U" : ! n.isEnabled() ? (n.isChecked() ? "R" : "I") : n.isPartial() ? "#" : n.isChecked() ? "X" : " ";
		StringBuilder s = new StringBuilder(indent + "[" + mark + "] " + n + "\n");
		for (Enumeration e = n.children(); e.hasMoreElements();)
			s.append(dump((CBTreeNode)e.nextElement(), indent + "  "));
		return s.toString();
	}

	@Test
	void buildsGroupsVersionsServicePacksAndAlwaysSelected() throws IOException
	{
		build("");
		// With no overrides, only Tools starts checked, which marks Extras and the root as
		// partial.
		assertEquals("[#] Products\n"
			+ "  [#] Extras\n    [ ] Addon\n    [ ] Agent\n    [ ] Plugin\n    [X] Tools\n"
			+ "  [ ] Runtimes 17.0\n    [ ] Java B\n"
			+ "  [ ] Runtimes 21.0\n    [ ] Java A\n"
			+ "  [ ] Servers\n    [ ] Core\n      [ ] Server Fix 7\n        [ ] Server\n      [ ] Server 11.0\n      [ ] Server 10.15\n"
			+ "    [ ] Portal\n      [ ] Old Portal\n      [ ] Portal\n", dump((CBTreeNode)model.getRoot(), ""));
		// Agent can't be picked by a click and starts unchecked.
		assertTrue(node("Agent_11.0.0.0.4").getNoDirectSelect() && node("Agent_11.0.0.0.4").isDefaultOff());
		click("Tools_11.0.0.0.1");
		assertTrue(checked("Tools_11.0.0.0.1"), "an always selected product stays checked");
	}

	@Test
	void clickOnAGroupWhoseOnlyCheckedProductsAreAlwaysSelectedChecksIt() throws IOException
	{
		// Moving the always-selected Tools under Servers/Core/Licensing makes Core partial before
		// any click.
		build("Tools_11.0.0.0.1.displayGroup=Servers/Core/Licensing");
		assertTrue(node("Core").isPartial() && node("Licensing").isChecked());
		click("Core");
		assertTrue(node("Core").isChecked() && ! node("Core").isPartial());
		assertTrue(checked("Srv_11.0.0.0.5") && checked("SrvFix_11.0.0.0.7") && checked("Tools_11.0.0.0.1"));
	}

	@Test
	void clickChecksWhatItRequiresAndUnchecksWhatRequiresIt() throws IOException
	{
		build("");
		// Checking the service pack checks what it requires down the chain: Srv, JvmA and Tools.
		click("SrvFix_11.0.0.0.7");
		assertEquals("JvmA,Srv,SrvFix,Tools", selection());
		assertTrue(node("Servers").isPartial() && node("Core").isChecked());
		// Unchecking Srv also unchecks SrvFix, which requires it, while JvmA stays.
		click("Srv_11.0.0.0.5");
		assertEquals("JvmA,Tools", selection());
		// A bare CBTreeModel on the same root checks Addon without picking a runtime for it.
		new CBTreeModel((CBTreeNode)model.getRoot()).toggleNode(node("Addon_11.0.0.0.2"));
		assertEquals("Addon,JvmA,Tools", selection(), "a model without the installer access asks for no runtime");
	}

	@Test
	void undoAndRedoRestoreTheCheckBoxes() throws IOException
	{
		build("");
		// The starting state is recorded first, so that undo has a state to return to.
		model.addUndoState(model.getCheckBoxState());
		HashSet before = model.getCheckBoxState();
		click("Portal_11.0.0.0.3");
		model.addUndoState(model.getCheckBoxState());
		assertTrue(model.isCheckBoxStateChanged(before));
		assertFalse(model.isRedoable());
		// undo only returns a state; setCheckBoxState is what applies it to the tree.
		model.setCheckBoxState(model.undo());
		assertEquals("Tools", selection());
		assertFalse(model.isCheckBoxStateChanged(before));
		model.setCheckBoxState(model.redo());
		assertEquals("JvmA,Portal,Tools", selection());
	}

	@Test
	void dependencyQueryListsUncheckedRequirementsInTreeOrder() throws IOException
	{
		build("");
		CBTreeNode sp = node("SrvFix_11.0.0.0.7");
		// Only unchecked requirements are listed, in tree order, so checking Srv, which also
		// checks JvmA, leaves only JvmB. Passing true as the third argument counts the checked
		// ones too, giving 3.
		assertEquals(List.of(node("JvmB_17.0.10.0.1"), node("JvmA_21.0.2.0.1"), node("Srv_11.0.0.0.5")), model.getTreeDependencyNodesSorted(sp, true, false));
		click("Srv_11.0.0.0.5");
		assertEquals(List.of(node("JvmB_17.0.10.0.1")), model.getTreeDependencyNodesSorted(sp, true, false));
		assertEquals(3, model.getTreeDependencyNodes(sp, true, true).size());
	}

	@Test
	void exclusionRefusesTheClickWithAMessage() throws IOException
	{
		build("");
		click("OldPortal_10.5.0.0.2");
		// The refusal message is printed to System.out, so it is captured and then restored in
		// finally, even when the click throws.
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		System.setOut(new PrintStream(shown, true));
		try
		{
			click("Portal_11.0.0.0.3");
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals("OldPortal,Tools", selection());
		assertTrue(shown.toString().contains("Portal cannot be selected together with Old Portal."), shown.toString());
	}

	@Test
	void oneVersionOfAProductIsChecked() throws IOException
	{
		build("");
		// Checking 10.15 unchecks 11.0, and the ids keep a single Srv.
		click("Srv_11.0.0.0.5", "Srv_10.15.0.0.9");
		assertEquals("JvmA,JvmB,Srv,Tools", selection());
		assertTrue(checked("Srv_10.15.0.0.9"), "the clicked version wins");
		build("");
		click("Core");
		assertTrue(checked("Srv_11.0.0.0.5") && ! checked("Srv_10.15.0.0.9"), "the first in sort order wins");
		assertTrue(node("Core").isChecked() && ! node("Core").isPartial(), "a group counts as checked with one of its versions");
	}

	@Test
	void groupDependencyChecksTheGreatestAndUnchecksWithTheLastTarget() throws IOException
	{
		build("");
		// The group dependency points at the greatest target, JvmA 21.0.
		assertEquals(node("JvmA_21.0.2.0.1"), node("Srv_11.0.0.0.5").getDependencyLink(-1).getTargetNode());
		click("JvmB_17.0.10.0.1", "Srv_11.0.0.0.5");
		assertEquals("JvmB,Srv,Tools", selection(), "a checked target satisfies the group");
		click("JvmA_21.0.2.0.1", "JvmB_17.0.10.0.1");
		assertEquals("JvmA,Srv,Tools", selection(), "another target of the group stays checked");
		click("JvmA_21.0.2.0.1");
		assertEquals("Tools", selection());
	}

	@Test
	void servicePackIsSyncedWithItsProductWhenUninstalling() throws IOException
	{
		// Both the product and its service pack are installed, and -uninstall lets clicks mark
		// them for removal.
		String local = "localProducts=Srv_11.0.0.0.5,SrvFix_11.0.0.0.7";
		build(local, "-uninstall");
		click("SrvFix_11.0.0.0.7");
		assertEquals("Srv,SrvFix", selection());
		click("Srv_11.0.0.0.5");
		assertEquals("", selection());
		build(local + ";SrvFix_11.0.0.0.7.spNoUpgrade=true", "-uninstall");
		click("SrvFix_11.0.0.0.7");
		assertEquals("SrvFix", selection(), "no sync link for spNoUpgrade");
		// An archive folder for Srv changes how the links work, as the last two asserts show.
		Files.createDirectories(dir.resolve("inst/install/archive/Srv"));
		build(local, "-uninstall");
		click("Srv_11.0.0.0.5");
		assertEquals("Srv,SrvFix", selection(), "an archived product keeps dependency links");
		click("SrvFix_11.0.0.0.7");
		assertEquals("", selection(), "the product stays with the service pack that needs it");
	}

	@Test
	void downgradeUpgradePlatformAndProgramFilesAreUnsupported() throws IOException
	{
		// With 10.15 installed, its node is disabled and unchecked (I), and 11.0 is shown as an
		// unsupported upgrade.
		build("localProducts=Srv_10.15.0.0.9");
		assertEquals("[I] Server", dump(node("Srv_10.15.0.0.9"), "").trim());
		assertEquals("[U] Server (upgrade not supported)", dump(node("Srv_11.0.0.0.5"), "").trim());
		click("Srv_11.0.0.0.5");
		assertFalse(checked("Srv_11.0.0.0.5"));
		build("localProducts=Srv_12.0.0.0.1;Srv_12.0.0.0.1.displayName=Server");
		assertEquals("(downgrade not supported)", node("Srv_11.0.0.0.5").getUnsupportedLabel());
		assertTrue(node("Srv_10.15.0.0.9").isUnsupported() && ! node("Srv_12.0.0.0.1").isEnabled());
		// Portal is limited to the two platforms other than the current one, so it becomes
		// unsupported here.
		List<String> others = new ArrayList<>(List.of("windows", "linux", "osx"));
		others.remove(ComponentSelectUnsupportedUtils.platform());
		build("Portal_11.0.0.0.3.supportedPlatforms=" + String.join(",", others) + ";Portal_11.0.0.0.3.unsupportedLabel=(elsewhere)");
		assertEquals("Portal (elsewhere)", node("Portal_11.0.0.0.3").toString());
		click("Addon_11.0.0.0.2");
		assertEquals("Addon,JvmA,Srv,Tools", selection(), "the one supported runtime is taken");
		// An install dir path with Program Files makes Portal unsupported but leaves Tools
		// supported.
		build("", "-installDir", dir.resolve("Program Files").toString());
		assertTrue(node("Portal_11.0.0.0.3").isUnsupported() && ! node("Tools_11.0.0.0.1").isUnsupported());
	}

	@Test
	void noDirectSelectionAndDefaultOff() throws IOException
	{
		build("");
		click("Agent_11.0.0.0.4");
		assertFalse(checked("Agent_11.0.0.0.4"));
		// -readScript makes the install silent, and a silent install may select Agent directly.
		build("", "-readScript", script("Tools_11.0.0.0.1"));
		click("Extras");
		assertEquals("Addon,Plugin,Tools", selection(), "a group click leaves a defaultOff product out");
		click("Agent_11.0.0.0.4");
		assertTrue(checked("Agent_11.0.0.0.4"), "a silent install selects it directly");
	}

	@Test
	void alternateRuntimesAndIncludeRegexp() throws IOException
	{
		build("");
		click("Plugin_11.0.0.0.1");
		assertEquals("JvmA,Plugin,Portal,Tools", selection(), "the only runtime is chosen");
		build("");
		click("Srv_11.0.0.0.5", "Plugin_11.0.0.0.1");
		assertEquals("JvmA,JvmB,Plugin,Portal,Srv,Tools", selection(), "includeRegexp adds JvmB while Srv is checked");
		// With alternateRegexp, Addon and Plugin can each pick a runtime from several, and
		// automatic dependencies choose the first in tree order.
		build("Plugin_11.0.0.0.1.alternateRegexp=Srv_11.*,Portal_11.*", "-readScript", script("Addon_11.0.0.0.2"), "-editScript", "-scriptAutoDependencies", "true");
		HashSet start = model.getCheckBoxState();
		click("Addon_11.0.0.0.2");
		assertEquals("Addon,JvmA,Srv,Tools", selection(), "the first runtime in tree order");
		// This restores the state from before the Addon click, so the runtime picked then is
		// unchecked again.
		model.setCheckBoxState(start);
		click("Plugin_11.0.0.0.1");
		assertEquals("JvmA,JvmB,Plugin,Srv,Tools", selection(), "a runtime unchecked by undo is chosen again");
	}

	@Test
	void productsOptionAndDockerImage() throws IOException
	{
		// -products names components, and the greatest version of each is checked.
		build("", "-products", "Portal");
		assertEquals("JvmA,Portal,Tools", selection());
		build("", "-products", "Srv");
		assertTrue(checked("Srv_11.0.0.0.5") && ! checked("Srv_10.15.0.0.9"), "the greatest version of the component");
		// A Docker image build keeps the runtime product and its requirement JvmB, and drops
		// Portal.
		build("Srv_11.0.0.0.5.types=DockerRuntimeType", "-createDockerImage", "-readScript", script("Srv_11.0.0.0.5"));
		assertNull(node("Portal_11.0.0.0.3"));
		assertNotNull(node("JvmB_17.0.10.0.1"));
		assertEquals("[Srv_11.0.0.0.5]", access.getInstallerProductProps().getDockerRuntimeProducts().toString());
	}

	/** Runs the launcher as a process; returns its exit code. */
	private int launch(String... args) throws Exception
	{
		// Uses the same Java and classpath as the test, headless, with the products file and
		// install dir of the last build.
		List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
			"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "com.wm.distman.install.Installer",
			"-productsFile", dir.resolve("products.properties").toString(), "-installDir", dir.resolve("inst").toString()));
		cmd.addAll(Arrays.asList(args));
		// Output is written to out.txt, and each launch overwrites it.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
		// stdin is closed so that the child process cannot wait for input.
		p.getOutputStream().close();
		return p.waitFor();
	}

	@Test
	void silentInstallEndsWhenItCannotChoose() throws Exception
	{
		build("");
		// Addon has more than one possible runtime and the silent install can't choose one, so it
		// exits with 1.
		assertEquals(1, launch("-readScript", script("Addon_11.0.0.0.2"), "-editScript"));
		assertTrue(Files.readString(dir.resolve("out.txt")).contains("can be installed on multiple runtimes"));
		assertEquals(1, launch("-readScript", script("Nothing_1.0"), "-createDockerImage", "-failFast"));
		assertTrue(Files.readString(dir.resolve("out.txt")).contains("Nothing"));
	}
}
