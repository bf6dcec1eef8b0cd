/*
 * Builds a centred progress dialog from the circle layout, fully opaque, with the background
 * dimmed by 30%; unlike LProgrssDialog it sets up no frame animation itself.
 */
package com.dorlalor.business.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.WindowManager;

import com.dorlalor.business.R;

public class LProgrssDialog_circle extends Dialog {
	private static LProgrssDialog_circle m_progrssDialog = null;
	private static AnimationDrawable anim = new AnimationDrawable();
	private LProgrssDialog_circle(Context context) {
		super(context, R.style.SF_pressDialogCustom);
	}

	public static LProgrssDialog_circle createProgrssDialog(Context context) {
		// Each call replaces the static reference with a new dialog.
		m_progrssDialog = new LProgrssDialog_circle(context);
		m_progrssDialog.setContentView(R.layout.custom_progress_dialog_circle);
		WindowManager.LayoutParams lp = m_progrssDialog.getWindow().getAttributes();  
		lp.alpha = 1f; // 透明度  
		lp.dimAmount = 0.3f; // 黑暗度  
		m_progrssDialog.getWindow().setAttributes(lp);  
		m_progrssDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return m_progrssDialog;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the most recently created dialog clears the static reference when it stops.
		if (m_progrssDialog == this) {
			m_progrssDialog = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (m_progrssDialog == null) {
			return;
		}
	}
}
