package com.wm.distman.custominstall;

import java.awt.GridBagLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.wm.distman.install.DMLabel;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.GenericInstallerProgressGroupPanel;
import com.wm.distman.install.InstallerError;
import com.wm.distman.install.InstallerProductProps;

/**
 * Base of the products shutdown and startup panels: keeps the products' shutdown and startup
 * commands in &lt;installDir&gt;/install/products/productCommands.properties and runs them in the
 * install dir; the products shut down are queued in a list shared with the startup panel.
 */
public abstract class ProductsExecutorPGPanel extends GenericInstallerProgressGroupPanel
{
	/**
	 * Relative to the install dir.
	 */
	private static final String COMMANDS_FILE = InstallerServerGlobals.INSTALL_PRODUCTS_DIR + File.separator + "productCommands.properties";
	/**
	 * Relative to the install dir; every command's output is appended here.
	 */
	private static final String COMMANDS_LOG = InstallerServerGlobals.INSTALL_SUBDIR + File.separator + InstallerServerGlobals.INSTALL_LOG_SUBDIR + File.separator + "productCommands.log";
	private static final String SHUTDOWN_COMMAND = "shutdownCommand";
	private static final String STARTUP_COMMAND = "startupCommand";

	// shared by the shutdown panel (fills them) and the startup panel (reads productsToStartup)
	protected static List productsToShutdown = new ArrayList();
	/**
	 * loadCommandsFromProps replaces both lists with new ones, so a reference taken earlier keeps
	 * the old contents. Being static, they are shared by all panels, and any panel's load resets
	 * them.
	 */
	protected static List productsToStartup = new ArrayList();

	private DMLabel progressLabel;

	/**
	 * @return the resource message key of the running panel's headline.
	 */
	protected abstract String getInformativeLabelResourceMessageKey();

	public boolean isConsoleEnabled()
	{
		return true;
	}

	public boolean isSilentEnabled()
	{
		return true;
	}

	public boolean isUninstallPanelEnabled()
	{
		return true;
	}

	/**
	 * Loads the stored commands.
	 * 
	 * @return true when there is a product to shut down.
	 */
	protected boolean init()
	{
		// The flag only picks the wording of the log line.
		loadCommandsFromProps(installerAccess.isInstaller());
		// At this point the startup list is always empty.
		return !productsToShutdown.isEmpty();
	}

	public boolean installSetupGUI()
	{
		final GridBagLayout gBL = new GridBagLayout();
		installerAccess.getPanel().setLayout(gBL);
		progressLabel = new DMLabel(msg(getInformativeLabelResourceMessageKey()));
		progressLabel.setRequestFocusEnabled(false);
		gBL.setConstraints(progressLabel, generateGBCForProgressLabelWithSpinnerButton());
		installerAccess.getPanel().add(progressLabel);
		return true;
	}

	protected String msg(String key, Object... args)
	{
		return DistManUtils.msg(installerAccess.getResourceBundle(), key, args);
	}

	/**
	 * Fills productsToShutdown with the installed products that have a stored shutdown command and
	 * empties productsToStartup.
	 */
	protected void loadCommandsFromProps(boolean install)
	{
		Properties commands = readCommands();
		// New lists each time, so a second load never doubles an entry.
		productsToShutdown = new ArrayList();
		productsToStartup = new ArrayList();
		for (String product : installerAccess.getInstallerProductProps().getLocalProductsSet())
		{
			// The key for product X is "X.shutdownCommand". A product with only a startup command
			// is never queued.
			if (commands.getProperty(product + "." + SHUTDOWN_COMMAND) != null)
			{
				productsToShutdown.add(product);
			}
		}
		ServerLog.println("Products to shut down for ", install ? "install" : "uninstall", ": ", productsToShutdown.toString());
	}

	/**
	 * Runs the product's stored shutdown command and queues the product for startup, unless it is
	 * being uninstalled.
	 */
	protected void shutdownProduct(String product, boolean install)
	{
		runCommand(product, SHUTDOWN_COMMAND);
		// On install every product shut down is queued for startup; on uninstall only products not
		// selected for removal are.
		if (install || !installerAccess.getInstallerProductProps().getSelectedProducts().contains(product))
		{
			productsToStartup.add(product);
		}
	}

	protected void startupProduct(String product)
	{
		runCommand(product, STARTUP_COMMAND);
	}

	/**
	 * Install: stores the commands of the selected products just installed; uninstall: drops the
	 * commands of the selected products just removed.
	 */
	protected void storeCommandsToProps()
	{
		InstallerProductProps ipp = installerAccess.getInstallerProductProps();
		Properties commands = readCommands();
		// Only selected products are touched; the entries of other products stay in the file.
		for (String product : ipp.getSelectedProducts())
		{
			for (String prop : new String[] {SHUTDOWN_COMMAND, STARTUP_COMMAND})
			{
				String command = ipp.getProp(product, prop);
				// On uninstall, or when the product lacks the property, the entry is removed, so a
				// command dropped from a product goes away on reinstall.
				if (installerAccess.isInstaller() && (command != null))
					commands.setProperty(product + "." + prop, command);
				else
					commands.remove(product + "." + prop);
			}
		}
		File file = new File(installerAccess.getInstallDir(), COMMANDS_FILE);
		// Lets the first store work when the products dir doesn't exist yet. The result is
		// ignored; a failure shows up as the IOException below.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file))
		{
			// The whole file is rewritten, even when nothing changed.
			commands.store(out, "shutdown and startup commands of the installed products");
		}
		catch (IOException e)
		{
			// A failed write is only logged, not registered as an installer error.
			ServerLog.warning("Could not store the product commands in ", file.getPath(), ": ", e.toString());
		}
	}

	private Properties readCommands()
	{
		Properties commands = new Properties();
		File file = new File(installerAccess.getInstallDir(), COMMANDS_FILE);
		// A missing file gives empty properties without a warning.
		if (file.isFile())
		{
			try (InputStream in = new FileInputStream(file))
			{
				commands.load(in);
			}
			catch (IOException e)
			{
				ServerLog.warning("Could not read the product commands from ", file.getPath(), ": ", e.toString());
			}
		}
		return commands;
	}

	/**
	 * Runs the product's stored command in the install dir and waits for it; a failure is
	 * registered as an installer error. The command is a command line relative to the install dir
	 * and goes through the shell, so its arguments work. Its output is appended to a log file: a
	 * product started in the background keeps that open, which must not hold up the installer.
	 */
	private void runCommand(String product, String prop)
	{
		// Read again on every run, so what storeCommandsToProps wrote in between is seen.
		String command = readCommands().getProperty(product + "." + prop);
		if (command == null)
		{
			return;
		}
		File dir = new File(installerAccess.getInstallDir());
		File log = new File(dir, COMMANDS_LOG);
		log.getParentFile().mkdirs();
		ServerLog.println("Running the ", prop, " of ", product, " in ", dir.getPath(), ": ", command);
		// The whole command line is a single argument to cmd /c or sh -c, so the shell splits it
		// and handles quotes and redirections.
		String[] shell = System.getProperty("os.name").startsWith("Windows") ? new String[] {"cmd", "/c", command} : new String[] {"sh", "-c", command};
		String error = null;
		try
		{
			// Stderr is merged into stdout and appended to the log file, so the installer reads no
			// pipe that a child left running could fill or keep open.
			Process process = new ProcessBuilder(shell).directory(dir).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
			// Waits with no timeout; a command that never exits holds up the panel.
			int exitCode = process.waitFor();
			// A non-zero exit is registered as an error, not thrown.
			if (exitCode != 0)
				error = msg("ProductsExecutorPGPanel.commandFailed", product, command, String.valueOf(exitCode));
		}
		catch (IOException | InterruptedException e)
		{
			error = msg("ProductsExecutorPGPanel.commandNotRun", product, command, e.toString());
		}
		if (error != null)
		{
			ServerLog.warning(error);
			// Registered with code 0 under "Installer".
			installerAccess.registerError(new InstallerError("Installer", 0, error));
		}
	}
}
