/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;

/**
 * What the installer engine hands to its custom panels.
 */
public interface IInstallerAccess
{
	boolean isInstaller();

	boolean isInstalling();

	boolean isConsoleInstall();

	boolean isSilentInstall();

	boolean isInteractiveInstall();

	boolean isScriptInstall();

	boolean isEditScriptInstall();

	boolean isImageWriterInstall();

	boolean isImageReaderInstall();

	boolean isDockerCreateImage();

	boolean isFeatureEnabled(String feature);

	String getCommandLineSwitch(String name);

	CommandLineArgs getCommandLineArgs();

	SilentInstallManager getSilentInstallManager();

	InstallerProductProps getInstallerProductProps();

	int getEncryptionLevel();

	ResourceBundle getResourceBundle();

	ResourceBundle getResourceBundle(Locale locale);

	DMPanel getPanel();

	JButton getNextButton();

	ProgressUpdater getProgressUpdater();

	void registerError(InstallerError error);

	AdministratorPasswordSession getAdminPasswordSession();

	void setAdminPasswordSession(AdministratorPasswordSession session) throws IllegalAccessException;

	String getInstallDir();
}
