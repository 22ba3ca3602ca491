/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install;

import javax.swing.JLabel;

public class DMLabel extends JLabel
{
	public DMLabel(String text)
	{
		super(text);
	}
}
