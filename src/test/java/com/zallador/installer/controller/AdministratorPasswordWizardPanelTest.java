/*
 * Tests the administrator-password wizard panel in the GUI, console and silent modes, and through
 * a separate launcher process for its exit codes. The one selected product is of
 * AdminPasswordType, which the panel needs in order to be enabled. The stored password is checked
 * by decrypting the session: its Base64 data holds a 12-byte IV followed by AES-GCM ciphertext and
 * tag, under the Base64 session key.
 */
package com.zallador.installer.controller;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.wm.distman.install.AdministratorPasswordSession;
import com.wm.distman.install.DMPasswordField;
import com.wm.distman.install.InstallerAccess;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdministratorPasswordWizardPanelTest {

	private static final String PRODUCT = "ISserver_11.0.0.0.5";

	@TempDir
	Path dir;

	private String[] args(String... extra) throws Exception {
		Path products = dir.resolve("products.properties");
		// Rewritten on every call with the same content.
		Files.writeString(products, "remoteProducts=" + PRODUCT + "\n" + PRODUCT + ".types=AdminPasswordType\n");
		List<String> args = new ArrayList<>(List.of("-productsFile", products.toString(), "-installDir", dir.resolve("inst").toString()));
		args.addAll(Arrays.asList(extra));
		return args.toArray(new String[0]);
	}

	/** The panel as the launcher joins it after product selection. */
	private AdministratorPasswordWizardPanel panel(InstallerAccess access) {
		access.getInstallerProductProps().setSelectedProducts(List.of(PRODUCT));
		AdministratorPasswordWizardPanel panel = new AdministratorPasswordWizardPanel();
		panel.setInstallerAccess(access);
		assertTrue(panel.isInstallPanelEnabled());
		return panel;
	}

	private static String decrypt(AdministratorPasswordSession session) throws Exception {
		byte[] data = Base64.getDecoder().decode(session.getEncryptedAdminPassword());
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(session.getEncryptKey()), "AES"),
				new GCMParameterSpec(128, data, 0, 12));
		// The rest is ciphertext with the tag at its end. doFinal checks the tag and throws if the
		// key or the data do not match.
		return new String(cipher.doFinal(data, 12, data.length - 12), UTF_8);
	}

	/**
	 * Depth-first walk of the component tree, so the fields come back in the order they were
	 * added. The tests take index 0 as the password and index 1 as the confirmation.
	 */
	private static <T> List<T> find(Container container, Class<T> type, List<T> found) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Container) find((Container) c, type, found);
		}
		return found;
	}

	private static JLabel label(InstallerAccess access, String name) {
		// get() throws when no label has that name, which fails the test.
		return find(access.getPanel(), JLabel.class, new ArrayList<>()).stream().filter(l -> name.equals(l.getName())).findFirst().get();
	}

	private static void click(JLabel label) {
		// Dispatched straight to the label, so its mouse listeners run without a real click on
		// screen.
		label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
	}

	@Test
	void guiShowsStoredPasswordTogglesItAndEncryptsItOnNext() throws Exception {
		// The -adminPassword switch prefills both fields.
		InstallerAccess access = new InstallerAccess(args("-adminPassword", "Start123"));
		AdministratorPasswordWizardPanel panel = panel(access);
		assertTrue(panel.init(true));
		assertTrue(panel.installSetupGUI());
		List<DMPasswordField> fields = find(access.getPanel(), DMPasswordField.class, new ArrayList<>());
		assertEquals("Start123", new String(fields.get(0).getPassword()));
		assertEquals("Start123", new String(fields.get(1).getPassword()));

		// Clicking HidePasswordLabel sets echo char 0 (plain text) and shows ShowPasswordLabel.
		// Clicking ShowPasswordLabel masks the text again with '*' and hides itself, and the
		// confirmation field follows both times.
		click(label(access, "HidePasswordLabel"));
		assertEquals(0, fields.get(0).getEchoChar());
		assertTrue(label(access, "ShowPasswordLabel").isVisible());
		click(label(access, "ShowPasswordLabel"));
		assertEquals('*', fields.get(0).getEchoChar());
		assertFalse(label(access, "ShowPasswordLabel").isVisible());
		assertEquals('*', fields.get(1).getEchoChar());

		// A confirmation that does not match blocks Next and leaves no session behind.
		fields.get(1).setText("Start124");
		assertFalse(panel.installOkToContinue());
		assertNull(access.getAdminPasswordSession());

		fields.get(1).setText("Start123");
		// The first check box sets the change-at-first-login flag, as the last assertion shows.
		find(access.getPanel(), JCheckBox.class, new ArrayList<>()).get(0).setSelected(true);
		assertTrue(panel.installOkToContinue());
		assertEquals("Start123", decrypt(access.getAdminPasswordSession()));
		assertTrue(access.getAdminPasswordSession().isChangeAdminPasswordAtFirstLogin());
	}

	@Test
	void tabAndEnterInConfirmationPressNext() throws Exception {
		InstallerAccess access = new InstallerAccess(args());
		AdministratorPasswordWizardPanel panel = panel(access);
		panel.init(true);
		panel.installSetupGUI();
		int[] presses = {0};
		access.getNextButton().addActionListener(e -> presses[0]++);
		DMPasswordField confirm = find(access.getPanel(), DMPasswordField.class, new ArrayList<>()).get(1);
		// Types 'a', then Tab, then Enter into the confirmation field.
		for (int[] key : new int[][] {{KeyEvent.VK_A, 'a'}, {KeyEvent.VK_TAB, '\t'}, {KeyEvent.VK_ENTER, '\n'}}) {
			// As the field receives a key: the focus manager takes focus traversal keys first.
			KeyEvent event = new KeyEvent(confirm, KeyEvent.KEY_PRESSED, 0, 0, key[0], (char) key[1]);
			// The focus manager sees the event first, as in AWT. The listeners run only while it
			// is not consumed.
			KeyboardFocusManager.getCurrentKeyboardFocusManager().processKeyEvent(confirm, event);
			for (KeyListener listener : confirm.getKeyListeners()) {
				if (!event.isConsumed()) listener.keyPressed(event);
			}
		}
		// 'a' presses nothing; Tab and Enter press Next once each.
		assertEquals(2, presses[0]);
	}

	@Test
	void consoleAsksAgainAfterBadAnswers() throws Exception {
		InstallerAccess access = new InstallerAccess(args("-console"));
		AdministratorPasswordWizardPanel panel = panel(access);
		panel.init(true);
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// In order: a too-short password, then entries that do not match, then Start123
			// confirmed, and y to the yes/no question. Blank lines are empty answers.
			System.setIn(new ByteArrayInputStream("Short1\n\nStart123\nStart124\n\nStart123\ny\n".getBytes(UTF_8)));
			System.setOut(new PrintStream(printed, true, UTF_8));
			// The streams are restored in finally so later tests get the real ones back. The
			// Console stub makes a new reader whenever System.in changes.
			panel.installExecute();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		String text = printed.toString(UTF_8);
		assertTrue(text.contains("at least 8 characters"), text);
		assertTrue(text.contains("do not match"), text);
		assertTrue(panel.installOkToContinue());
		assertEquals("Start123", decrypt(access.getAdminPasswordSession()));
		assertTrue(access.getAdminPasswordSession().isChangeAdminPasswordAtFirstLogin());
	}

	@Test
	void silentTakesScriptValuesAndCommandLinePasswordWins() throws Exception {
		Path script = dir.resolve("script.properties");
		Files.writeString(script, "");
		// The first pass has no -adminPassword switch and the second has one. The switch must win
		// over the script value.
		for (String cli : new String[] {null, "Cli12345"}) {
			InstallerAccess access = new InstallerAccess(cli == null ? args("-readScript", script.toString())
					: args("-readScript", script.toString(), "-adminPassword", cli));
			AdministratorPasswordWizardPanel panel = panel(access);
			// The script file is empty, so these setters supply the only script values.
			panel.setSilentAdminPassword("Script12");
			panel.setSilentChangeAdminPasswordAtFirstLogin("true");
			panel.init(true);
			panel.installExecute();
			assertTrue(panel.installOkToContinue());
			String expected = cli == null ? "Script12" : cli;
			assertEquals(expected, decrypt(access.getAdminPasswordSession()));
			assertTrue(access.getAdminPasswordSession().isChangeAdminPasswordAtFirstLogin());
			// The getters report the password actually used, so the command-line value replaces
			// the script one.
			assertEquals(expected, panel.getSilentAdminPassword());
			assertEquals("true", panel.getSilentChangeAdminPasswordAtFirstLogin());
		}
	}

	@Test
	void silentLauncherExitsWith30WithoutPasswordAnd40WithInvalidOne() throws Exception {
		// null writes no adminPassword line; "short" writes an invalid one.
		for (String password : new String[] {null, "short"}) {
			Path script = dir.resolve("script.properties");
			Files.writeString(script, "InstallProducts=" + PRODUCT + "\n" + (password == null ? "" : "adminPassword=" + password + "\n"));
			// A child JVM with the same classpath runs the launcher's main, because its exit would
			// end the test JVM. Headless mode means no display is needed.
			List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
					"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "com.wm.distman.install.Installer"));
			command.addAll(Arrays.asList(args("-readScript", script.toString())));
			// Error output is merged so it shows in the failure message. All output is read before
			// waitFor so the child cannot block on a full pipe.
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), UTF_8);
			assertEquals(password == null ? 30 : 40, process.waitFor(), output);
		}
	}
}
