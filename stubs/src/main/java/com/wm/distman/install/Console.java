/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Console questions on standard input; an empty answer takes the default.
 */
public class Console
{
	private static BufferedReader in;
	/** The stream that in reads; a new System.in gets a new reader. */
	private static InputStream source;

	/** Prints the prompt and reads one line; the end of input ends the run with exit code 1. */
	public static synchronized String readLine(String prompt)
	{
		System.out.print(prompt);
		System.out.flush();
		try
		{
			if (in == null || source != System.in)
				in = new BufferedReader(new InputStreamReader(source = System.in));
			String line = in.readLine();
			if (line != null)
				return line;
		}
		catch (IOException e)
		{
		}
		System.out.println();
		System.out.println("No more input.");
		Cleanup.exit(1);
		return null;
	}

	public static String PasswordQuery(String title, String prompt, String defaultValue)
	{
		if (title != null)
			System.out.println(title);
		String answer = readLine(prompt + (defaultValue == null ? "" : " [****]") + ": ");
		if (answer.isEmpty())
			return defaultValue;
		return answer;
	}

	/** 1 for yes, 0 for no. */
	public static int YesNoQuery(String prompt, int defaultValue)
	{
		while (true)
		{
			String answer = readLine(prompt + (defaultValue == 1 ? " [Y/n]: " : " [y/N]: "));
			if (answer.trim().isEmpty())
				return defaultValue;
			answer = answer.trim().toLowerCase();
			if (answer.startsWith("y"))
				return 1;
			if (answer.startsWith("n"))
				return 0;
		}
	}
}
