/*
 * Declares the three steps a view exposes: build, interact, copy input back.
 */
package com.zallador.installer.view;

public interface IView {
	void init();

	void interactWithView();

	void updateModel();
}
