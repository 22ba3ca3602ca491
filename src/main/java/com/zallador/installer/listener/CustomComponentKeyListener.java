package com.zallador.installer.listener;

import com.wm.distman.install.IInstallerAccess;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;

/**
 * Custom component key listener. When pressed key is tab or enter press the button.  
 * 
 *
 */
public class CustomComponentKeyListener implements KeyListener {

	protected Component src;
	protected Component dst;
	protected boolean click;
	protected IInstallerAccess installerAccess;
	
	/**
	 * Constructs custom component key listener.
	 * 
	 * @param dst
	 * @param click should be true when JButton and false when JComponent
	 */
	public CustomComponentKeyListener(Component dst, boolean click) {
		this.dst = dst;
		this.click = click;
	}
	
	public CustomComponentKeyListener(IInstallerAccess installerAccess, Component dst, boolean click) {
		this(dst, click);
		this.installerAccess = installerAccess;
	}

	@Override
	public void keyPressed(KeyEvent keyEvent) {
		// Both key code and key char are checked so Tab and Enter are caught however the event
		// reports them.
		if(keyEvent.getKeyCode() == KeyEvent.VK_TAB || keyEvent.getKeyChar() == '\t' 
		   || keyEvent.getKeyCode() == KeyEvent.VK_ENTER || keyEvent.getKeyChar() == '\n') {
			keyEvent.consume();
			if (installerAccess != null) {
				// With an installer handle, the target is always the Next button, replacing the
				// dst given to the constructor.
				dst = installerAccess.getNextButton();
			}
			dst.requestFocus();
			// Casts without a check; click must be true only when dst is a JButton, or a
			// ClassCastException follows.
			if(click)
				((JButton)dst).doClick();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// NOP
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// NOP
	}

	public boolean isManagingFocus() {
		return true;
	}

}
