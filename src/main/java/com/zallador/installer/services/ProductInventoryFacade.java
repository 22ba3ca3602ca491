/*
 * Finds, through the installer's product properties, the products that need the administrator
 * password. The first query keeps each selected product that is both in the remote set and of the
 * admin-password type, and pairs its id with its script property. The second query starts from
 * that result and drops every id found in the local set. Both queries return sets ordered as the
 * selection lists them, with duplicate ids collapsed by the canonical-id equality of the product
 * class.
 */
package com.zallador.installer.services;

import com.zallador.installer.products.AdminPasswordProduct;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallerProductProps;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The products of the installer's inventory that need the administrator password.
 */
public class ProductInventoryFacade {

	private static final String ADMIN_PASSWORD_TYPE = "AdminPasswordType";
	private static final String ADMIN_PASSWORD_SCRIPT = "adminPasswordScript";

	private IInstallerAccess installerAccess;

	public ProductInventoryFacade(IInstallerAccess installerAccess) {
		this.installerAccess = installerAccess;
	}

	/**
	 * The selected remote products of type AdminPasswordType.
	 */
	public Set<AdminPasswordProduct> getRemoteEnabledProductsWithAdminPasswordFlag() {
		InstallerProductProps productProps = installerAccess.getInstallerProductProps();
		Set<String> remoteProducts = productProps.getRemoteProductsSet();
		Set<AdminPasswordProduct> products = new LinkedHashSet<AdminPasswordProduct>();
		for (String product : productProps.getSelectedProducts()) {
			// Both tests must pass, so a product of the right type that is not in the remote set
			// is left out.
			if (remoteProducts.contains(product) && productProps.productIsOfType(product, ADMIN_PASSWORD_TYPE)) {
				products.add(new AdminPasswordProduct(product, productProps.getProp(product, ADMIN_PASSWORD_SCRIPT)));
			}
		}
		return products;
	}

	/**
	 * Of the selected remote products of type AdminPasswordType, those not installed yet.
	 */
	public Set<AdminPasswordProduct> getInstallerRemoteEnabledProductsWithAdminPasswordFlag() {
		Set<String> localProducts = installerAccess.getInstallerProductProps().getLocalProductsSet();
		Set<AdminPasswordProduct> products = getRemoteEnabledProductsWithAdminPasswordFlag();
		// Removal is done on the new LinkedHashSet built by the first query, so the installer's
		// own sets stay untouched.
		products.removeIf(product -> localProducts.contains(product.getCanonicalId()));
		return products;
	}
}
