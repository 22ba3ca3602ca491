/*
 * Collects the administrator password and the change-at-first-login choice during product
 * selection, from the GUI, the console or a silent script, and hands the work to
 * AdministratorPasswordService. isInstallPanelEnabled creates the service, and installInit gives
 * it a model seeded from the script properties. The view is built once and shown.
 * installOkToContinue reads the view back, then validates, encrypts and stores the password before
 * the panel may advance.
 */
package com.zallador.installer.controller;

import com.zallador.installer.model.administratorpassword.AdministratorPasswordModel;
import com.zallador.installer.service.administratorpassword.AdministratorPasswordService;
import com.wm.distman.install.Cleanup;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.GenericInstallerWizardPanel;
import com.wm.distman.install.InstallerDialog;
import com.wm.distman.install.InstallerError;
import com.wm.distman.install.props.CustomPanel;
import com.wm.distman.install.props.PanelTypes;
import com.wm.distman.install.props.ScriptPropName;
import com.wm.distman.install.props.Stages;

@CustomPanel(name = "AdministratorPasswordWizardPanel", type = PanelTypes.WIZARD_PANEL, stage = Stages.PRODSELECT_STAGE,
	after = "com.zallador.installer.fixes.tree.FixTreePanel",
	rankBias="100",
	flags = "CoreInstallerType", resourceBundle = "com.wm.distman.custominstall.CustomInstallMessages")
public class AdministratorPasswordWizardPanel extends GenericInstallerWizardPanel {

	/**
	 * Created in isInstallPanelEnabled, while installInit, installSetupGUI, installExecute and
	 * installOkToContinue dereference it, so that check must run first.
	 */
	private AdministratorPasswordService service;
	private boolean isChangeAdminPasswordAtFirstLogin;
	private String adminPassword;
	
	@ScriptPropName(name="adminPassword")
	public String getSilentAdminPassword() {
		return adminPassword;
	}

	@ScriptPropName(name="adminPassword")
	public void setSilentAdminPassword(String adminPassword) {
		this.adminPassword = adminPassword;
	}

	@ScriptPropName(name="changeAdminPasswordAtFirstLogin")
	public String getSilentChangeAdminPasswordAtFirstLogin() {
		return isChangeAdminPasswordAtFirstLogin?"true":"false";
	}

	@ScriptPropName(name="changeAdminPasswordAtFirstLogin")
	public void setSilentChangeAdminPasswordAtFirstLogin(String changeAdminPasswordAtFirstLogin) {
		// Boolean.valueOf yields true only for "true" in any letter case, so null, "yes" or "1"
		// all give false.
		this.isChangeAdminPasswordAtFirstLogin = Boolean.valueOf(changeAdminPasswordAtFirstLogin);
	}

	@Override
	public boolean isInstallPanelEnabled() {
		if (service == null) {
			service = new AdministratorPasswordService(this.installerAccess);
		}
		return service.isEnableService();
	}

	@Override
	public boolean installInit() {
		// Passes the script values as the initial model, but the service keeps only the first
		// model it gets and may replace the password with a command-line value.
		return service.initializeModel(new AdministratorPasswordModel(adminPassword, isChangeAdminPasswordAtFirstLogin));
	}

	@Override
	public boolean installSetupGUI() {
		DebugLog.debug("APWP> installSetupGUI");
		service.initializeView();
		return true;
	}

	@Override
	public boolean installExecute() {
		// Calling initializeView again does nothing once the service has built its view.
		service.initializeView();
		service.interactWithView();
		return true;
	}
	
	@Override
	public boolean installOkToContinue() {
		service.updateModel();
		if (!service.isValidPasswordRequirements()) {
			return false;
		}
		// Persist password.
		// If it fails to persist exit installation.
		if (!service.saveModel()) {
			String errorMessage = DistManUtils.msg(installerAccess.getResourceBundle(), "AdministratorPasswordWizardPanel.savePasswordError");
			installerAccess.registerError(new InstallerError("Installer", 0, errorMessage));
			InstallerDialog.errorMessage(errorMessage);
			Cleanup.exit(50);
		}
		
		// Copies the validated password and flag back into the script property fields, so the
		// silent getters return what was entered; the service hands out a copy of its array.
		adminPassword = new String(service.getAdminPassword());
		isChangeAdminPasswordAtFirstLogin = service.isChangeAdminPasswordAtFirstLogin();
		
		return true;
	}

	@Override
	public boolean installOkToPrevious() {
		return true;
	}

	@Override
	public boolean isUninstallPanelEnabled() {
		return false;
	}

	@Override
	public boolean isConsoleEnabled() {
		return true;
	}

	@Override
	public boolean isSilentEnabled() {
		return true;
	}

	@Override
	public boolean isDockerModeEnabled() {
		return false;
	}
}
