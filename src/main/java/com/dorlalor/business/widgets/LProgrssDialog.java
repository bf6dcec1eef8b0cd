/*
 * Builds a centred loading dialog that plays a looping frame animation. createProgrssDialog makes
 * a new dialog on each call and stores it, with its animation, in static fields. onStop clears
 * those fields only for the dialog that was created last.
 */
package com.dorlalor.business.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorlalor.business.R;

public class LProgrssDialog extends Dialog {
	private static LProgrssDialog m_progrssDialog = null;
	private static AnimationDrawable anim = new AnimationDrawable();
	private LProgrssDialog(Context context) {
		super(context, R.style.SF_pressDialogCustom);
	}

	public static LProgrssDialog createProgrssDialog(Context context) {
		m_progrssDialog = new LProgrssDialog(context);
		anim = new AnimationDrawable();
		m_progrssDialog.setContentView(R.layout.custom_progress_dialog);
		WindowManager.LayoutParams lp = m_progrssDialog.getWindow().getAttributes();  
		lp.alpha = 1f; // 透明度  
		lp.dimAmount = 0.3f; // 黑暗度  
		m_progrssDialog.getWindow().setAttributes(lp);  
		m_progrssDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		ImageView loadimg =(ImageView) m_progrssDialog.findViewById(R.id.progressBarCircularIndetermininate);
		   // Loads drawables dh1 to dh5 by name, each shown for 200 ms, so one loop lasts 1000 ms;
		   // a missing name yields id 0, and getDrawable then throws Resources.NotFoundException.
		   for (int i = 1; i <= 5; i++) {
		        int id = context.getResources().getIdentifier("dh" + i, "drawable", context.getPackageName());	        
		        Drawable drawable = context.getResources().getDrawable(id);
		        anim.addFrame(drawable,200);
		 }
		anim.setOneShot(false);
		loadimg.setImageDrawable(anim);
		anim.start();
		return m_progrssDialog;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The identity check stops an older dialog, when it stops, from clearing the fields of a
		// newer one.
		if (m_progrssDialog == this) {
			m_progrssDialog = null;
			anim = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (m_progrssDialog == null) {
			return;
		}
	}
}
