/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install.props;

public class PanelTypes
{
	public static final String WIZARD_PANEL = "WizardPanel";
	public static final String PROGRESS_PANEL = "ProgressPanel";
	public static final String PROGRESSGROUP_PANEL = "ProgressGroupPanel";
}
