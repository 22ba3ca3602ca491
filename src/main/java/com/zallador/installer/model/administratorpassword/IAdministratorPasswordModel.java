/*
 * Declares the accessors the password service uses on a model: the password and its confirmation
 * as char arrays, plus the change-at-first-login flag.
 */
package com.zallador.installer.model.administratorpassword;

import com.zallador.installer.model.IModel;

/**
 * Interface describes model methods for Administrator password panel.
 *
 */
public interface IAdministratorPasswordModel extends IModel {

	char[] getAdminPassword();
	
	void setAdministratorPassword(char[] administratorPassword);
	
	char[] getConfirmAdminPassword();
	
	void setConfirmAdministratorPassword(char[] confirmAdministratorPassword);
	
	void setChangeAdminPasswordAtFirstLogin(boolean isChangeAdminPasswordAtFirstLogin);
	
	boolean isChangeAdminPasswordAtFirstLogin();
	
}
