package com.wm.distman.custominstall;

import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;

/**
 * A node of the product-selection tree: a product (canonical name and version) or a group (no
 * canonical name), with the texts the tree shows for it.
 */
public class ComponentSelectTreeNode extends CBTreeNode
{
	private IInstallerAccess installerAccess;
	private String canonName;
	private String nodeString;
	private String keyString;
	private String versionString;
	/**
	 * An empty string means no version part is shown.
	 */
	private String simpleVersionString = "";
	/**
	 * Lower hints sort first.
	 */
	private double sortHint = 5.0;
	private String unsupportedText;
	private String unsupportedLabel;
	private String descriptionText;
	private boolean partiallyConfigured;
	/**
	 * Only stored here.
	 */
	private int numUncheckLinks;

	public ComponentSelectTreeNode(IInstallerAccess installerAccess, String canonName, String displayText, String versionString)
	{
		// The user object is the first display text; setNodeString doesn't change it.
		super(displayText);
		this.installerAccess = installerAccess;
		this.canonName = canonName;
		this.nodeString = displayText;
		this.versionString = versionString;
	}

	public String getCanonName() { return canonName; }
	public String getVersionString() { return versionString; }
	public String getNodeString() { return nodeString; }
	public void setNodeString(String nodeString) { this.nodeString = nodeString; }
	//the US text that groups are matched by; null for products
	public String getKeyString() { return keyString; }
	public void setKeyString(String keyString) { this.keyString = keyString; }
	//the part of the version shown, "" when siblings don't need it
	public String getSimpleVersionString() { return simpleVersionString; }
	public void setSimpleVersionString(String simpleVersionString) { this.simpleVersionString = simpleVersionString; }
	public double getSortHint() { return sortHint; }
	public void setSortHint(double sortHint) { this.sortHint = sortHint; }
	public String getUnsupportedText() { return unsupportedText; }
	public void setUnsupportedText(String unsupportedText) { this.unsupportedText = unsupportedText; }
	public String getUnsupportedLabel() { return unsupportedLabel; }
	public void setUnsupportedLabel(String unsupportedLabel) { this.unsupportedLabel = unsupportedLabel; }
	public String getDescriptionText() { return descriptionText; }
	public void setDescriptionText(String descriptionText) { this.descriptionText = descriptionText; }
	public boolean isPartiallyConfigured() { return partiallyConfigured; }
	public void setPartiallyConfigured(boolean partiallyConfigured) { this.partiallyConfigured = partiallyConfigured; }
	public int getNumUncheckLinks() { return numUncheckLinks; }
	public void setNumUncheckLinks(int numUncheckLinks) { this.numUncheckLinks = numUncheckLinks; }

	//node string, its simple version and, when unsupported, the unsupported label
	public String toString()
	{
		String s = nodeString;
		// Both null and "" mean the version is left out of the text.
		if (simpleVersionString != null && ! simpleVersionString.equals(""))
			s = DistManUtils.msg(installerAccess.getResourceBundle(), "ComponentSelectTreeNode.compVerString", s, simpleVersionString);
		// The label is added only for an unsupported node that has one, after a space.
		if (isUnsupported() && unsupportedLabel != null)
			s = s + " " + unsupportedLabel;
		return s;
	}

	//a product installed already is marked as such when installing
	public String getDisplayString()
	{
		// The suffix is fixed English, not taken from the resource bundle, and is added only while
		// installing a product already in the local set.
		if (canonName != null && installerAccess.isInstalling() && installerAccess.getInstallerProductProps().getLocalProductsSet().contains(canonName))
			return toString() + " (Installed)";
		return toString();
	}
}
