package com.wm.distman.custominstall;

import com.wm.distman.install.props.CustomPanel;
import com.wm.distman.install.props.PanelTypes;
import com.wm.distman.install.props.Stages;

/**
 * This class provides Startup capabilities
 *
 * 
 */
@CustomPanel(name="ProductsStartupPanel", type=PanelTypes.PROGRESSGROUP_PANEL, 
	stage=Stages.INSTALLEND_STAGE, rankBias="-1",
    flags="CoreInstallerType", resourceBundle="com.wm.distman.custominstall.CustomInstallMessages")
public class ProductsStartupPanel extends ProductsExecutorPGPanel 
{
    private static final String PRODUCTS_STARTUP_PANEL_DISPLAY_TEXT = "ProductsStartupPanel.displayText";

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
    		// When the "stopStartProducts" feature is off, false is returned and no work unit is
    		// set.
    		return false;
    	}
    	installWorkUnits = 1; //handle just 1 install command
    	// This returns true directly without calling init(), unlike the shutdown panel.
    	return true;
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
    	uninstallWorkUnits = 1;//handle just 1 uninstall command
    	return true;
    }
	
    /* 
     * overwritten method from ProductsExecutorPGPanel.
     * called to startup products
     * */
	public boolean execute(boolean install) 
	{
		if (install)
		{
			// The unit is consumed before startup runs, whether or not there are any products.
			installWorkUnits--;
		}
		else
		{
			uninstallWorkUnits--;
		}
		// The commands are stored to props before products start, for both install and uninstall.
		storeCommandsToProps();
		//go over all products and start them up
    	if ((productsToStartup != null) && (!productsToStartup.isEmpty()))
    	{
    		for (int i = 0; i < productsToStartup.size(); i++)
    		{
    			// The headline is printed only for the first product, and only in console mode.
    			// There is no local-products check here.
    			if (i == 0)
    			{
    				if (installerAccess.isConsoleInstall())//headline only once
    				{
    					System.out.println("");
    					System.out.println(msg(getInformativeLabelResourceMessageKey()));
    					System.out.println("");
    				}
    			}
    			// The list is untyped, so each entry is cast to String.
    			String product = (String) productsToStartup.get(i);
    			startupProduct(product);
    		}
    	}
    	// This always returns true, whatever startupProduct did.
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
     * This method overwrites the method in ProductsExecutorPGPanel.
     * 
     * @return <code>String</code> that represents the resource message key
     *         specific to the running panel.
     */
    protected String getInformativeLabelResourceMessageKey() 
    {
        
        return PRODUCTS_STARTUP_PANEL_DISPLAY_TEXT;
    }

}
