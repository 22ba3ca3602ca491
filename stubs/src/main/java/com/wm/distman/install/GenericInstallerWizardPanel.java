/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install;

/**
 * A custom panel with its lifecycle; the launcher calls these hooks and each answers true by
 * default, the panel being enabled in the GUI only.
 */
public abstract class GenericInstallerWizardPanel
{
	protected IInstallerAccess installerAccess;

	public void setInstallerAccess(IInstallerAccess installerAccess)
	{
		this.installerAccess = installerAccess;
	}

	public boolean isInstallPanelEnabled()
	{
		return true;
	}

	public boolean isUninstallPanelEnabled()
	{
		return true;
	}

	public boolean isConsoleEnabled()
	{
		return false;
	}

	public boolean isSilentEnabled()
	{
		return false;
	}

	public boolean isDockerModeEnabled()
	{
		return false;
	}

	protected boolean installInit()
	{
		return true;
	}

	public boolean installSetupGUI()
	{
		return true;
	}

	public boolean installExecute()
	{
		return true;
	}

	public boolean installOkToContinue()
	{
		return true;
	}

	public boolean installOkToPrevious()
	{
		return true;
	}

	protected boolean uninstallInit()
	{
		return true;
	}

	public boolean uninstallSetupGUI()
	{
		return true;
	}

	public boolean uninstallExecute()
	{
		return true;
	}

	public boolean uninstallOkToContinue()
	{
		return true;
	}

	public boolean uninstallOkToPrevious()
	{
		return true;
	}

	/** The launcher's way in to the protected init hooks. */
	public boolean init(boolean install)
	{
		return install ? installInit() : uninstallInit();
	}
}
