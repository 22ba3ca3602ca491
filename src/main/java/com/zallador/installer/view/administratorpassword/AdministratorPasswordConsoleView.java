/*
 * Collects the administrator password through console prompts, starting from the password and
 * first-login flag read from the model in the constructor. interactWithView does nothing unless
 * the install is interactive. Otherwise it keeps prompting for the password and its confirmation
 * until validation and the match check both pass, then asks whether to change the password at
 * first login. updateModel copies the held strings and flag back into the model, so it only
 * carries user input once interactWithView has run.
 */
package com.zallador.installer.view.administratorpassword;

import com.zallador.installer.exception.InvalidPasswordException;
import com.zallador.installer.model.administratorpassword.IAdministratorPasswordModel;
import com.zallador.installer.utils.AdministratorPasswordUtil;
import com.wm.distman.install.Console;
import com.wm.distman.install.IInstallerAccess;

public class AdministratorPasswordConsoleView extends AdministratorPasswordView {

	private String adminPassword;
	private String confirmAdminPassword;
	private boolean isChangeAdminPasswordAtFirstLogin;

	public AdministratorPasswordConsoleView(IInstallerAccess installerAccess,
			IAdministratorPasswordModel model) {
		super(installerAccess, model);
		// The model's char array is turned into a String so it can be passed to the first password
		// prompt; the confirmation starts as null.
		adminPassword = model.getAdminPassword() == null ? null : new String(
				model.getAdminPassword());
		isChangeAdminPasswordAtFirstLogin = model
				.isChangeAdminPasswordAtFirstLogin();
	}

	@Override
	public void interactWithView() {
		if (this.getInstallerAccess().isInteractiveInstall()) {
			System.out.println("");
			System.out.println("");
			System.out.println(retrieveMessage("passwordRequirements"));
			System.out.println("");
			System.out.println("");

			boolean isValidPassword = false;
			int isChangePasswordResponse;

			// Any exception from validation, the match check or the prompts is printed and the
			// loop repeats, so the loop ends only after a pass with no exception.
			while (!isValidPassword) {
				adminPassword = Console.PasswordQuery(null,
						retrieveMessage("adminPasswordLabelConsole"),
						adminPassword);
				confirmAdminPassword = Console.PasswordQuery(null,
						retrieveMessage("confirmAdminPasswordLabelConsole"),
						confirmAdminPassword);
				try {
					// Validation checks the trimmed text, while the match check and updateModel
					// use the untrimmed string.
					AdministratorPasswordUtil
							.validatePassword(adminPassword == null ? null
									: adminPassword.trim().toCharArray());
					if (!AdministratorPasswordUtil.isPasswordsMatch(
							adminPassword, confirmAdminPassword)) {
						throw new InvalidPasswordException(
								retrieveMessage("passwordsMustMatch"));
					}

					System.out.println("");
					isChangePasswordResponse = Console
							.YesNoQuery(
									retrieveMessage("changePasswordConsoleMessage"),
									0);
					// Only a response of 1 sets the flag; any other value clears it.
					isChangeAdminPasswordAtFirstLogin = (isChangePasswordResponse == 1);

					isValidPassword = true;
				} catch (Exception e) {
					System.out.println("");
					System.out.println(e.getMessage());
					System.out.println("");
				}
			}
		}
	}

	@Override
	public void updateModel() {
		getModel().setAdministratorPassword(
				adminPassword != null ? adminPassword.toCharArray() : null);
		getModel()
				.setConfirmAdministratorPassword(
						confirmAdminPassword != null ? confirmAdminPassword
								.toCharArray() : null);
		getModel().setChangeAdminPasswordAtFirstLogin(
				isChangeAdminPasswordAtFirstLogin);
	}
}
