/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install;

import java.awt.GraphicsEnvironment;
import java.util.Hashtable;

import javax.swing.JOptionPane;

/**
 * Messages to the user: a JOptionPane in the GUI, printed lines in the console and in a silent
 * install.
 */
public class InstallerDialog
{
	private static boolean gui;

	public static void setGui(boolean on)
	{
		gui = on;
	}

	private static boolean showWindow()
	{
		return gui && !GraphicsEnvironment.isHeadless();
	}

	private static void show(String title, String text, int type)
	{
		if (showWindow())
			JOptionPane.showMessageDialog(null, text, title, type);
		else
			System.out.println(title.toUpperCase() + ": " + text);
	}

	public static void errorMessage(String text)
	{
		show("Error", text, JOptionPane.ERROR_MESSAGE);
	}

	public static void warningMessage(String text)
	{
		show("Warning", text, JOptionPane.WARNING_MESSAGE);
	}

	public static void informationMessage(String text)
	{
		show("Information", text, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Offers the comma list under "options"; returns the chosen index, -1 for cancel.
	 */
	public static int okCancelQuestion(String text, Hashtable<String, Object> props)
	{
		String[] options = DistManUtils.scalarToArray((String)props.get("options"));
		if (options == null)
			return -1;
		if (showWindow())
		{
			Object choice = JOptionPane.showInputDialog(null, text, "Question", JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			return choice == null ? -1 : java.util.Arrays.asList(options).indexOf(choice);
		}
		System.out.println(text);
		for (int i = 0; i < options.length; i++)
			System.out.println("  " + (i + 1) + ". " + options[i]);
		String answer = Console.readLine("Choose a number (empty to cancel): ");
		try
		{
			int index = Integer.parseInt(answer.trim()) - 1;
			return index >= 0 && index < options.length ? index : -1;
		}
		catch (RuntimeException e)
		{
			return -1;
		}
	}
}
