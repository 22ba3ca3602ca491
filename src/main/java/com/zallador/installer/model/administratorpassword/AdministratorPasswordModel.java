/*
 * Holds the administrator password, its confirmation and the change-at-first-login flag, with
 * passwords kept as char arrays. The service and the views it creates share one instance by
 * reference.
 */
package com.zallador.installer.model.administratorpassword;

import com.zallador.installer.model.IModel;
import com.zallador.installer.utils.StringUtil;

/**
 * Class holds user entered data.
 *
 */
public class AdministratorPasswordModel implements IAdministratorPasswordModel, IModel {

	private char[] administratorPassword;
	private char[] confirmAdministratorPassword;
	private boolean isChangeAdminPasswordAtFirstLogin;

	public AdministratorPasswordModel(String administratorPassword, boolean isChangeAdminPasswordAtFirstLogin) {
		// Trims the script or command value before converting it, and a null password stays null
		// rather than becoming an empty array.
		setAdministratorPassword(administratorPassword == null? null : administratorPassword.trim().toCharArray());
		setChangeAdminPasswordAtFirstLogin(isChangeAdminPasswordAtFirstLogin);
	}
	
	@Override
	public char[] getAdminPassword() {
		// Returns the stored array itself, not a copy, so changes made by a caller are seen by the
		// model.
		return this.administratorPassword;
	}

	@Override
	public void setAdministratorPassword(char[] administratorPassword) {
		this.administratorPassword = administratorPassword;
	}

	@Override
	public char[] getConfirmAdminPassword() {
		return this.confirmAdministratorPassword;
	}

	@Override
	public void setConfirmAdministratorPassword(char[] confirmAdministratorPassword) {
		this.confirmAdministratorPassword = confirmAdministratorPassword;
	}
	
	/**
	 * Sets the same field as setConfirmAdministratorPassword, so both names reach the
	 * confirmation.
	 */
	public void setConfirmAdminPassword(char[] confirmAdministratorPassword) {
		this.confirmAdministratorPassword = confirmAdministratorPassword;
	}

	@Override
	public void setChangeAdminPasswordAtFirstLogin(boolean isChangeAdminPasswordAtFirstLogin) {
		this.isChangeAdminPasswordAtFirstLogin = isChangeAdminPasswordAtFirstLogin;
	}

	@Override
	public boolean isChangeAdminPasswordAtFirstLogin() {
		return this.isChangeAdminPasswordAtFirstLogin;
	}

	public boolean isPasswordNullOrEmpty() {
		return StringUtil.isNullOrEmpty(administratorPassword);
	}
}
