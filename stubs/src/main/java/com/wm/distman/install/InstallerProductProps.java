/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The product data of the image and of the installation, read from one properties file (the
 * products file): remoteProducts, localProducts and &lt;id&gt;.&lt;prop&gt; entries.
 */
public class InstallerProductProps
{
	private final Properties props;
	private String[] remoteProducts;
	private String[] localProducts;
	private List<String> selectedProducts = new ArrayList<String>();
	private final Set<String> dockerRuntimeProducts = new LinkedHashSet<String>();

	public InstallerProductProps(Properties props)
	{
		this.props = props;
		remoteProducts = DistManUtils.scalarToArray(props.getProperty("remoteProducts"));
		localProducts = DistManUtils.scalarToArray(props.getProperty("localProducts"));
	}

	public static InstallerProductProps load(File productsFile) throws IOException
	{
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(productsFile))
		{
			props.load(in);
		}
		return new InstallerProductProps(props);
	}

	public String[] getRemoteProducts()
	{
		return remoteProducts;
	}

	public String[] getLocalProducts()
	{
		return localProducts;
	}

	public void setLocalProducts(Collection<String> products)
	{
		localProducts = products.isEmpty() ? null : products.toArray(new String[0]);
	}

	/** Drops the image's products: an uninstaller reads no image. */
	public void clearRemoteProducts()
	{
		remoteProducts = null;
	}

	public Set<String> getRemoteProductsSet()
	{
		return toSet(remoteProducts);
	}

	public Set<String> getLocalProductsSet()
	{
		return toSet(localProducts);
	}

	private static Set<String> toSet(String[] products)
	{
		return products == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(Arrays.asList(products));
	}

	/** The ids of the products checked in the product tree. */
	public List<String> getSelectedProducts()
	{
		return selectedProducts;
	}

	public void setSelectedProducts(List<String> products)
	{
		selectedProducts = new ArrayList<String>(products);
	}

	public void addDockerRuntimeProduct(String product)
	{
		dockerRuntimeProducts.add(product);
	}

	public Set<String> getDockerRuntimeProducts()
	{
		return dockerRuntimeProducts;
	}

	/** Everything before the last '_' of a canonical id. */
	public String getNodeName(String id)
	{
		if (id == null)
			return null;
		int index = id.lastIndexOf('_');
		return index < 0 ? id : id.substring(0, index);
	}

	public String getProp(String id, String prop)
	{
		return id == null ? null : props.getProperty(id + "." + prop);
	}

	public String getProductResBundString(String id, String key)
	{
		return getProp(id, key);
	}

	/** The version property if set, else the version in the id. */
	public String productVersionString(String id, int level)
	{
		String version = getProp(id, "version");
		return version != null ? version : idVersion(id);
	}

	private String idVersion(String id)
	{
		int index = id == null ? -1 : id.lastIndexOf('_');
		return index < 0 ? null : id.substring(index + 1);
	}

	public String[] supportedBuildModules(String id, int level)
	{
		return DistManUtils.scalarToArray(getProp(id, "buildModules"));
	}

	public String buildModuleVersion(String buildModule)
	{
		return idVersion(buildModule);
	}

	public boolean productIsOfType(String id, String type)
	{
		String[] types = DistManUtils.scalarToArray(getProp(id, "types"));
		return types != null && Arrays.asList(types).contains(type);
	}

	public boolean productIsHiddenType(String id)
	{
		return productIsOfType(id, "HiddenType");
	}

	public boolean productIsServicePackType(String id)
	{
		return productIsOfType(id, "ServicePackType");
	}

	public boolean productIsLanguagePackType(String id)
	{
		return productIsOfType(id, "LanguagePackType");
	}

	public String getProductDisplayName(String id)
	{
		return getProp(id, "displayName");
	}

	public String getProductDisplayNameUS(String id)
	{
		return getProductDisplayName(id);
	}

	/** The slash path of groups; "" when the product has none. */
	public String getProductDisplayGroup(String id)
	{
		String group = getProp(id, "displayGroup");
		return group != null ? group : "";
	}

	public String getProductDisplayGroupUS(String id)
	{
		return getProductDisplayGroup(id);
	}

	public String getProductDisplayDescript(String id)
	{
		return getProp(id, "description");
	}

	public String getPrettyName(String id)
	{
		String pretty = getProp(id, "prettyName");
		return pretty != null ? pretty : getProductDisplayName(id);
	}

	public String[] getTargetDependProducts(String[] products, String id)
	{
		return getTargetDependProducts(products, id, "requiresRegexp", "requiresVersionRegexp", -1);
	}

	public String[] getTargetDependProducts(String[] products, String id, String prop, String versionProp)
	{
		return getTargetDependProducts(products, id, prop, versionProp, -1);
	}

	/**
	 * The products whose id matches one of the regexps of prop (only entry index when index >= 0),
	 * with the version regexp at the same position checked; null when nothing matches.
	 */
	public String[] getTargetDependProducts(String[] products, String id, String prop, String versionProp, int index)
	{
		String[] regexps = DistManUtils.scalarToArray(getProp(id, prop));
		if (products == null || regexps == null)
			return null;
		String[] versions = DistManUtils.scalarToArray(getProp(id, versionProp));
		Set<String> matches = new LinkedHashSet<String>();
		for (int i = index >= 0 ? index : 0; i < regexps.length && (index < 0 || i == index); i++)
		{
			String[] found = DistManUtils.productsMatch(regexps[i], products);
			if (found == null)
				continue;
			for (String product : found)
				if (versions == null || i >= versions.length || DistManUtils.versionMatch(versions[i], productVersionString(product, 0)))
					matches.add(product);
		}
		return matches.isEmpty() ? null : matches.toArray(new String[0]);
	}

	/** Adds to result the closure of what id requires among all. */
	public void getTransitiveDependencies(String[] all, String id, Set<String> visited, Set<String> result)
	{
		if (!visited.add(id))
			return;
		String[] deps = getTargetDependProducts(all, id);
		if (deps == null)
			return;
		for (String dep : deps)
		{
			result.add(dep);
			getTransitiveDependencies(all, dep, visited, result);
		}
	}

	/** Node name to the newest remote id of that node. */
	public Map<String, String> getProductHash(boolean local, boolean remote, boolean hidden)
	{
		Map<String, String> hash = new HashMap<String, String>();
		if (remoteProducts == null)
			return hash;
		for (String id : remoteProducts)
		{
			String known = hash.get(getNodeName(id));
			if (known == null || DistManUtils.compareVersions(productVersionString(id, 0), productVersionString(known, 0)) > 0)
				hash.put(getNodeName(id), id);
		}
		return hash;
	}
}
