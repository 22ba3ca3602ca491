/*
 * Shows a progress label at the end of installation while the administrator password scripts of
 * the chosen products run through AdministratorPasswordActionService. The installer first calls
 * isInstallPanelEnabled, which creates the shared service and asks it whether the step applies.
 * installSetupGUI then places a single label. installExecute binds the progress updater to that
 * label and runs the scripts between starting and stopping the ticker. The panel is never enabled
 * for uninstall.
 */
package com.zallador.installer.controller;

import com.zallador.installer.service.administratorpassword.AdministratorPasswordActionService;
import com.wm.distman.install.DMLabel;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.GenericInstallerProgressGroupPanel;
import com.wm.distman.install.ProgressUpdater;
import com.wm.distman.install.props.CustomPanel;
import com.wm.distman.install.props.PanelTypes;
import com.wm.distman.install.props.Stages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

@CustomPanel(name = "AdministratorPasswordProgressPanel", type = PanelTypes.PROGRESS_PANEL, stage = Stages.INSTALLEND_STAGE, before = "com.wm.distman.custominstall.ProductsStartupPanel", rankBias = "1",  flags = "CoreInstallerType", resourceBundle = "com.wm.distman.custominstall.CustomInstallMessages")
public class AdministratorPasswordProgressPanel extends GenericInstallerProgressGroupPanel {

	private DMLabel progressLabel;
	private ProgressUpdater progressUpdater;
	/**
	 * Created lazily in isInstallPanelEnabled and reused by installExecute, so installExecute
	 * relies on that check having run first.
	 */
	private AdministratorPasswordActionService service;
	
	@Override
	public boolean isConsoleEnabled() {
		return true;
	}

	@Override
	public boolean isSilentEnabled() {
		return true;
	}

	@Override
	public boolean isInstallPanelEnabled() {
		if (service == null) {
			service = new AdministratorPasswordActionService(this.installerAccess);
		}
		boolean isPanelEnabled = service.isEnableService();
		DebugLog.debug(15, "Is AdministratorPasswordProgressPanel enabled: " + isPanelEnabled);
		return isPanelEnabled;
	}

	@Override
	public boolean isUninstallPanelEnabled() {
		return false;
	}

	@Override
	public boolean installSetupGUI() {
		// progress bar
		final GridBagLayout gBL = new GridBagLayout();
		installerAccess.getPanel().setLayout(gBL);

		// create UI component(s)
		progressLabel = new DMLabel("");
		progressLabel.setRequestFocusEnabled(false);

		GridBagConstraints gBC = generateGBCForDefaultProgress();

		gBC = generateGBCForProgressLabelWithSpinnerButton();
		gBL.setConstraints(progressLabel, gBC);
		// The label is the only component, and installExecute later hands it to the progress
		// updater as its display.
		installerAccess.getPanel().add(progressLabel);

		return true;
	}

	@Override
	public boolean installExecute() {

		progressUpdater = installerAccess.getProgressUpdater();
		progressUpdater.setDisplayFooterBytes(false);
		progressUpdater.initUI(this.installerAccess, this.progressLabel);

		progressUpdater.setProgressText(DistManUtils.msg(installerAccess.getResourceBundle(), "AdministratorPasswordProgressPanel.progressText"), "", -1);
		progressUpdater.startProgressTicker(0, 20);

		// The scripts run within this call, and the ticker is stopped only after the call returns.
		service.executeProductScripts();

		progressUpdater.stopProgressTicker();

		return true;
	}

	@Override
	protected boolean installInit() {
		// Install Initial Work Units
		installWorkUnits = 1;
		return true;
	}

	@Override
	public int getInstallInitialWorkUnits() {
		return 1;
	}

	@Override
	public int getUninstallInitialWorkUnits() {
		return 1;
	}
}
