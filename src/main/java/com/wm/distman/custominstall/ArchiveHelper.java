package com.wm.distman.custominstall;

import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallerProductProps;

import java.io.File;
import java.util.Hashtable;

/**
 * What the installation keeps for service packs: the products archived under
 * install/archive/&lt;node&gt; and the service packs that are never upgraded (spNoUpgrade).
 */
public class ArchiveHelper
{
	private IInstallerAccess installerAccess;

	public ArchiveHelper(IInstallerAccess installerAccess)
	{
		this.installerAccess = installerAccess;
	}

	//node name to node name, for each folder under install/archive of the install dir
	public Hashtable archivedComps()
	{
		Hashtable<String, String> comps = new Hashtable<String, String>();
		// listFiles gives null when install/archive is missing or can't be read, and the table
		// then stays empty. Only directories count; plain files there are skipped.
		File[] dirs = new File(installerAccess.getInstallDir(), "install" + File.separator + "archive").listFiles(File::isDirectory);
		if (dirs != null)
		{
			for (File dir : dirs)
				comps.put(dir.getName(), dir.getName());
		}
		return comps;
	}

	//canonical id to canonical id, for each service pack with spNoUpgrade=true
	public Hashtable servicePackNoUpgradeComps()
	{
		Hashtable<String, String> comps = new Hashtable<String, String>();
		InstallerProductProps ipp = installerAccess.getInstallerProductProps();
		// Local and remote products are both searched. Key and value are the same, so a product in
		// both lists is kept once.
		for (String[] products : new String[][] { ipp.getLocalProducts(), ipp.getRemoteProducts() })
		{
			for (int i = 0; products != null && i < products.length; i++)
			{
				// A missing spNoUpgrade (null) counts as false; only the exact lowercase text
				// "true" counts.
				if (ipp.productIsServicePackType(products[i]) && "true".equals(ipp.getProp(products[i], "spNoUpgrade")))
					comps.put(products[i], products[i]);
			}
		}
		return comps;
	}
}
