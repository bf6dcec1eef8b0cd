/*
 * Shows a two-button dialog whose message text is passed to the constructor and applied in
 * onCreate. Both buttons forward their clicks, unfiltered, to the supplied listener, so the
 * listener has to tell them apart by view id.
 */
package com.dorlalor.business.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlalor.business.R;

public class P2pDialogUpdate extends Dialog implements View.OnClickListener{

	public P2pDialogUpdate(Context context, int theme,
			LeaveMeetingResDialogListene listener,String textstr,String title_id) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.dialogstr = textstr;
	}
	Context context;
	private LeaveMeetingResDialogListene listener;
	private String dialogstr;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p2p_dialog_update);
		bt = (TextView) findViewById(R.id.p2ptv_restt_landdialog);
		bt.setOnClickListener(this);
		rt = (TextView) findViewById(R.id.p2ptv_restt_return);
		rt.setOnClickListener(this);
		tv_transcation_land = (TextView) findViewById(R.id.p2ptv_restt_landone);
		tv_transcation_land.setText(dialogstr);
	}
	TextView bt;
	TextView rt;
	TextView tv_transcation_land;

	/**
	 * With a null listener, every click throws a NullPointerException.
	 */
	public void onClick(View v) {
		listener.onClick(v);
	}
	
	
	/**
	 * bt and rt are assigned only in onCreate, so calling this before the dialog has been created
	 * throws a NullPointerException.
	 */
	public void setPsText(){
		bt.setText("稍后设置");
		rt.setText("立刻设置");
	}
	
	
	public interface LeaveMeetingResDialogListene {
		abstract void onClick(View v);
	}
	
}
