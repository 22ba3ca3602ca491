/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install;

import java.awt.Font;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComponent;

public class DistManUtils
{
	/** The bundle's text for key formatted with args; the key itself when the bundle lacks it. */
	public static String msg(ResourceBundle bundle, String key, Object... args)
	{
		String pattern;
		try
		{
			pattern = bundle.getString(key);
		}
		catch (MissingResourceException | NullPointerException e)
		{
			return key;
		}
		return MessageFormat.format(pattern, args);
	}

	/** Comma list, trimmed; null for null or empty. */
	public static String[] scalarToArray(String scalar)
	{
		if (scalar == null || scalar.trim().isEmpty())
			return null;
		String[] parts = scalar.split(",");
		for (int i = 0; i < parts.length; i++)
			parts[i] = parts[i].trim();
		return parts;
	}

	/** The vector's strings; null for an empty vector. */
	public static String[] vectorToArray(Vector vector)
	{
		if (vector == null || vector.isEmpty())
			return null;
		String[] array = new String[vector.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = (String)vector.get(i);
		return array;
	}

	/** Products whose id matches the whole regexp; null when none. */
	public static String[] productsMatch(String regexp, String[] products)
	{
		if (regexp == null || products == null)
			return null;
		List<String> matches = new ArrayList<String>();
		for (String product : products)
			if (product.matches(regexp))
				matches.add(product);
		return matches.isEmpty() ? null : matches.toArray(new String[0]);
	}

	/** True when the version matches the whole version regexp. */
	public static boolean versionMatch(String versionRegexp, String version)
	{
		return version != null && version.matches(versionRegexp);
	}

	/** Numeric comparison part by part; null sorts lowest. */
	public static int compareVersions(String v1, String v2)
	{
		if (v1 == null || v2 == null)
			return v1 == null ? (v2 == null ? 0 : -1) : 1;
		String[] p1 = extractVersionStrings(v1);
		String[] p2 = extractVersionStrings(v2);
		for (int i = 0; i < Math.max(p1.length, p2.length); i++)
		{
			long n1 = i < p1.length ? Long.parseLong(p1[i]) : 0;
			long n2 = i < p2.length ? Long.parseLong(p2[i]) : 0;
			if (n1 != n2)
				return n1 < n2 ? -1 : 1;
		}
		return 0;
	}

	/** The numeric parts of a version, padded with "0" to at least five. */
	public static String[] extractVersionStrings(String version)
	{
		List<String> parts = new ArrayList<String>();
		if (version != null)
			for (String part : version.split("[^0-9]+"))
				if (!part.isEmpty())
					parts.add(part);
		while (parts.size() < 5)
			parts.add("0");
		return parts.toArray(new String[0]);
	}

	public static void setDefaultFont(boolean bold, JComponent component)
	{
		Font font = component.getFont();
		if (font != null)
			component.setFont(font.deriveFont(bold ? Font.BOLD : Font.PLAIN));
	}
}
