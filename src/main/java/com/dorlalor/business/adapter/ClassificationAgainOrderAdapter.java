/*
 * Draws the same selectable classification name list as ClassificationAdapter, with the same row
 * layout and "0"/"1" styling, but shows each name unchanged, without the six-character split.
 * setNamelist must be called before the list is laid out, because getCount reads namelist
 * directly. setclickstate must give one state per name. Rows are recycled through a ViewHolder
 * kept as the view's tag.
 */
package com.dorlalor.business.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlalor.business.R;
import com.dorlalor.business.request.ClassificationItem;
import com.dorlalor.business.request.GetClassificationResponse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * 分类列表的数据适配
 *
 */
@SuppressLint("InflateParams")
public class ClassificationAgainOrderAdapter extends BaseAdapter {
	/**
	 * Its getData list decides the row count, and each entry is cast to ClassificationItem when
	 * drawn.
	 */
	GetClassificationResponse namelist;
	/**
	 * Selection state per position. The default list is empty, so without setclickstate the first
	 * getView call throws IndexOutOfBoundsException.
	 */
	ArrayList<String> mclickstate = new ArrayList<String>();
	private LayoutInflater layoutInflater;
	private Context mcontext;

	/**
	 * 构造函数
	 *
	 *
	 */
	public ClassificationAgainOrderAdapter(Context context,
										   ArrayList<HashMap<String, Object>> list) {
		this.mcontext = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public ClassificationAgainOrderAdapter(Context context) {
		this.mcontext = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return namelist.getData().size();
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	public void onDestroy() {
	}

	public void setNamelist(GetClassificationResponse getClassificationResponse) {
		this.namelist = getClassificationResponse;
	}
	public void setclickstate(ArrayList<String> clickstate) {
		this.mclickstate = clickstate;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassificationAgainOrderAdapter.ViewHolder viewHolder = new ClassificationAgainOrderAdapter.ViewHolder();
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.activity_classification_item, null);
			viewHolder.line = (View) convertView.findViewById(R.id.line);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.classification_title);
			viewHolder.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.classificationitembg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ClassificationAgainOrderAdapter.ViewHolder) convertView.getTag();
		}

		// The style follows the state string. Values other than "0" and "1" change nothing, so a
		// recycled row keeps its previous look.
		if (mclickstate.get(position).equals("0")) {
			viewHolder.line.setVisibility(View.VISIBLE);
			viewHolder.title.setTextColor(Color.BLACK);
			viewHolder.relativeLayout.setBackgroundColor(Color.rgb(243, 243,
					243));
		} else if (mclickstate.get(position).equals("1")) {
			viewHolder.line.setVisibility(View.GONE);
			viewHolder.title.setTextColor(mcontext.getResources().getColor(
					R.color.color_text_black1));
			viewHolder.relativeLayout.setBackgroundColor(mcontext
					.getResources().getColor(R.color.color_base));
		}

			// The name is shown as given, whatever its length.
			viewHolder.title.setText(((ClassificationItem) namelist.getData().get(position))
					.getWareClassificationTypeName());
		return convertView;
	}

	public static class ViewHolder {
		TextView title;
		View line;
		RelativeLayout relativeLayout;
	}
}
