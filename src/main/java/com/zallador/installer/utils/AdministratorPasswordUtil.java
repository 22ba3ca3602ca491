package com.zallador.installer.utils;

import com.zallador.installer.exception.InvalidPasswordException;
import com.zallador.installer.products.AdminPasswordProduct;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallerError;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.CharBuffer;
import java.util.Arrays;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.IntPredicate;

/**
 * The administrator password rules and the product scripts that set the password.
 */
public class AdministratorPasswordUtil {

	private static final String BUNDLE = "com.wm.distman.custominstall.CustomInstallMessages";
	private static final String PREFIX = "AdministratorPasswordWizardPanel.";
	private static final int MIN_PASSWORD_LENGTH = 8;

	/**
	 * Checks the rules that the passwordRequirements message states: at least 8 characters, with
	 * an upper-case letter, a lower-case letter and a digit. The message names the first rule
	 * broken.
	 */
	public static void validatePassword(char[] password) throws InvalidPasswordException {
		// The bundle is loaded before any check, so a missing bundle fails even a valid password.
		ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE);
		String broken = null;
		// The order of the checks decides which single message is shown. Null and empty both give
		// passwordEmpty.
		if (StringUtil.isNullOrEmpty(password)) {
			broken = "passwordEmpty";
		} else if (password.length < MIN_PASSWORD_LENGTH) {
			broken = "passwordTooShort";
		} else if (!contains(password, Character::isUpperCase)) {
			broken = "passwordNoUpperCase";
		} else if (!contains(password, Character::isLowerCase)) {
			broken = "passwordNoLowerCase";
		} else if (!contains(password, Character::isDigit)) {
			broken = "passwordNoDigit";
		}
		if (broken != null) {
			// Every message receives the minimum length as its argument, whether it uses it or
			// not.
			throw new InvalidPasswordException(DistManUtils.msg(bundle, PREFIX + broken, MIN_PASSWORD_LENGTH));
		}
	}

	private static boolean contains(char[] password, IntPredicate test) {
		// Tests the UTF-16 chars in place without building a String. Characters outside the BMP
		// appear as surrogates and match none of the tests.
		return CharBuffer.wrap(password).chars().anyMatch(test);
	}

	public static boolean isPasswordsMatch(char[] password, char[] confirmPassword) {
		// Two nulls match; null and an empty array do not.
		return Arrays.equals(password, confirmPassword);
	}

	public static boolean isPasswordsMatch(String password, String confirmPassword) {
		return Objects.equals(password, confirmPassword);
	}

	/**
	 * Runs the adminPasswordScript of each product in the install dir, with the arguments
	 * encryptedPassword, encryptKey and "true" or "false" for changing the password at first
	 * login, in that order, and waits for it. A script that cannot be run or exits non-zero
	 * registers an installer error; the other scripts still run.
	 */
	public static void executeScripts(Set<AdminPasswordProduct> products, String encryptedPassword,
			boolean isChangeAdminPasswordAtFirstLogin, String encryptKey, IInstallerAccess installerAccess) {
		ResourceBundle bundle = installerAccess.getResourceBundle();
		File installDir = new File(installerAccess.getInstallDir());
		for (AdminPasswordProduct product : products) {
			if (product.getScript() == null) {
				DebugLog.debug(15, "No adminPasswordScript for " + product.getCanonicalId());
				continue;
			}
			String script = new File(installDir, product.getScript()).getAbsolutePath();
			DebugLog.debug(15, "Running administrator password script " + script);
			try {
				// The arguments are separate entries, not shell text, so spaces or quotes need no
				// escaping. Their order is the contract with the scripts.
				Process process = new ProcessBuilder(script, encryptedPassword, encryptKey,
						String.valueOf(isChangeAdminPasswordAtFirstLogin))
						.directory(installDir).redirectErrorStream(true).start();
				// stderr is merged into stdout, and the output is drained before waitFor. This way
				// a script filling its pipe cannot block forever.
				try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
					for (String line; (line = output.readLine()) != null;) {
						DebugLog.debug(15, line);
					}
				}
				int exitCode = process.waitFor();
				if (exitCode != 0) {
					installerAccess.registerError(new InstallerError("Installer", 0, DistManUtils.msg(bundle,
							"AdministratorPasswordProgressPanel.scriptFailed", product.getCanonicalId(), script, exitCode)));
				}
			} catch (IOException | InterruptedException e) {
				DebugLog.debug(15, "Cannot run " + script + ": " + e);
				installerAccess.registerError(new InstallerError("Installer", 0, DistManUtils.msg(bundle,
						"AdministratorPasswordProgressPanel.scriptNotRun", product.getCanonicalId(), script, e.getMessage())));
			}
		}
	}
}
