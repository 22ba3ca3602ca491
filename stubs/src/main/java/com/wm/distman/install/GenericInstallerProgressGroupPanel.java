/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * A panel that shows progress while it works; it counts its work units.
 */
public abstract class GenericInstallerProgressGroupPanel extends GenericInstallerWizardPanel
{
	protected int installWorkUnits;
	protected int uninstallWorkUnits;

	public int getInstallInitialWorkUnits()
	{
		return 0;
	}

	public int getUninstallInitialWorkUnits()
	{
		return 0;
	}

	protected GridBagConstraints generateGBCForDefaultProgress()
	{
		GridBagConstraints gBC = new GridBagConstraints();
		gBC.gridx = 0;
		gBC.gridy = 0;
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBC.fill = GridBagConstraints.HORIZONTAL;
		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.weightx = 1;
		gBC.insets = new Insets(6, 6, 6, 6);
		return gBC;
	}

	protected GridBagConstraints generateGBCForProgressLabelWithSpinnerButton()
	{
		GridBagConstraints gBC = generateGBCForDefaultProgress();
		gBC.gridy = 1;
		gBC.weighty = 1;
		return gBC;
	}
}
