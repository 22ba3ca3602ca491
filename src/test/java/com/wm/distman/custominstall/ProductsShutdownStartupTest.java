/*
 * Checks that each product's shutdown and startup commands run around the file copy in the right
 * order. Every command appends a line to trace.txt in the temp dir, so the result is the sequence
 * of lines. Each call to run builds a fresh InstallerAccess over the same temp dir. The products
 * file, the stored command file and the local-products record therefore carry over between runs in
 * one test, and a second run sees the first run's products as installed.
 */
package com.wm.distman.custominstall;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.wm.distman.install.Cleanup;
import com.wm.distman.install.GenericInstallerWizardPanel;
import com.wm.distman.install.InstallerAccess;
import com.wm.distman.install.InstallerError;
import com.wm.distman.install.InstallerProductProps;

/** Runs the shutdown panel, the file copy and the startup panel as the launcher does; the commands leave a trace. */
class ProductsShutdownStartupTest
{
	/**
	 * A new directory for each test, shared by all the runs inside that test.
	 */
	@TempDir
	Path dir;

	private InstallerAccess access(String... extra) throws IOException
	{
		Path products = dir.resolve("products.properties");
		// Written only once per test, so later calls that add switches such as -uninstall reuse
		// it. F_1.0's shutdown command exits with code 3 to produce a failing command.
		if (!Files.exists(products))
			Files.writeString(products, "remoteProducts=A_1.0,B_1.0,F_1.0\n"
				+ "A_1.0.shutdownCommand=echo stop A >> trace.txt\nA_1.0.startupCommand=echo start A >> trace.txt\n"
				+ "B_1.0.shutdownCommand=echo stop B >> trace.txt\nB_1.0.startupCommand=echo start B >> trace.txt\n"
				+ "F_1.0.shutdownCommand=exit 3\nF_1.0.startupCommand=echo start F >> trace.txt\n");
		// Console mode, so no window is needed. The extra switches go after the fixed ones.
		List<String> args = new ArrayList<>(List.of("-productsFile", products.toString(), "-installDir", dir.toString(), "-console"));
		args.addAll(Arrays.asList(extra));
		return new InstallerAccess(args.toArray(new String[0]));
	}

	private static boolean init(GenericInstallerWizardPanel panel, InstallerAccess a)
	{
		panel.setInstallerAccess(a);
		// A false answer means the panel stays out of the run; callers skip it or assert on that.
		return panel.init(a.isInstaller());
	}

	/** Shutdown panel, file copy (traced as "files", then the local products list), startup panel. */
	private List<String> run(String selected, String... extra) throws IOException
	{
		InstallerAccess a = access(extra);
		InstallerProductProps ipp = a.getInstallerProductProps();
		List<String> products = List.of(selected.split(","));
		ipp.setSelectedProducts(products);
		ProductsShutdownPanel shutdown = new ProductsShutdownPanel();
		// The shutdown panel executes only when init accepts it.
		if (init(shutdown, a))
			assertTrue(a.isInstaller() ? shutdown.installExecute() : shutdown.uninstallExecute());
		// Marks where the launcher copies files, so the trace shows which commands ran before and
		// which ran after. CREATE is needed because no command may have written the file yet.
		Files.writeString(dir.resolve("trace.txt"), "files\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		// Install adds the selected products to the local set and uninstall removes them. The set
		// goes both into the props and into the record file, so the next run's fresh access sees
		// the result.
		Set<String> local = ipp.getLocalProductsSet();
		if (a.isInstaller())
			local.addAll(products);
		else
			local.removeAll(products);
		ipp.setLocalProducts(local);
		Files.createDirectories(dir.resolve("install"));
		Files.writeString(dir.resolve(InstallerAccess.LOCAL_PRODUCTS_FILE), String.join(",", local));
		ProductsStartupPanel startup = new ProductsStartupPanel();
		assertTrue(init(startup, a));
		assertTrue(a.isInstaller() ? startup.installExecute() : startup.uninstallExecute());
		List<String> trace = Files.readAllLines(dir.resolve("trace.txt"));
		// Deleted so the next run's trace starts empty.
		Files.delete(dir.resolve("trace.txt"));
		return trace;
	}

	@Test
	void firstInstallStoresCommandsAndReinstallStopsBeforeCopyAndStartsAtEnd() throws IOException
	{
		// A is not installed before this run, so neither its stop nor its start line appears. Its
		// commands are still stored for later runs.
		assertEquals(List.of("files"), run("A_1.0"));
		String stored = Files.readString(dir.resolve("install/products/productCommands.properties"));
		assertTrue(stored.contains("A_1.0.shutdownCommand") && stored.contains("A_1.0.startupCommand"), stored);
		// Reinstalling A stops it before the copy and starts it after.
		assertEquals(List.of("stop A", "files", "start A"), run("A_1.0"));
	}

	@Test
	void uninstallStartsOnlyWhatIsStillInstalledAndDropsRemovedCommands() throws IOException
	{
		run("A_1.0,B_1.0");
		// Both installed products are stopped before the uninstall. Only B, still installed
		// afterwards, is started again.
		assertEquals(List.of("stop A", "stop B", "files", "start B"), run("A_1.0", "-uninstall"));
		String stored = Files.readString(dir.resolve("install/products/productCommands.properties"));
		assertFalse(stored.contains("A_1.0"), stored);
		assertTrue(stored.contains("B_1.0.startupCommand"), stored);
	}

	@Test
	void failingCommandIsRegisteredAndOthersStillRun() throws IOException
	{
		run("F_1.0,A_1.0");
		// Cleanup keeps one static error list for the whole JVM, so the test counts only what is
		// added after this size.
		int errors = Cleanup.getErrors().size();
		// Installing B stops and restarts the installed F and A, but B itself is new and gets
		// neither. F's stop line is missing because its command only exits with 3, yet A is still
		// stopped after that.
		assertEquals(List.of("stop A", "files", "start F", "start A"), run("B_1.0"));
		List<InstallerError> registered = Cleanup.getErrors();
		// Exactly one new error, the one for F.
		assertEquals(errors + 1, registered.size());
		assertTrue(registered.get(errors).getMessage().contains("exit code 3"), registered.get(errors).getMessage());
	}

	@Test
	void featureOffKeepsBothPanelsOut() throws IOException
	{
		run("A_1.0");
		// With the feature disabled, both panels decline init even though A is installed.
		InstallerAccess a = access("-disableFeature", "stopStartProducts");
		assertFalse(init(new ProductsShutdownPanel(), a));
		assertFalse(init(new ProductsStartupPanel(), a));
	}
}
