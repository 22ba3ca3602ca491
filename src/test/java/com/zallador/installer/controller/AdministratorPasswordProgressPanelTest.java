/*
 * Checks that the administrator-password progress panel runs the script of each selected product
 * that is of AdminPasswordType and not yet installed. Each script gets the session's values as
 * arguments. The panel registers one error for a script that fails and one for a script that
 * cannot be run.
 */
package com.zallador.installer.controller;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.distman.install.AdministratorPasswordSession;
import com.wm.distman.install.Cleanup;
import com.wm.distman.install.InstallerAccess;
import com.wm.distman.install.InstallerError;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdministratorPasswordProgressPanelTest {

	@TempDir
	Path dir;

	@Test
	void runsScriptsOfNewSelectedProductsAndRegistersFailures() throws Exception {
		Path inst = Files.createDirectories(dir.resolve("inst/bin"));
		Files.writeString(inst.resolve("rec.sh"), "#!/bin/sh\necho \"$@\" >> rec.txt\n");
		Files.writeString(inst.resolve("fail.sh"), "#!/bin/sh\nexit 3\n");
		// The scripts are run directly, so they need execute permission.
		inst.resolve("rec.sh").toFile().setExecutable(true);
		inst.resolve("fail.sh").toFile().setExecutable(true);
		// A runs; B fails; C is installed already, D is not of the type, E's script is missing.
		Files.writeString(dir.resolve("products"), String.join("\n", "remoteProducts=A_1,B_1,C_1,D_1,E_1", "localProducts=C_1",
				"A_1.types=AdminPasswordType", "A_1.adminPasswordScript=bin/rec.sh",
				"B_1.types=AdminPasswordType", "B_1.adminPasswordScript=bin/fail.sh",
				"C_1.types=AdminPasswordType", "C_1.adminPasswordScript=bin/rec.sh", "D_1.adminPasswordScript=bin/rec.sh",
				"E_1.types=AdminPasswordType", "E_1.adminPasswordScript=bin/missing.sh"));
		// The install dir is inst's parent, so the relative script paths bin/... resolve under it.
		InstallerAccess access = new InstallerAccess(new String[] {"-productsFile", dir.resolve("products").toString(),
				"-installDir", inst.getParent().toString()});
		access.getInstallerProductProps().setSelectedProducts(List.of("A_1", "B_1", "C_1", "D_1", "E_1"));
		access.setAdminPasswordSession(new AdministratorPasswordSession("cipher", true, "key"));
		// Errors are kept in a static list for the whole JVM, so only those added after this count
		// are checked.
		int errors = Cleanup.getErrors().size();

		AdministratorPasswordProgressPanel panel = new AdministratorPasswordProgressPanel();
		panel.setInstallerAccess(access);
		assertTrue(panel.isInstallPanelEnabled());
		panel.init(true);
		panel.installSetupGUI();
		assertTrue(panel.installExecute());

		// A single line proves that only A's script ran; C and D, which point to the same script,
		// were skipped. The arguments are the encrypted password, the key and the first-login
		// flag.
		assertEquals("cipher key true\n", Files.readString(inst.getParent().resolve("rec.txt")));
		String registered = Cleanup.getErrors().stream().skip(errors).map(InstallerError::getMessage).collect(Collectors.joining("|"));
		// Messages are joined with "|", so the pattern requires B's error with exit code 3 first
		// and then E's could-not-be-run error.
		assertTrue(registered.matches("[^|]*B_1[^|]*exit code 3\\.\\|[^|]*E_1[^|]*could not be run.*"), registered);
	}
}
