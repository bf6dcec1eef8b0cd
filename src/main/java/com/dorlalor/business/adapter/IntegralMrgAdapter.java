/*
 * Lists points records, one map per row, inflating a fresh row each time. Each row shows the
 * source type, with the amount added when money is positive, a label chosen by type, and the
 * points with a plus sign when positive. It also shows a line of friend type, nickname and time, a
 * level icon and name picked from friend_member_type, and the radix value.
 */
package com.dorlalor.business.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalor.business.R;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint({"InflateParams","ViewHolder"})
public class IntegralMrgAdapter extends BaseAdapter {
	private Context context;
	//数据源
	private ArrayList<Map<String,String>> address;
	
	public IntegralMrgAdapter(Context context, ArrayList<Map<String, String>> address)
	{
		this.context = context;
		this.address = address;
	}
	

	@Override
	public int getCount() {
		return address.size();
	}

	@Override
	public Object getItem(int position) {
		return address.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_integralmrg_item, null);
		TextView engender_type = (TextView) view.findViewById(R.id.engender_type);
		TextView author = (TextView) view.findViewById(R.id.title2);
		TextView integral = (TextView) view.findViewById(R.id.integral);
		TextView friendinfo = (TextView) view.findViewById(R.id.title5);
		TextView levelname = (TextView) view.findViewById(R.id.levelname);
		// money is parsed as a float and must be numeric, or Float.valueOf throws
		// NumberFormatException. For example, "12.5" shows the type followed by ":12.5", while "0"
		// or a negative amount shows only the type.
		if(Float.valueOf(address.get(position).get("money"))>0){
			engender_type.setText(new StringBuilder().append(address.get(position).get("engender_type")).toString()+":"+new StringBuilder().append(address.get(position).get("money")).toString());
		}else engender_type.setText(address.get(position).get("engender_type"));
		// Only type "1" and type "0" choose a label; any other value leaves the title2 view with
		// its layout text.
		if(address.get(position).get("type").equals("1")){
			author.setText("积分转换兔币"+new StringBuilder().append(address.get(position).get("integral")).toString());
		}else if(address.get(position).get("type").equals("0")){
			author.setText("增加积分"+new StringBuilder().append(address.get(position).get("integral")).toString());
		}
		// Positive points get an explicit "+", so "30" becomes "+30", while negative values keep
		// their own minus sign and zero shows as is.
		if(Float.valueOf(address.get(position).get("integral"))>0){
			integral.setText("+"+new StringBuilder().append(address.get(position).get("integral")).toString());
		}else integral.setText(address.get(position).get("integral"));
		// Each field goes through StringBuilder.append, so a missing key shows as "null", and the
		// fields are separated by two spaces.
		friendinfo.setText(new StringBuilder().append(address.get(position).get("friend_type")).toString()+"  "+new StringBuilder().append(address.get(position).get("nick_name")).toString()+"  "+new StringBuilder().append(address.get(position).get("engender_time")));
		ImageView levelimg = (ImageView) view.findViewById(R.id.imglevel);
		// Level codes "0" through "4" set an icon and a name, with codes 1, 2 and 3 using icons 3,
		// 1 and 2. Any other code leaves the layout's default image and text.
		if(address.get(position).get("friend_member_type").equals("0")){ 
			levelimg.setImageResource(R.drawable.icon_levelimg_0); //普通用户设置
			levelname.setText("注册会员");
		}else if(address.get(position).get("friend_member_type").equals("1")){ 
			levelimg.setImageResource(R.drawable.icon_levelimg_3);
			levelname.setText("铜牌会员");
		}else if(address.get(position).get("friend_member_type").equals("2")){ 
			levelimg.setImageResource(R.drawable.icon_levelimg_1);
			levelname.setText("银牌会员");
		}else if(address.get(position).get("friend_member_type").equals("3")){ 
			levelimg.setImageResource(R.drawable.icon_levelimg_2);  //金牌用户
			levelname.setText("金牌会员");
		}else if(address.get(position).get("friend_member_type").equals("4")){ 
			levelimg.setImageResource(R.drawable.icon_levelimg_4);
			levelname.setText("钻石会员");
		}
		TextView radix = (TextView) view.findViewById(R.id.radix);
		radix.setText(address.get(position).get("radix"));
		return view;
	}
	
}
