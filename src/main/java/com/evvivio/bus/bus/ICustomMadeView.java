/*
 * Custom-line request callbacks: dialog toggles, then success or error code and message.
 */
package com.evvivio.bus.bus;

public interface ICustomMadeView {
	
	void showLoadingDialog();
	
	void hideLoadingDialog();
	
	void onCustomLineSucceed();
	
	void onCUstomLineFailure(int errCode, String errMsg);

}
