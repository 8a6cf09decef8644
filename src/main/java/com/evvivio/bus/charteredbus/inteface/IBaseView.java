/*
 * Hooks to show and hide a loading dialog, shared by the charter view interfaces that extend it.
 */
package com.evvivio.bus.charteredbus.inteface;

public interface IBaseView {
	public void showLoadingDialog();
	public void hideLoadingDialog();
}
