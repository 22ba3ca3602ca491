package com.wm.distman.custominstall;

import com.wm.distman.install.IInstallerAccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The version texts of the product-selection tree: the version added to a group's name and the
 * part of a product's version shown beside versions of the same product.
 */
public class TreeBuilderUtils
{
	private IInstallerAccess installerAccess;

	public TreeBuilderUtils(IInstallerAccess installerAccess)
	{
		this.installerAccess = installerAccess;
	}

	//major.minor of the product when a version is to be added, else ""
	public String calculateGroupVersionString(String product, String groupKey, boolean addVersion)
	{
		if (! addVersion)
			return "";
		String version = installerAccess.getInstallerProductProps().productVersionString(product, installerAccess.getEncryptionLevel());
		// For example 11.0.0.0.5 gives 11.0. A version with only one part is kept whole.
		return version == null ? "" : prefix(version.split("\\."), 2);
	}

	/**
	 * Null without sibling versions; else the fewest leading parts of version, at least two, that
	 * tell it apart from the others (for example 11.0 beside 10.15, 11.0.0.0.5 beside 11.0.0.0.7).
	 */
	public String calculateComponentVersionString(String canonName, String version, String[] siblingVersions)
	{
		if (siblingVersions == null || version == null)
			return null;
		List<String> others = new ArrayList<String>(Arrays.asList(siblingVersions));
		// Only the first equal entry is removed. If version appears twice among the siblings, no
		// prefix can tell it apart, and the full version is returned.
		others.remove(version);
		String[] parts = version.split("\\.");
		// The full length is never tried here. A version of two parts or fewer skips the loop and
		// is returned whole.
		for (int n = 2; n < parts.length; n++)
		{
			boolean apart = true;
			for (String other : others)
				apart &= ! prefix(other.split("\\."), n).equals(prefix(parts, n));
			if (apart)
				return prefix(parts, n);
		}
		return version;
	}

	private static String prefix(String[] parts, int n)
	{
		// Arrays.copyOf pads with nulls beyond the end, so n is capped at the number of parts.
		return String.join(".", Arrays.copyOf(parts, Math.min(n, parts.length)));
	}
}
