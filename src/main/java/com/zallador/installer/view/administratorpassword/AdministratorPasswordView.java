/*
 * Base for the administrator password views, holding the installer access and password model that
 * subclasses read and write. init and interactWithView are empty, so a subclass overrides only the
 * steps it needs. retrieveMessage looks up page text in the installer's resource bundle under a
 * shared key prefix.
 */
package com.zallador.installer.view.administratorpassword;

import com.zallador.installer.model.administratorpassword.IAdministratorPasswordModel;
import com.zallador.installer.view.IView;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;

public abstract class AdministratorPasswordView implements IView {
	private static final String ADMINISTRATOR_PASSWORD_PREFIX_MESSAGE = "AdministratorPasswordWizardPanel.";
	private IAdministratorPasswordModel model;
	private IInstallerAccess installerAccess;

	public AdministratorPasswordView(IInstallerAccess installerAccess,
			IAdministratorPasswordModel model) {
		this.installerAccess = installerAccess;
		this.model = model;
	}

	public IAdministratorPasswordModel getModel() {
		return model;
	}

	public void setModel(IAdministratorPasswordModel model) {
		this.model = model;
	}

	public IInstallerAccess getInstallerAccess() {
		return installerAccess;
	}

	public void setInstallerAccess(IInstallerAccess installerAccess) {
		this.installerAccess = installerAccess;
	}

	@Override
	public void interactWithView() {
		// Do nothing
	}

	@Override
	public void init() {
		// Do nothing
	}

	/**
	 * The label is prefixed before lookup: "passwordRequirements" becomes
	 * "AdministratorPasswordWizardPanel.passwordRequirements".
	 */
	String retrieveMessage(String labelName) {
		return DistManUtils.msg(getInstallerAccess().getResourceBundle(),
				ADMINISTRATOR_PASSWORD_PREFIX_MESSAGE + labelName);
	}
}
