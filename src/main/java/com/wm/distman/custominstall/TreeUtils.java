package com.wm.distman.custominstall;

import com.wm.distman.install.DistManUtils;

import java.util.HashMap;

/**
 * Parsing of tree properties.
 */
public class TreeUtils
{
	/**
	 * The includeRegexp property, cond:dep1,dep2;cond2:dep3 (regexps), as condition to
	 * dependencies.
	 */
	public static HashMap<String, String[]> parseIncludeRegexp(String value)
	{
		HashMap<String, String[]> map = new HashMap<String, String[]>();
		for (String entry : value.split(";"))
		{
			int colon = entry.indexOf(':');
			// An entry without a colon is skipped. The condition is trimmed, and a repeated
			// condition keeps its last dependencies.
			String[] deps = colon < 0 ? null : DistManUtils.scalarToArray(entry.substring(colon + 1));
			if (deps != null)
				map.put(entry.substring(0, colon).trim(), deps);
		}
		return map;
	}
}
