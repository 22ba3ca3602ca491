/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;

/**
 * The installer access whose modes come from the command line: -uninstall, -console,
 * -readScript F (silent), -writeScript F, -editScript, -writeImage F, -readImage F,
 * -createDockerImage, -disableFeature X, -productsFile F, -installDir D, -debug, and any
 * -name value that getCommandLineSwitch is asked for.
 */
public class InstallerAccess implements IInstallerAccess
{
	public static final String BUNDLE = "com.wm.distman.custominstall.CustomInstallMessages";
	/** The products installed in the install dir, a comma list; it replaces the products file's localProducts. */
	public static final String LOCAL_PRODUCTS_FILE = "install" + File.separator + "localProducts.txt";
	private static final List<String> FLAGS = Arrays.asList("uninstall", "console", "editScript", "createDockerImage", "debug", "failFast");
	private static final List<String> FEATURES = Arrays.asList("getProductHash", "dependProductIndex", "getProductResBundString", "stopStartProducts");

	private final Map<String, String> switches = new HashMap<String, String>();
	private final Set<String> disabledFeatures = new HashSet<String>();
	private final InstallerProductProps productProps;
	private final SilentInstallManager silentInstallManager;
	private final CommandLineArgs commandLineArgs = new CommandLineArgs(this);
	private final ProgressUpdater progressUpdater = new ProgressUpdater();
	private DMPanel panel;
	private JButton nextButton;
	private AdministratorPasswordSession adminPasswordSession;

	public InstallerAccess(String[] args) throws IOException
	{
		for (int i = 0; i < args.length; i++)
		{
			String name = args[i].replaceFirst("^-+", "");
			if (FLAGS.contains(name) || i + 1 >= args.length)
				switches.put(name, "true");
			else if (name.equals("disableFeature"))
				disabledFeatures.add(args[++i]);
			else
				switches.put(name, args[++i]);
		}
		DebugLog.setEnabled(switches.containsKey("debug"));
		InstallerDialog.setGui(!isConsoleInstall() && !isSilentInstall());
		String productsFile = switches.get("productsFile");
		productProps = productsFile == null ? new InstallerProductProps(new Properties()) : InstallerProductProps.load(new File(productsFile));
		File installed = new File(getInstallDir(), LOCAL_PRODUCTS_FILE);
		if (installed.isFile())
		{
			String[] list = DistManUtils.scalarToArray(new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8));
			productProps.setLocalProducts(list == null ? new ArrayList<String>() : Arrays.asList(list));
		}
		if (!isInstaller())
			productProps.clearRemoteProducts();
		Properties script = new Properties();
		if (switches.get("readScript") != null)
		{
			try (InputStream in = new FileInputStream(switches.get("readScript")))
			{
				script.load(in);
			}
		}
		silentInstallManager = new SilentInstallManager(script);
	}

	public boolean isInstaller()
	{
		return !switches.containsKey("uninstall");
	}

	/** Installing for real: not only writing a script or an image. */
	public boolean isInstalling()
	{
		return isInstaller() && !isScriptInstall() && !isImageWriterInstall();
	}

	public boolean isConsoleInstall()
	{
		return switches.containsKey("console");
	}

	public boolean isSilentInstall()
	{
		return switches.containsKey("readScript");
	}

	public boolean isInteractiveInstall()
	{
		return !isSilentInstall();
	}

	public boolean isScriptInstall()
	{
		return switches.containsKey("writeScript");
	}

	public boolean isEditScriptInstall()
	{
		return switches.containsKey("editScript");
	}

	public boolean isImageWriterInstall()
	{
		return switches.containsKey("writeImage");
	}

	public boolean isImageReaderInstall()
	{
		return switches.containsKey("readImage");
	}

	public boolean isDockerCreateImage()
	{
		return switches.containsKey("createDockerImage");
	}

	public boolean isFeatureEnabled(String feature)
	{
		return FEATURES.contains(feature) && !disabledFeatures.contains(feature);
	}

	public String getCommandLineSwitch(String name)
	{
		return switches.get(name);
	}

	public CommandLineArgs getCommandLineArgs()
	{
		return commandLineArgs;
	}

	public SilentInstallManager getSilentInstallManager()
	{
		return silentInstallManager;
	}

	public InstallerProductProps getInstallerProductProps()
	{
		return productProps;
	}

	public int getEncryptionLevel()
	{
		return 0;
	}

	public ResourceBundle getResourceBundle()
	{
		return ResourceBundle.getBundle(BUNDLE);
	}

	public ResourceBundle getResourceBundle(Locale locale)
	{
		return ResourceBundle.getBundle(BUNDLE, locale);
	}

	public synchronized DMPanel getPanel()
	{
		if (panel == null)
			panel = new DMPanel();
		return panel;
	}

	public synchronized JButton getNextButton()
	{
		if (nextButton == null)
			nextButton = new JButton("Next >");
		return nextButton;
	}

	public ProgressUpdater getProgressUpdater()
	{
		return progressUpdater;
	}

	public void registerError(InstallerError error)
	{
		Cleanup.registerError(error);
	}

	public AdministratorPasswordSession getAdminPasswordSession()
	{
		return adminPasswordSession;
	}

	public void setAdminPasswordSession(AdministratorPasswordSession session) throws IllegalAccessException
	{
		adminPasswordSession = session;
	}

	public String getInstallDir()
	{
		String dir = switches.get("installDir");
		return dir != null ? dir : new File("installation").getAbsolutePath();
	}
}
