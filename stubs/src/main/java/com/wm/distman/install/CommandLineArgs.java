/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install;

public class CommandLineArgs
{
	private final IInstallerAccess access;

	public CommandLineArgs(IInstallerAccess access)
	{
		this.access = access;
	}

	public String getAdminPassword()
	{
		return access.getCommandLineSwitch("adminPassword");
	}

	/** Component names, comma separated. */
	public String getProducts()
	{
		return access.getCommandLineSwitch("products");
	}

	public boolean isFailFast()
	{
		return access.getCommandLineSwitch("failFast") != null;
	}
}
