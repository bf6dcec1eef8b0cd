package com.dorlalor.business.base;

import android.app.Activity;

import com.dorlalor.business.widgets.LProgrssDialog;
import com.dorlalor.business.widgets.LProgrssDialog_circle;

/**
 * 所有页面的基类：绑定控件的钩子和两种加载对话框。
 */
public abstract class BaseFragmentActivity extends Activity {

	private LProgrssDialog progressDialog;
	private LProgrssDialog_circle progressDialog_circle;

	/**
	 * Binds the screen's views; each screen decides itself when to call it.
	 */
	protected abstract void findViewById();

	/**
	 * Shows the animated loading dialog; the dialog is made once per screen and reused.
	 */
	public void showCustomProgrssDialog() {
		if (progressDialog == null) {
			progressDialog = LProgrssDialog.createProgrssDialog(this);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Hides the animated loading dialog; callers also hide when nothing was shown.
	 */
	public void hideCustomProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Shows the circle loading dialog, made once per screen.
	 */
	public void showCustomProgrssDialog_circle() {
		if (progressDialog_circle == null) {
			progressDialog_circle = LProgrssDialog_circle.createProgrssDialog(this);
		}
		if (!progressDialog_circle.isShowing()) {
			progressDialog_circle.show();
		}
	}

	public void hideCustomProgressDialog_circle() {
		if (progressDialog_circle != null && progressDialog_circle.isShowing()) {
			progressDialog_circle.dismiss();
		}
	}
}
