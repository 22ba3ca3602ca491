package com.wm.distman.custominstall;

import com.wm.distman.install.props.CustomPanel;
import com.wm.distman.install.props.PanelTypes;
import com.wm.distman.install.props.Stages;

/**
 * This class provides Shutdown capabilities
 * 
 */
@CustomPanel(name="ProductsShutdownPanel", type=PanelTypes.PROGRESSGROUP_PANEL, 
	stage=Stages.PREFILECOPY_STAGE, before="com.wm.distman.custominstall.ConfigUninstallProgressPanel", rankBias="-1",
    flags="CoreInstallerType", resourceBundle="com.wm.distman.custominstall.CustomInstallMessages")
public class ProductsShutdownPanel extends ProductsExecutorPGPanel
{
	
    private static final String PRODUCTS_SHUTDOWN_PANEL_DISPLAY_TEXT = "ProductsShutdownPanel.displayText";

    /**
     * overwritten method from ProductsExecutorPGPanel.
     * 
     * @see com.wm.distman.custominstall.ProductsExecutorPGPanel#installInit()
     */
    protected boolean installInit() 
    {
    	//check if this panel should be presented - based on feature flag
    	if (!installerAccess.isFeatureEnabled("stopStartProducts"))
    	{
    		// When the "stopStartProducts" feature is off, false is returned before the work-unit
    		// count is set or init() runs.
    		return false;
    	}
    	// One work unit is set here and execute() decrements it once, so it reaches zero after a
    	// single run.
    	installWorkUnits = 1; //handle just 1 install command
    	// Unlike the startup panel, this panel's result depends on init() rather than always being
    	// true.
    	return init();
    }
    
    /**
     * overwritten method from ProductsExecutorPGPanel.
     * 
     * @see com.wm.distman.custominstall.ProductsExecutorPGPanel#uninstallInit()
     */
    protected boolean uninstallInit() 
    {
    	//check if this panel should be presented - based on feature flag
    	if (!installerAccess.isFeatureEnabled("stopStartProducts"))
    	{
    		return false;
    	}
    	// One work unit is set here and execute() decrements it once, so it reaches zero after a
    	// single run.
    	uninstallWorkUnits = 1;//handle just 1 uninstall command
    	return init();
    }
    
    /* 
     * overwritten method from ProductsExecutorPGPanel. 
     * called to execute actual shutdown for both - install and uninstall
     */
	protected boolean execute(boolean install) 
    {
		if (install)
		{
			// The decrement comes before any product is handled, so the unit is counted as
			// consumed even when the product list is empty.
			installWorkUnits--;
		}
		else
		{
			uninstallWorkUnits--;
		}
		// Loading the commands comes first because it fills productsToShutdown, which the loop
		// below reads.
		loadCommandsFromProps(install);
    	//go over all products and shut them down if required
		if ((productsToShutdown != null) && (!productsToShutdown.isEmpty()))
    	{
    		for (int i = 0; i < productsToShutdown.size(); i++)
    		{
    			// The headline is printed only for the first product, so an empty or null list
    			// prints nothing.
    			if (i == 0)//headline only once
    			{
    				//for install only do that if there are local products; for uninstall it is always relevant
    				if ((installerAccess.isConsoleInstall()) && (!install || (installerAccess.getInstallerProductProps().getLocalProducts() != null)))
    				{
    					System.out.println("");
    					System.out.println(msg(getInformativeLabelResourceMessageKey()));
    					System.out.println("");
    				}
    			}
    			// The list is untyped, so each entry is cast to String.
    			String product = (String)productsToShutdown.get(i);
				shutdownProduct(product, install);
    		}
    	}
    	// This always returns true, even when nothing was shut down.
    	return true;
    }
	
	/**
     * overwritten method of AbstractInstallerPanel.
     * 
     * @see com.wm.distman.install.CustomPanelInterface#installExecute()
     */
	 public boolean installExecute()
	 {
		 return execute(true);
	 }

    /**
     * overwritten method of AbstractInstallerPanel.
     * 
     * @see com.wm.distman.install.CustomPanelInterface#uninstallExecute()
     */
    public boolean uninstallExecute()
    {
    	return execute(false);
    }
    
    /**
     * overwritten method of ProductsExecutorPGPanel.
     * 
     * @see com.wm.distman.install.CustomPanelInterface#uninstallSetupGUI
     */
    public boolean uninstallSetupGUI()
    {
    	// Uninstall uses the same GUI setup as install.
    	return installSetupGUI();
    }
    
    /**
     * This method overwrites the method in ProductsExecutorPGPanel.
     * 
     * @return <code>String</code> that represents the resource message key
     *         specific to the running panel.
     */
    protected String getInformativeLabelResourceMessageKey()
    {
        return PRODUCTS_SHUTDOWN_PANEL_DISPLAY_TEXT;
    }

}
