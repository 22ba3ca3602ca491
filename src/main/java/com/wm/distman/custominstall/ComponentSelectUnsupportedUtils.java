package com.wm.distman.custominstall;

import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;

import java.util.Arrays;

/**
 * Whether a product is supported on this platform: its supportedPlatforms property, a comma list
 * of windows, linux and osx (all when missing), against os.name.
 */
public class ComponentSelectUnsupportedUtils
{
	private IInstallerAccess installerAccess;

	public ComponentSelectUnsupportedUtils(IInstallerAccess installerAccess)
	{
		this.installerAccess = installerAccess;
	}

	//windows, osx or linux; the os name itself for any other
	static String platform()
	{
		// An empty default keeps startsWith working when os.name isn't set.
		String os = System.getProperty("os.name", "");
		if (os.startsWith("Windows"))
			return "windows";
		if (os.startsWith("Mac"))
			return "osx";
		// Any other OS name is returned as it stands, so it matches only if the list holds it
		// exactly.
		return os.startsWith("Linux") ? "linux" : os;
	}

	public boolean isPlatformSupported(String canonName)
	{
		String[] platforms = DistManUtils.scalarToArray(installerAccess.getInstallerProductProps().getProp(canonName, "supportedPlatforms"));
		// A null list means every platform is supported. The match is case-sensitive.
		return platforms == null || Arrays.asList(platforms).contains(platform());
	}

	public String getPlatformNotSupportedMessage(String canonName)
	{
		return DistManUtils.msg(installerAccess.getResourceBundle(), "ComponentSelectUnsupportedUtils.platformNotSupported",
			installerAccess.getInstallerProductProps().getPrettyName(canonName), System.getProperty("os.name"));
	}

	//the product's unsupportedLabel, null when it has none
	public String getPlatformNotSupportedLabel(String canonName)
	{
		// The raw property value, not from the resource bundle.
		return installerAccess.getInstallerProductProps().getProp(canonName, "unsupportedLabel");
	}
}
