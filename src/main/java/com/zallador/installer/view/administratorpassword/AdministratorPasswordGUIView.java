/*
 * Builds the Swing page where the administrator password is typed twice, and writes the entries
 * back to the model. init clears the installer's shared panel and lays out a heading, the
 * requirements text, two masked password fields each followed by a pair of eye icons, the
 * first-login checkbox and a filler panel, with both fields filled from the model. The class is
 * the mouse listener for the four icons: a click toggles the icons and the masking of that field,
 * and hovering switches the panel cursor. updateModel reads the fields and checkbox, which exist
 * only after init has run.
 */
package com.zallador.installer.view.administratorpassword;

import com.zallador.installer.listener.CustomComponentKeyListener;
import com.zallador.installer.model.administratorpassword.IAdministratorPasswordModel;
import com.wm.distman.custominstall.ServerSideUtils;
import com.wm.distman.install.DMLabel;
import com.wm.distman.install.DMPanel;
import com.wm.distman.install.DMPasswordField;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.im.InputContext;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AdministratorPasswordGUIView extends AdministratorPasswordView
		implements MouseListener {

	/**
	 * Names given to the icon labels; mouseClicked compares the clicked label's name against them
	 * to pick the field to toggle.
	 */
	private static final String SHOW_PASSWORD_LABEL_NAME = "ShowPasswordLabel";
	private static final String HIDE_PASSWORD_LABEL_NAME = "HidePasswordLabel";
	private static final String SHOW_CONFIRM_PASSWORD_LABEL_NAME = "ShowConfirmPasswordLabel";
	private static final String HIDE_CONFIRM_PASSWORD_LABEL_NAME = "HideConfirmPasswordLabel";

	/**
	 * Created in init and read by updateModel and the click handler, so both need init to have
	 * run.
	 */
	private DMPasswordField adminPasswordField;
	private DMPasswordField confirmAdminPasswordField;
	private JCheckBox changePasswordCheckbox;
	private DMLabel topPanelLabel;
	private DMLabel passwordRequirementsLabel;
	private ImageIcon showPasswordFieldIcon;
	private ImageIcon hidePasswordFieldIcon;
	private ImageIcon showConfirmPasswordFieldIcon;
	private ImageIcon hideConfirmPasswordFieldIcon;
	/**
	 * In each pair one label is visible: the hide icon while the field masks its text, the show
	 * icon while the text is in clear.
	 */
	private JLabel showPasswordFieldLabel;
	private JLabel hidePasswordFieldLabel;
	private JLabel showConfirmPasswordFieldLabel;
	private JLabel hideConfirmPasswordFieldLabel;

	public AdministratorPasswordGUIView(IInstallerAccess installerAccess,
			IAdministratorPasswordModel model) {
		super(installerAccess, model);
	}

	@Override
	public void init() {
		// The installer's shared panel is reused, so the previous page's components are removed
		// first.
		DMPanel topPanel = this.getInstallerAccess().getPanel();
		topPanel.removeAll();

		GridBagLayout gBL = new GridBagLayout();
		GridBagConstraints gBC = new GridBagConstraints();

		topPanelLabel = new DMLabel(
				retrieveMessage("informativeTextOnTopOnPanel"));
		DistManUtils.setDefaultFont(true, topPanelLabel);
		passwordRequirementsLabel = new DMLabel(
				retrieveMessage("passwordRequirements"));
		DistManUtils.setDefaultFont(false, passwordRequirementsLabel);

		changePasswordCheckbox = new JCheckBox(
				retrieveMessage("changePasswordAtFirstLoginText"));
		changePasswordCheckbox.setSelected(this.getModel()
				.isChangeAdminPasswordAtFirstLogin());

		JLabel passwordLabel = new JLabel(
				retrieveMessage("passwordFieldDescriptionText"));
		DistManUtils.setDefaultFont(false, passwordLabel);
		JLabel confirmPasswordLabel = new JLabel(
				retrieveMessage("confirmPasswordFieldDescriptionText"));
		DistManUtils.setDefaultFont(false, confirmPasswordLabel);

		// Width defaults to 30 and is replaced by the passwordTextWidth message only if it parses
		// as an integer: "40" gives 40, while a non-numeric value keeps 30.
		int passwordFieldWidth = 30;
		String passwordFieldWidthString = retrieveMessage("passwordTextWidth");
		if (passwordFieldWidthString != null) {
			try {
				passwordFieldWidth = Integer.parseInt(passwordFieldWidthString);
			} catch (NumberFormatException e) {
				// do nothing
			}
		}

		// Both fields get the same stored password, so a value read from the model shows up
		// already matching in the confirmation field.
		String adminPassword = this.getModel().getAdminPassword() != null ? new String(
				this.getModel().getAdminPassword()) : null;
		adminPasswordField = new DMPasswordField(adminPassword,
				passwordFieldWidth);
		adminPasswordField.setEchoChar('*');
		// Input methods and composition are turned off so typed characters go straight into the
		// field rather than through an input-method composition step.
		adminPasswordField.enableInputMethods(false);
		// Minimum size is pinned to preferred size so layouts cannot shrink the field below its
		// preferred width.
		adminPasswordField.setMinimumSize(adminPasswordField.getPreferredSize());
		disableComposition(adminPasswordField);

		confirmAdminPasswordField = new DMPasswordField(adminPassword,
				passwordFieldWidth);
		confirmAdminPasswordField.setEchoChar('*');
		confirmAdminPasswordField.enableInputMethods(false);
		confirmAdminPasswordField.setMinimumSize(confirmAdminPasswordField
				.getPreferredSize());

		// The listener is handed the installer's Next button and is attached to the confirmation
		// field only.
		KeyListener keyListener = new CustomComponentKeyListener(
				this.getInstallerAccess(), this.getInstallerAccess()
						.getNextButton(), true);
		confirmAdminPasswordField.addKeyListener(keyListener);
		// Tab does not move the focus out of this field, so it reaches the listener.
		confirmAdminPasswordField.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.emptySet());
		disableComposition(confirmAdminPasswordField);

		// now add to the GridBagLayout. Work from left to right, top to bottom.

		topPanel.setLayout(gBL);

		// gBC is one object reused for every component, so each field not reset keeps its last
		// value; for example weightx stays 1 from the top rows until the checkbox row sets it to
		// 0.
		gBC.gridx = 0;
		gBC.gridy = 0;
		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.fill = GridBagConstraints.HORIZONTAL;
		gBC.gridx = 0;
		gBC.gridy = 0;
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBC.gridheight = 1;
		gBC.weightx = 1;
		gBC.weighty = 0;
		gBC.insets = new Insets(7, 6, 0, 6);
		gBL.setConstraints(topPanelLabel, gBC);
		topPanel.add(topPanelLabel);

		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.fill = GridBagConstraints.HORIZONTAL;
		gBC.gridx = 0;
		gBC.gridy = 1;
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBC.gridheight = 1;
		gBC.weightx = 1;
		gBC.weighty = 0;
		gBC.insets = new Insets(6, 6, 4, 6);
		gBL.setConstraints(passwordRequirementsLabel, gBC);
		topPanel.add(passwordRequirementsLabel);

		// Wrap password field into its own FLOW panel so it is all on one line

		JPanel passwordWrapperPanel = new JPanel();
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		passwordWrapperPanel.setLayout(flowLayout);

		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.fill = GridBagConstraints.NONE;
		gBC.gridx = 0;
		gBC.gridy = 0;
		gBC.gridwidth = 1;
		gBC.gridheight = 1;
		gBC.insets = new Insets(3, 12, 3, 0);
		passwordLabel.setVerticalAlignment(SwingConstants.CENTER);
		gBL.setConstraints(passwordLabel, gBC);
		passwordWrapperPanel.add(passwordLabel);

		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.fill = GridBagConstraints.NONE;
		gBC.gridx = 1;
		gBC.gridy = 0;
		gBC.gridwidth = 1;
		gBC.gridheight = 1;
		gBC.insets = new Insets(3, 0, 3, 6);
		gBL.setConstraints(adminPasswordField, gBC);
		passwordWrapperPanel.add(adminPasswordField);

		// icon to show the password
		showPasswordFieldIcon = ServerSideUtils.fetchIcon("password-show.png");
		showPasswordFieldLabel = new JLabel(showPasswordFieldIcon);
		showPasswordFieldLabel.setName(SHOW_PASSWORD_LABEL_NAME);
		showPasswordFieldLabel.addMouseListener(this);
		showPasswordFieldLabel.setVerticalAlignment(SwingConstants.CENTER);
		// The field starts masked with '*', so only the hide icon is shown at first.
		showPasswordFieldLabel.setVisible(false);
		gBC.gridx = 2;
		gBC.gridy = 0;
		gBC.gridheight = 1;
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBL.setConstraints(showPasswordFieldLabel, gBC);
		passwordWrapperPanel.add(showPasswordFieldLabel);

		// icon to hide the password
		hidePasswordFieldIcon = ServerSideUtils.fetchIcon("password-hide.png");
		hidePasswordFieldLabel = new JLabel(hidePasswordFieldIcon);
		hidePasswordFieldLabel.setName(HIDE_PASSWORD_LABEL_NAME);
		hidePasswordFieldLabel.addMouseListener(this);
		hidePasswordFieldLabel.setVerticalAlignment(SwingConstants.CENTER);
		hidePasswordFieldLabel.setVisible(true);
		// position on the right
		gBC.gridx = 2;
		gBC.gridy = 0;
		gBC.gridheight = 1;
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBL.setConstraints(hidePasswordFieldLabel, gBC);
		passwordWrapperPanel.add(hidePasswordFieldLabel);

		// Rows in topPanel: 0 heading, 1 requirements, 2 to 3 password row, 4 to 5 confirmation
		// row, 6 checkbox, 7 filler.
		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.fill = GridBagConstraints.BOTH;
		gBC.gridx = 0;
		gBC.gridy = 2;
		gBC.gridheight = 2;
		gBC.gridwidth = 2;
		gBC.insets = new Insets(3, 6, 3, 6);
		gBL.setConstraints(passwordWrapperPanel, gBC);
		topPanel.add(passwordWrapperPanel);

		JPanel confirmPasswordWrapperPanel = new JPanel();
		flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		confirmPasswordWrapperPanel.setLayout(flowLayout);

		gBC.anchor = GridBagConstraints.NORTHEAST;
		gBC.fill = GridBagConstraints.EAST;
		gBC.gridx = 0;
		gBC.gridy = 1;
		gBC.gridwidth = 1;
		gBC.gridheight = 1;
		gBC.insets = new Insets(3, 6, 3, 12);
		confirmPasswordLabel.setVerticalAlignment(SwingConstants.CENTER);
		gBL.setConstraints(confirmPasswordLabel, gBC);
		confirmPasswordWrapperPanel.add(confirmPasswordLabel);

		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.fill = GridBagConstraints.NONE;
		gBC.gridx = 1;
		gBC.gridy = 1;
		gBC.gridwidth = 1;
		gBC.gridheight = 1;
		gBC.insets = new Insets(3, 0, 3, 6);
		gBL.setConstraints(confirmAdminPasswordField, gBC);
		confirmPasswordWrapperPanel.add(confirmAdminPasswordField);

		// icon to show the password
		showConfirmPasswordFieldIcon = ServerSideUtils
				.fetchIcon("password-show.png");
		showConfirmPasswordFieldLabel = new JLabel(showConfirmPasswordFieldIcon);
		showConfirmPasswordFieldLabel.setName(SHOW_CONFIRM_PASSWORD_LABEL_NAME);
		showConfirmPasswordFieldLabel.addMouseListener(this);
		showConfirmPasswordFieldLabel.setVerticalAlignment(SwingConstants.CENTER);
		showConfirmPasswordFieldLabel.setVisible(false);
		// position on the right
		gBC.gridx = 2;
		gBC.gridy = 1;
		gBC.gridheight = 1;
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBL.setConstraints(showConfirmPasswordFieldLabel, gBC);
		confirmPasswordWrapperPanel.add(showConfirmPasswordFieldLabel);

		// icon to hide the password
		hideConfirmPasswordFieldIcon = ServerSideUtils
				.fetchIcon("password-hide.png");
		hideConfirmPasswordFieldLabel = new JLabel(hideConfirmPasswordFieldIcon);
		hideConfirmPasswordFieldLabel.setName(HIDE_CONFIRM_PASSWORD_LABEL_NAME);
		hideConfirmPasswordFieldLabel.addMouseListener(this);
		hideConfirmPasswordFieldLabel.setVerticalAlignment(SwingConstants.CENTER);
		hideConfirmPasswordFieldLabel.setVisible(true);
		// position on the right
		gBC.gridx = 2;
		gBC.gridy = 1;
		gBC.gridheight = 1;
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBL.setConstraints(hideConfirmPasswordFieldLabel, gBC);
		confirmPasswordWrapperPanel.add(hideConfirmPasswordFieldLabel);

		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.fill = GridBagConstraints.BOTH;
		gBC.gridx = 0;
		gBC.gridy = 4;
		gBC.gridheight = 2;
		gBC.gridwidth = 2;
		// The 123-pixel left inset shifts the confirmation row right of the password row, which
		// uses 6.
		gBC.insets = new Insets(3, 123, 3, 6);
		gBL.setConstraints(confirmPasswordWrapperPanel, gBC);
		topPanel.add(confirmPasswordWrapperPanel);

		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.fill = GridBagConstraints.NONE;
		gBC.gridx = 0;
		gBC.gridy = 6;
		gBC.gridwidth = 1;
		gBC.gridheight = 1;
		gBC.weightx = 0;
		gBC.weighty = 0;
		gBC.insets = new Insets(3, 10, 6, 6);
		gBL.setConstraints(changePasswordCheckbox, gBC);
		topPanel.add(changePasswordCheckbox);

		// Add a dummy panel to take up the rest of space on the panel
		DMPanel dummyPanel = new DMPanel();
		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.fill = GridBagConstraints.BOTH;
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBC.gridheight = 1;
		// gridy++ moves from the checkbox row 6 to row 7. The filler's weighty of 1 is the only
		// non-zero vertical weight, so it takes all spare height and the rows above stay at the
		// top.
		gBC.gridy++;
		gBC.weightx = 1;
		gBC.weighty = 1;
		gBC.insets = new Insets(0, 0, 0, 0);
		gBL.setConstraints(dummyPanel, gBC);
		topPanel.add(dummyPanel);
	}

	/**
	 * Turns composition off only when the field has an input context with composition on, and
	 * otherwise writes a debug line. UnsupportedOperationException is ignored and other exceptions
	 * only go to the debug log, so a failure here never stops init.
	 */
	private void disableComposition(DMPasswordField field) {
		try {
			InputContext icPASS = field.getInputContext();
			if (icPASS != null && icPASS.isCompositionEnabled()) {
				icPASS.setCompositionEnabled(false);
			} else {
				DebugLog.debug("**** UserPassWizardPanel, Either passwordField.getInputContext() returned null, or CompositionEnabled is false.");
			}
		} catch (UnsupportedOperationException e) {
			// ignore
		} catch (Exception e) {
			DebugLog.debug(10, e.getLocalizedMessage());
		}
	}

	@Override
	public void updateModel() {
		// The char arrays come straight from the fields with no validation here.
		getModel().setAdministratorPassword(adminPasswordField.getPassword());
		getModel().setConfirmAdministratorPassword(
				confirmAdminPasswordField.getPassword());
		getModel().setChangeAdminPasswordAtFirstLogin(
				changePasswordCheckbox.isSelected());
	}

	@Override
	public void mouseClicked(MouseEvent mEvent) {
		mEvent.consume();

		// A source that is not a JLabel fails the cast, leaves sender null and the click is
		// ignored.
		JLabel sender = null;
		try {
			sender = (JLabel) mEvent.getSource();
		} catch (Exception e) {
		}
		if (sender == null) {
			return;
		}

		String senderName = sender.getName();
		// Both icons of a pair lead to the same toggle, so a click on whichever one is visible
		// flips that field.
		if (senderName.equals(SHOW_PASSWORD_LABEL_NAME) || senderName.equals(HIDE_PASSWORD_LABEL_NAME)) {
			showHidePassword(showPasswordFieldLabel, hidePasswordFieldLabel, adminPasswordField);
		}

		if (senderName.equals(SHOW_CONFIRM_PASSWORD_LABEL_NAME) || senderName.equals(HIDE_CONFIRM_PASSWORD_LABEL_NAME)) {
			showHidePassword(showConfirmPasswordFieldLabel, hideConfirmPasswordFieldLabel, confirmAdminPasswordField);
		}
	}

	@Override
	public void mouseEntered(MouseEvent mEvent) {
		mEvent.consume();
		// The cursor changes on the whole installer panel rather than on the label, and
		// mouseExited puts the default cursor back.
		this.getInstallerAccess().getPanel()
				.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent mEvent) {
		mEvent.consume();
		this.getInstallerAccess().getPanel()
				.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	@Override
	public void mousePressed(MouseEvent mEvent) {
		// Do nothing
	}

	@Override
	public void mouseReleased(MouseEvent mEvent) {
		// Do nothing
	}

	/**
	 * Echo char 0 shows the text in clear and '*' masks it. For example, the first click on the
	 * hide icon makes the show icon visible, hides the hide icon and sets echo 0.
	 */
	private void showHidePassword(JLabel showPasswordLabel, JLabel hidePasswordLabel, DMPasswordField passwordField) {
		if (showPasswordLabel.isVisible()) {
			showPasswordLabel.setVisible(false);
			hidePasswordLabel.setVisible(true);
			passwordField.setEchoChar('*');
		} else {
			showPasswordLabel.setVisible(true);
			hidePasswordLabel.setVisible(false);
			passwordField.setEchoChar((char) 0);
		}
	}
}
