/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install;

public class AdministratorPasswordSession
{
	private final String encryptedAdminPassword;
	private final boolean changeAdminPasswordAtFirstLogin;
	private final String encryptKey;

	public AdministratorPasswordSession(String encryptedAdminPassword, boolean changeAdminPasswordAtFirstLogin, String encryptKey)
	{
		this.encryptedAdminPassword = encryptedAdminPassword;
		this.changeAdminPasswordAtFirstLogin = changeAdminPasswordAtFirstLogin;
		this.encryptKey = encryptKey;
	}

	public String getEncryptedAdminPassword()
	{
		return encryptedAdminPassword;
	}

	public boolean isChangeAdminPasswordAtFirstLogin()
	{
		return changeAdminPasswordAtFirstLogin;
	}

	public String getEncryptKey()
	{
		return encryptKey;
	}
}
