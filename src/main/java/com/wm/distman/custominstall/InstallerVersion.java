/*
 * Holds the installer's version string, which starts with a fixed value and can be replaced
 * through the setter.
 */
package com.wm.distman.custominstall;

public class InstallerVersion
{
	protected String installerVersion = "Version 11.0.0.0.373 081823";

	public InstallerVersion()
	{
	}

	public String getInstallerVersion()
	{
		return installerVersion;
	}

	public void setInstallerVersion(
		String newVal)
	{
		installerVersion = newVal;
	}

}
