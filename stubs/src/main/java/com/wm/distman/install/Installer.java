/* Stand-in for the installer engine that loads these panels (the engine is a host program and is not rebuilt). */
package com.wm.distman.install;

import com.wm.distman.custominstall.CBTreeNode;
import com.wm.distman.custominstall.ComponentSelectTreeBuilder;
import com.wm.distman.custominstall.ComponentSelectTreeModel;
import com.wm.distman.custominstall.ComponentSelectTreeNode;
import com.wm.distman.custominstall.ServerSideUtils;
import com.wm.distman.install.props.CustomPanel;
import com.wm.distman.install.props.PanelTypes;
import com.wm.distman.install.props.ScriptPropName;
import com.wm.distman.install.props.Stages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The engine's part of a run and no more: parses the command line, builds the product tree and
 * lets the user select products (silent script, console or GUI), runs the custom panels in stage
 * order with their lifecycle, copies or drops the selected products, prints the registered errors.
 */
public class Installer
{
	/** The custom panels, loaded by name as the engine loads its plug-ins. */
	private static final String[] PANELS = {
		"com.zallador.installer.controller.AdministratorPasswordWizardPanel",
		"com.wm.distman.custominstall.ProductsShutdownPanel",
		"com.zallador.installer.controller.AdministratorPasswordProgressPanel",
		"com.wm.distman.custominstall.ProductsStartupPanel" };

	private static InstallerAccess access;
	private static ComponentSelectTreeModel model;
	private static JFrame frame;
	private static final LinkedBlockingQueue<String> buttons = new LinkedBlockingQueue<String>();

	public static void main(String[] args) throws Exception
	{
		access = new InstallerAccess(args);
		ServerSideUtils.setInstallerAccess(access);
		boolean install = access.isInstaller();
		boolean gui = !access.isConsoleInstall() && !access.isSilentInstall();
		List<GenericInstallerWizardPanel> panels = loadPanels();
		model = new ComponentSelectTreeBuilder(access).buildTree();
		model.addUndoState(model.getCheckBoxState());
		if (gui)
			createWindow();
		boolean back;
		do
		{
			if (access.isSilentInstall())
				selectSilent();
			else if (gui)
				selectGui();
			else
				selectConsole();
			access.getInstallerProductProps().setSelectedProducts(checkedProducts());
			back = false;
			for (GenericInstallerWizardPanel panel : panels)
				if (stage(panel).equals(Stages.PRODSELECT_STAGE) && !runPanel(panel, install, gui))
				{
					back = true;
					break;
				}
		}
		while (back);
		if (access.isScriptInstall())
			writeScript(panels);
		if (access.isInstalling() || !install)
		{
			runStage(panels, Stages.PREFILECOPY_STAGE, install, gui);
			copyFiles(install);
			runStage(panels, Stages.INSTALLEND_STAGE, install, gui);
		}
		if (gui)
			InstallerDialog.informationMessage(install ? "The installation is finished." : "The uninstallation is finished.");
		Cleanup.printErrors();
		System.exit(0);
	}

	private static List<GenericInstallerWizardPanel> loadPanels() throws ReflectiveOperationException
	{
		List<GenericInstallerWizardPanel> panels = new ArrayList<GenericInstallerWizardPanel>();
		for (String name : PANELS)
		{
			GenericInstallerWizardPanel panel = (GenericInstallerWizardPanel)Class.forName(name).getDeclaredConstructor().newInstance();
			panel.setInstallerAccess(access);
			panels.add(panel);
		}
		panels.sort(Comparator.comparingInt(p -> Stages.ORDER.indexOf(stage(p))));
		return panels;
	}

	private static String stage(GenericInstallerWizardPanel panel)
	{
		return panel.getClass().getAnnotation(CustomPanel.class).stage();
	}

	private static void runStage(List<GenericInstallerWizardPanel> panels, String stage, boolean install, boolean gui)
	{
		for (GenericInstallerWizardPanel panel : panels)
			if (stage(panel).equals(stage))
				runPanel(panel, install, gui);
	}

	/** Runs one panel's lifecycle; false when the user went back from it. */
	private static boolean runPanel(GenericInstallerWizardPanel panel, boolean install, boolean gui)
	{
		boolean enabled = install ? panel.isInstallPanelEnabled() : panel.isUninstallPanelEnabled();
		if (!enabled || (access.isConsoleInstall() && !panel.isConsoleEnabled()) || (access.isSilentInstall() && !panel.isSilentEnabled())
			|| (access.isDockerCreateImage() && !panel.isDockerModeEnabled()))
			return true;
		setScriptProps(panel);
		if (!panel.init(install))
			return true;
		boolean wizard = panel.getClass().getAnnotation(CustomPanel.class).type().equals(PanelTypes.WIZARD_PANEL);
		if (gui)
		{
			access.getPanel().removeAll();
			if (install)
				panel.installSetupGUI();
			else
				panel.uninstallSetupGUI();
			show(access.getPanel(), wizard);
		}
		while (true)
		{
			if (install)
				panel.installExecute();
			else
				panel.uninstallExecute();
			if (!wizard)
				return true;
			String button = gui ? waitForButton() : "next";
			if (button.equals("back") && (install ? panel.installOkToPrevious() : panel.uninstallOkToPrevious()))
				return false;
			if (button.equals("next") && (install ? panel.installOkToContinue() : panel.uninstallOkToContinue()))
				return true;
			if (access.isSilentInstall())
				Cleanup.exit(1);
		}
	}

	/** The read script's values go to the panel's @ScriptPropName setters. */
	private static void setScriptProps(GenericInstallerWizardPanel panel)
	{
		Properties script = access.getSilentInstallManager().getSilentProperties();
		for (Method method : panel.getClass().getMethods())
		{
			ScriptPropName prop = method.getAnnotation(ScriptPropName.class);
			if (prop != null && method.getParameterCount() == 1 && script.getProperty(prop.name()) != null)
				invoke(panel, method, script.getProperty(prop.name()));
		}
	}

	private static void writeScript(List<GenericInstallerWizardPanel> panels) throws IOException
	{
		Properties script = new Properties();
		script.setProperty("InstallProducts", String.join(",", access.getInstallerProductProps().getSelectedProducts()));
		for (GenericInstallerWizardPanel panel : panels)
			for (Method method : panel.getClass().getMethods())
			{
				ScriptPropName prop = method.getAnnotation(ScriptPropName.class);
				Object value = prop != null && method.getParameterCount() == 0 ? invoke(panel, method) : null;
				if (value != null)
					script.setProperty(prop.name(), value.toString());
			}
		try (OutputStream out = new FileOutputStream(access.getCommandLineSwitch("writeScript")))
		{
			script.store(out, "Installer script");
		}
	}

	private static Object invoke(Object target, Method method, Object... args)
	{
		try
		{
			return method.invoke(target, args);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Copies files/&lt;node&gt;/ beside the products file for each selected product; uninstall
	 * deletes nothing. The install dir's record of local products follows; the product props keep
	 * theirs until the next run, as the engine updates its inventory at the end.
	 */
	private static void copyFiles(boolean install) throws IOException
	{
		InstallerProductProps ipp = access.getInstallerProductProps();
		Set<String> local = ipp.getLocalProductsSet();
		Path installDir = new File(access.getInstallDir()).toPath();
		String productsFile = access.getCommandLineSwitch("productsFile");
		for (String product : ipp.getSelectedProducts())
		{
			if (!install)
			{
				local.remove(product);
				continue;
			}
			Path source = new File(productsFile).getAbsoluteFile().toPath().resolveSibling("files").resolve(ipp.getNodeName(product));
			if (Files.isDirectory(source))
				try (Stream<Path> files = Files.walk(source))
				{
					for (Path file : (Iterable<Path>)files::iterator)
					{
						Path target = installDir.resolve(source.relativize(file).toString());
						if (Files.isDirectory(file))
							Files.createDirectories(target);
						else
							Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
					}
				}
			local.add(product);
		}
		Path record = installDir.resolve(InstallerAccess.LOCAL_PRODUCTS_FILE);
		Files.createDirectories(record.getParent());
		Files.write(record, String.join(",", local).getBytes(StandardCharsets.UTF_8));
	}

	/** The ids of the checked leaves. */
	private static List<String> checkedProducts()
	{
		Set<String> checked = new LinkedHashSet<String>();
		for (ComponentSelectTreeNode node : nodes())
			if (node.isLeaf() && node.isChecked() && node.getCanonName() != null)
				checked.add(node.getCanonName());
		return new ArrayList<String>(checked);
	}

	private static List<ComponentSelectTreeNode> nodes()
	{
		List<ComponentSelectTreeNode> nodes = new ArrayList<ComponentSelectTreeNode>();
		Enumeration e = ((CBTreeNode)model.getRoot()).preorderEnumeration();
		e.nextElement();
		while (e.hasMoreElements())
			nodes.add((ComponentSelectTreeNode)e.nextElement());
		return nodes;
	}

	/** Toggles, unchecked, the nodes of the script's InstallProducts ids. */
	private static void selectSilent()
	{
		String[] ids = DistManUtils.scalarToArray(access.getSilentInstallManager().getSilentProperties().getProperty("InstallProducts"));
		Set<String> wanted = new HashSet<String>(ids == null ? new ArrayList<String>() : List.of(ids));
		for (ComponentSelectTreeNode node : nodes())
			if (wanted.contains(node.getCanonName()) && !node.isChecked())
				model.toggleNode(node);
	}

	private static String mark(CBTreeNode node)
	{
		if (node.isUnsupported())
			return "[U]";
		if (!node.isEnabled())
			return node.isChecked() ? "[R]" : "[I]";
		return node.isPartial() ? "[#]" : node.isChecked() ? "[X]" : "[ ]";
	}

	private static void selectConsole()
	{
		while (true)
		{
			List<ComponentSelectTreeNode> nodes = nodes();
			System.out.println();
			System.out.println("[X] checked [#] partial [ ] unchecked [I] installed [R] reinstall [U] unsupported");
			for (int i = 0; i < nodes.size(); i++)
				System.out.println(String.format("%3d ", i + 1) + "  ".repeat(nodes.get(i).getLevel() - 1) + mark(nodes.get(i)) + " " + nodes.get(i));
			String answer = Console.readLine("Number to toggle, u to undo, r to redo, empty line to go on: ");
			if (answer.trim().isEmpty())
				return;
			answer = answer.trim();
			if (answer.equals("u") || answer.equals("r"))
			{
				Set state = answer.equals("u") ? model.undo() : model.redo();
				if (state != null)
				{
					model.setCheckBoxState((HashSet)state);
					model.maintainCheckboxes();
				}
				continue;
			}
			try
			{
				toggle(nodes.get(Integer.parseInt(answer) - 1));
			}
			catch (NumberFormatException | IndexOutOfBoundsException e)
			{
				System.out.println("No such node: " + answer);
			}
		}
	}

	private static void toggle(CBTreeNode node)
	{
		HashSet before = model.getCheckBoxState();
		model.toggleNode(node);
		if (model.isCheckBoxStateChanged(before))
			model.addUndoState(model.getCheckBoxState());
	}

	private static void createWindow() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame("Installer");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			JButton back = new JButton("< Back");
			back.addActionListener(e -> buttons.add("back"));
			access.getNextButton().addActionListener(e -> buttons.add("next"));
			JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			south.add(back);
			south.add(access.getNextButton());
			frame.getContentPane().add(south, BorderLayout.SOUTH);
			frame.setSize(720, 520);
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		});
	}

	private static void show(Component content, boolean canGoBack)
	{
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				BorderLayout layout = (BorderLayout)frame.getContentPane().getLayout();
				Component old = layout.getLayoutComponent(BorderLayout.CENTER);
				if (old != null)
					frame.getContentPane().remove(old);
				frame.getContentPane().add(content, BorderLayout.CENTER);
				((JPanel)layout.getLayoutComponent(BorderLayout.SOUTH)).getComponent(0).setEnabled(canGoBack);
				frame.getContentPane().revalidate();
				frame.repaint();
			});
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String waitForButton()
	{
		buttons.clear();
		try
		{
			return buttons.take();
		}
		catch (InterruptedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The tree in a JTree; a click on a node toggles it. */
	private static void selectGui()
	{
		JTree tree = new JTree(model);
		tree.setCellRenderer(new DefaultTreeCellRenderer()
		{
			public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus)
			{
				super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, focus);
				setText(mark((CBTreeNode)value) + " " + value);
				return this;
			}
		});
		tree.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path != null)
				{
					toggle((CBTreeNode)path.getLastPathComponent());
					for (CBTreeNode node : nodes())
						model.nodeChanged(node);
				}
			}
		});
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
		show(new JScrollPane(tree), false);
		while (!waitForButton().equals("next"))
			;
	}
}
