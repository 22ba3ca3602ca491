/*
 * Drives the administrator password panel: it builds the model and a console or GUI view, checks
 * the entered password, and stores it encrypted in the installer's session for later steps. The
 * wizard panel calls initializeModel, then initializeView and interactWithView, then updateModel,
 * isValidPasswordRequirements and saveModel. The model and view fields are set by the first two
 * calls and used by the later ones. In silent installs a missing or invalid password ends the
 * installer with code 30 or 40.
 */
package com.zallador.installer.service.administratorpassword;

import com.zallador.installer.exception.InvalidPasswordException;
import com.zallador.installer.model.IModel;
import com.zallador.installer.model.administratorpassword.IAdministratorPasswordModel;
import com.zallador.installer.security.AESGCMEncrypt;
import com.zallador.installer.security.exception.EncryptionException;
import com.zallador.installer.services.ProductInventoryFacade;
import com.zallador.installer.utils.AdministratorPasswordUtil;
import com.zallador.installer.utils.StringUtil;
import com.zallador.installer.view.IView;
import com.zallador.installer.view.administratorpassword.AdministratorPasswordConsoleView;
import com.zallador.installer.view.administratorpassword.AdministratorPasswordGUIView;
import com.wm.distman.install.AdministratorPasswordSession;
import com.wm.distman.install.Cleanup;
import com.wm.distman.install.CommandLineArgs;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallerDialog;
import com.wm.distman.install.InstallerError;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class AdministratorPasswordService {

	private IInstallerAccess installerAccess; 
	
	private IView view;
	
	private IAdministratorPasswordModel model;
	
	private CommandLineArgs cla;
	
	public AdministratorPasswordService(IInstallerAccess installerAccess) {
		this.installerAccess = installerAccess;
		this.cla = installerAccess.getCommandLineArgs();
	}
	
	
	/**
	 * Unlike the end-of-install check, this one does not require isInstalling and looks only at
	 * remote-enabled products with the admin password flag.
	 */
	public boolean isEnableService() {
		ProductInventoryFacade productInventoryFacade = new ProductInventoryFacade(installerAccess);
		
		return installerAccess.isInstaller()
				&& !installerAccess.isImageWriterInstall()
				&& !productInventoryFacade.getRemoteEnabledProductsWithAdminPasswordFlag().isEmpty()
				&& !installerAccess.isDockerCreateImage();
	}
	
	public boolean initializeModel(IModel model) {
		// Only the first model is kept, so a later call keeps the earlier input instead of the new
		// argument's values.
		if (this.model == null) {
			this.model = (IAdministratorPasswordModel)model;
		}

		String adminPasswordCli = cla.getAdminPassword();
		// A command-line password overrides the script value and is trimmed the same way as in the
		// model constructor.
		if (adminPasswordCli != null)
			this.model.setAdministratorPassword(adminPasswordCli.trim().toCharArray());
		
		// A silent, non-script install with no password from either the script or the command line
		// registers an error and exits with code 30.
		if (installerAccess.isSilentInstall() && StringUtil.isNullOrEmpty(this.model.getAdminPassword()) && !installerAccess.isScriptInstall()) {
	              String errorMessage = DistManUtils.msg(installerAccess.getResourceBundle(), "AdministratorPasswordWizardPanel.adminPasswordNotProvided");
	              installerAccess.registerError(new InstallerError("Installer", 0, errorMessage));
	              InstallerDialog.errorMessage(errorMessage);
	              Cleanup.exit(30);
		}
		
	   return true;
	}
	
	public IModel getModel() {
		return model;
	}
	
	public void initializeView() {

		// Builds the view once, and later calls return early, so the view keeps its input when the
		// panel is shown again.
		if (view != null) return;
		
	    if (this.installerAccess.isConsoleInstall()) {
	    	view = new AdministratorPasswordConsoleView(installerAccess, model);
	    } else {
	    	view = new AdministratorPasswordGUIView(installerAccess, model);
	    }
	    view.init();
	}
	
	public void interactWithView() {
		view.interactWithView();
	}
	
	public boolean isValidPassword() {
		try {
			AdministratorPasswordUtil.validatePassword(model.getAdminPassword().clone());
			return true;
		} catch (InvalidPasswordException e) {
			 InstallerDialog.warningMessage(e.getMessage());
	              // In a silent, non-script install an invalid password is fatal and exits with
	              // code 40; in other installs only the warning is shown and false is returned.
	              if (installerAccess.isSilentInstall() && !installerAccess.isScriptInstall()) {
	                    String errorMessage = DistManUtils.msg(installerAccess.getResourceBundle(), "AdministratorPasswordWizardPanel.adminPasswordNotProvided");
	                    installerAccess.registerError(new InstallerError("Installer", 0, errorMessage));
	                    Cleanup.exit(40);                	
	              }                
			return false;
		}		
	}
	
	public boolean isPasswordsMatch() {
		// check if passwords match
		if (!AdministratorPasswordUtil.isPasswordsMatch(model.getAdminPassword(), model.getConfirmAdminPassword())) {
			InstallerDialog.warningMessage(DistManUtils.msg(installerAccess.getResourceBundle(), "AdministratorPasswordWizardPanel.passwordsMustMatch"));
			return false;
		}
		return true;
	}
	
	public void updateModel() {
		view.updateModel();
	}
	
	public boolean saveModel() {
		try {
			String encryptedPassword = null;
			String encryptKey = null;
			try {
				AESGCMEncrypt encryptor = new AESGCMEncrypt();
				// The password is UTF-8 encoded before AES-GCM encryption. Only the ciphered data
				// is Base64 encoded, while getEncodedKey supplies the key text as it is.
				AESGCMEncrypt.DataWrapper data = encryptor.encryptDataWithPrefixIV(new String(model.getAdminPassword()).getBytes("UTF-8"));
				encryptedPassword = Base64.getEncoder().encodeToString(data.getCipheredData());
				encryptKey = data.getEncodedKey();
			} catch (NoSuchAlgorithmException | UnsupportedEncodingException | EncryptionException e) {
				DebugLog.debug(12, "Cannot encrypt password because: " + e);
			    return false;
			}
			// The session carries the ciphertext, the flag and the key, the three values that
			// AdministratorPasswordActionService reads back at the end of installation.
			installerAccess.setAdminPasswordSession(new AdministratorPasswordSession(encryptedPassword, model.isChangeAdminPasswordAtFirstLogin(), encryptKey));
			return true;
		} catch (IllegalAccessException e) {
			DebugLog.debug(12, "Cannot set administrator password session object into InstallerAccess." + e);
		}
		return false;		
	}
	
	public char[] getAdminPassword() {
		// Returns a copy so callers cannot change the model's array.
		return model.getAdminPassword().clone();
	}

	public boolean isChangeAdminPasswordAtFirstLogin() {
		return model.isChangeAdminPasswordAtFirstLogin();
	}

	public boolean isValidPasswordRequirements() {
		// Validate password passing copy of it.
		if (!isValidPassword()) return false;
		
		// The match check runs for interactive, script and edit-script installs. A plain silent
		// install, with isSilentInstall true and both script flags false, skips it and relies on
		// validation alone.
		if((!installerAccess.isSilentInstall() || installerAccess.isScriptInstall() || installerAccess.isEditScriptInstall())
				&& !isPasswordsMatch()){
			return false;
		}
		return true;
	}
}
