/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Progress text: on the bound label in the GUI, printed in the console.
 */
public class ProgressUpdater
{
	private IInstallerAccess access;
	private JLabel label;
	/** The byte counts under the progress are not shown here in any case. */
	public void setDisplayFooterBytes(boolean display)
	{
	}

	public void initUI(IInstallerAccess access, JLabel label)
	{
		this.access = access;
		this.label = label;
	}

	public void setProgressText(String text, String detail, int percent)
	{
		String line = (detail == null || detail.isEmpty()) ? text : text + " " + detail;
		if (access != null && access.isConsoleInstall())
			System.out.println(line);
		else if (label != null)
			SwingUtilities.invokeLater(() -> label.setText(line));
		else
			DebugLog.println("progress: " + line);
	}

	/** The ticker animates the engine's progress bar; the text alone is shown here. */
	public void startProgressTicker(int start, int end)
	{
	}

	public void stopProgressTicker()
	{
	}
}
