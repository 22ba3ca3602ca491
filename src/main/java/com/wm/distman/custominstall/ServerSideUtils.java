package com.wm.distman.custominstall;

import com.wm.distman.install.IInstallerAccess;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Helpers that read the product properties and the installer's modes for the tree and the panels.
 */
public class ServerSideUtils
{
	/** Handed over by the installer at start; sortHint reads the product properties through it. */
	private static IInstallerAccess installerAccess;

	public static void setInstallerAccess(IInstallerAccess access)
	{
		installerAccess = access;
	}

	/**
	 * The product's sortHint property; 5.0, as for groups, when it is missing or not a number.
	 */
	public static double sortHint(String canonName)
	{
		// Without the installer access or a name, the group default 5.0 applies and no property is
		// read.
		if (installerAccess == null || canonName == null)
			return 5.0;
		String hint = installerAccess.getInstallerProductProps().getProp(canonName, "sortHint");
		try
		{
			// Surrounding blanks are trimmed first, so " 3 " gives 3.0. Text that is not a number
			// falls back to 5.0.
			return hint == null ? 5.0 : Double.parseDouble(hint.trim());
		}
		catch (NumberFormatException e)
		{
			return 5.0;
		}
	}

	/** The version shown and compared for a product: its version property, else its id's version. */
	public static String overrideVersionString(String product)
	{
		return installerAccess.getInstallerProductProps().productVersionString(product, installerAccess.getEncryptionLevel());
	}

	public static boolean isImageWriterBehavior(IInstallerAccess access)
	{
		return access.isImageWriterInstall();
	}

	public static boolean isProgramFilesInstall(IInstallerAccess access)
	{
		String installDir = access.getInstallDir();
		// This is a plain substring test. An install dir containing WINDOWS_PROGRAM_FILES anywhere
		// in its path counts, and a null dir never does.
		return installDir != null && installDir.contains(InstallerServerGlobals.WINDOWS_PROGRAM_FILES);
	}

	/**
	 * The older dependProducts property, a comma list of node names, as requiresRegexp: one
	 * regexp per node that matches any version of it. Null when the product has no such property.
	 */
	public static String oldDependencyStyle(IInstallerAccess access, String canonName)
	{
		String dependProducts = access.getInstallerProductProps().getProp(canonName, "dependProducts");
		if (dependProducts == null || dependProducts.trim().isEmpty())
			return null;
		StringBuilder regexps = new StringBuilder();
		for (String node : dependProducts.split(","))
		{
			if (regexps.length() > 0)
				regexps.append(',');
			// Each node is trimmed and gets "_.*" so that any version matches. For example "A, B"
			// gives "A_.*,B_.*", and an empty entry as in "A,,B" gives a bare "_.*".
			regexps.append(node.trim()).append("_.*");
		}
		return regexps.toString();
	}

	public static void overInstallProblemLog(IInstallerAccess access, String product, boolean upgrade)
	{
		ServerLog.warning("product ", product, upgrade ? " cannot be upgraded" : " cannot be downgraded",
			" over the installed version in ", access.getInstallDir());
	}

	/** An icon from the images folder beside the messages; null when there is none. */
	public static ImageIcon fetchIcon(String name)
	{
		// The name is relative, so it resolves against this class's package. The images folder
		// must sit there on the class path.
		URL url = ServerSideUtils.class.getResource("images/" + name);
		return url == null ? null : new ImageIcon(url);
	}
}
