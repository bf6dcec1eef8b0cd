/*
 * Draws the classification name list, styling each row as selected or unselected from a parallel
 * list of "0"/"1" strings, and splits six-character names over two lines. setNamelist must be
 * called before the list asks for rows, since getCount reads namelist directly. setclickstate must
 * supply at least one state per name. Row views are reused through a ViewHolder kept in each row's
 * tag.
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
 *
 */
@SuppressLint("InflateParams")
public class ClassificationAdapter extends BaseAdapter {
	/**
	 * Source of the rows: its getData list decides the row count, and each entry is cast to
	 * ClassificationItem.
	 */
	GetClassificationResponse namelist;
	/**
	 * One state string per row, indexed by position.
	 */
	ArrayList<String> mclickstate = new ArrayList<String>();
	private LayoutInflater layoutInflater;
	private Context mcontext;

	/**
	 * 构造函数
	 * 
	 * 
	 */
	public ClassificationAdapter(Context context,
			ArrayList<HashMap<String, Object>> list) {
		this.mcontext = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public ClassificationAdapter(Context context) {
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
		ViewHolder viewHolder = new ViewHolder();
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
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// "0" shows the divider with black text on light grey (243, 243, 243), and "1" hides it
		// and uses the app's text and base colours. Any other value sets nothing, so a recycled
		// row keeps the style of the row it last showed.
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

		// Names of exactly six characters are split into pairs joined by bullets over two lines.
		// For example, "ABCDEF" becomes "AB•CD", a line break, then "•EF". Names of other lengths
		// are shown as they are.
		if (((ClassificationItem) namelist.getData().get(position)).getWareClassificationTypeName()
				.length() == 6) {
			String temptitle = ((ClassificationItem) namelist.getData().get(position))
					.getWareClassificationTypeName();
			String changetitle = temptitle.substring(0, 2) + "•"
					+ temptitle.substring(2, 4) + "\n" + "•"
					+ temptitle.substring(4, 6);
			viewHolder.title.setText(changetitle);

		} else {
			viewHolder.title.setText(((ClassificationItem) namelist.getData().get(position))
					.getWareClassificationTypeName());

		}

		return convertView;
	}

	public static class ViewHolder {
		TextView title;
		View line;
		RelativeLayout relativeLayout;
	}
}
