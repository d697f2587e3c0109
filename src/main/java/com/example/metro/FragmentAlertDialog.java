/*
 * Declares a dialog's show action and its positive and negative button handlers.
 */
package com.example.metro;

public interface FragmentAlertDialog {
	//ダイアログボタン
	public void doPositiveClick();
	public void doNegativeClick();

	//ダイアログ表示
	public void showDialog();
}
