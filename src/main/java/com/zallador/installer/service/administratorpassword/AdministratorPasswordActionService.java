/*
 * Decides whether the end-of-install password step applies, and runs the admin password scripts of
 * the qualifying products. It uses the encrypted password, key and flag kept in the installer's
 * session.
 */
package com.zallador.installer.service.administratorpassword;

import com.zallador.installer.products.AdminPasswordProduct;
import com.zallador.installer.services.ProductInventoryFacade;
import com.zallador.installer.utils.AdministratorPasswordUtil;
import com.wm.distman.install.AdministratorPasswordSession;
import com.wm.distman.install.IInstallerAccess;

import java.util.Set;

public class AdministratorPasswordActionService {

	private IInstallerAccess installerAccess;
	
    private ProductInventoryFacade productInventoryFacade;

	public AdministratorPasswordActionService(IInstallerAccess installerAccess) {
		this.installerAccess = installerAccess;
		this.productInventoryFacade = new ProductInventoryFacade(installerAccess);
	}
	
	public boolean isEnableService() {
        // Enabled only for a real install that is running, not writing an image and not creating a
        // Docker image. It also needs one of two product sets to be non-empty:
        // installer-remote-enabled products with the admin password flag, or remote-enabled ones
        // when the environment variable spmMode is exactly "true".
        return installerAccess.isInstaller()
				&& installerAccess.isInstalling()
				&& !installerAccess.isImageWriterInstall()
				&& (!productInventoryFacade.getInstallerRemoteEnabledProductsWithAdminPasswordFlag().isEmpty() 
					|| (!productInventoryFacade.getRemoteEnabledProductsWithAdminPasswordFlag().isEmpty() 
						&& "true".equals(System.getenv("spmMode"))))
				&& !installerAccess.isDockerCreateImage();
	}

	public void executeProductScripts() {
		Set<AdminPasswordProduct> installerAdminPasswordProducts;
		// An image reader install draws from the remote-enabled products and any other install
		// from the installer-remote-enabled ones, the same two sets that isEnableService checks.
		if (installerAccess.isImageReaderInstall()) {
			installerAdminPasswordProducts = productInventoryFacade.getRemoteEnabledProductsWithAdminPasswordFlag();
		} else {
			installerAdminPasswordProducts = productInventoryFacade.getInstallerRemoteEnabledProductsWithAdminPasswordFlag();
		}
		
		AdministratorPasswordSession administratorPasswordSession = installerAccess.getAdminPasswordSession();
		String encryptedAdminPassword = administratorPasswordSession.getEncryptedAdminPassword();
		boolean isChangeAdminPasswordAtFirstLogin = administratorPasswordSession.isChangeAdminPasswordAtFirstLogin();
		String encryptKey = administratorPasswordSession.getEncryptKey();
		AdministratorPasswordUtil.executeScripts(installerAdminPasswordProducts, encryptedAdminPassword, isChangeAdminPasswordAtFirstLogin, encryptKey, installerAccess);
	}
}
