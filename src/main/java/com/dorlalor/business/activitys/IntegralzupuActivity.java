/*
 * Displays a fixed two-level expandable list of member names built only from the hard-coded
 * arrays. onCreate registers the activity with AppManager, builds and attaches the adapter in
 * init, then fills filterConditionList through getAllFilterCondition. The adapter reads group rows
 * from names and child rows from filterConditionList by the same group position, so every group
 * shows the same five child entries.
 */
package com.dorlalor.business.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlalor.business.R;
import com.dorlalor.business.common.AppManager;
import com.dorlalor.business.common.ByklVolley;
import com.dorlalor.business.common.CharsetJsonRequest;
import com.dorlalor.business.common.DemoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralzupuActivity extends Activity {	

    private ImageView backBtn;
	private ExpandableListView expandableListView1;
	/**
	 * Anonymous adapter created in init; it indexes names and filterConditionList with the same
	 * group position, so the two must have one entry per group.
	 */
	BaseExpandableListAdapter expand;
	
	// 定义字符串数组，并赋值
	String[] names = new String[] { "一级会员:李小明", "一级会员:岳不群", "一级会员:郭靖", "一级会员:李小明",
			"一级会员:岳不群", "一级会员:郭靖", "一级会员:李小明", "一级会员:岳不群","一级会员:郭靖", "一级会员:李小明",
			"一级会员:岳不群", "一级会员:郭靖", "一级会员:李小明", "一级会员:岳不群","一级会员:郭靖", "一级会员:李小明",
			"一级会员:岳不群", "一级会员:郭靖"
			};
	// 用于定义二级列表
	List<List<Map<String, String>>> filterConditionList = 
			new ArrayList<List<Map<String, String>>>();
	/**
	 * Built in init with one map per entry of names, each stored under the key "names".
	 */
	ArrayList<Map<String, String>> group;
	// 二级列表子项
	String[] names2= new String[]{ "二级会员:丘处机", "二级会员:王处一", "二级会员:欧阳克", "二级会员:洪七公", "二级会员:黄药师" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralzupu);
		AppManager.getInstance().addActivity(this);
		init();
		// 建立物料信息列表
		filterConditionList.clear();
		// The adapter was attached in init while this list was still empty; it reads the list only
		// when child counts or child rows are requested, so filling it here is enough for the
		// children to appear.
		getAllFilterCondition();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
    protected void onResume() {
        super.onResume();
    }

	private void init() {
		
		backBtn = (ImageView) findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IntegralzupuActivity.this.finish();
			}
		});

		expandableListView1 = (ExpandableListView) findViewById(R.id.expandableListView1);
		// Removing both indicators hides the default expand arrows, leaving only the inflated row
		// layouts.
		expandableListView1.setGroupIndicator(null);
		expandableListView1.setChildIndicator(null);
		group = new ArrayList<Map<String, String>>();
		for (int i = 0; i < names.length; i++) {
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("names", names[i]);
			group.add(maps);
		}
		
		// 绑定数据，生成列表
		expand = new BaseExpandableListAdapter() {
			
			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}
			
			@Override
			public boolean hasStableIds() {
				return true;
			}
			
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				 // Each call inflates a fresh row and ignores convertView, so row views are not
				 // reused; the title is names[groupPosition].
				 View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_group_item, null);
				 TextView tv = (TextView) view.findViewById(R.id.title);
				 tv.setText(names[groupPosition]);
				return view;
			}
			
			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}
			
			//返回一级列表的个数     
			@Override
			public int getGroupCount() {
				// The group count comes from names, so filterConditionList must hold at least
				// names.length lists or getChildrenCount throws IndexOutOfBoundsException.
				return names.length;
			}
			
			@Override
			public Object getGroup(int groupPosition) {
				return names[groupPosition];
			}
			
			//返回某个一级列表所包含的二级列表的个数
			@Override
			public int getChildrenCount(int groupPosition) {
				return filterConditionList.get(groupPosition).size();
			}
			
			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView,
					ViewGroup parent) {
				View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_child_item, null);
				TextView tv = (TextView) view.findViewById(R.id.title);
				// Child text is the "names" value of the map at that group and child position.
				tv.setText(filterConditionList.get(groupPosition).get(childPosition).get("names"));
				return view;

			}
			
			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}
			
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return filterConditionList.get(groupPosition).get(childPosition).get("names");
			}
		};
		expandableListView1.setAdapter(expand);
		expand.notifyDataSetChanged();
		
		//子列表的点击监听事件
		expandableListView1.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// A child tap only redraws the list; returning true marks the click as handled.
				expand.notifyDataSetChanged();
				return true;
			}
		});
	}
	
	//生成二级列表所需的数据
	private void getAllFilterCondition() {
		// 建立物料信息列表
		for (int k = 0; k < names.length; k++) {
			// One child list per group: with the 18 entries in names this yields 18 lists, each
			// holding the five names2 entries in order.
			List<Map<String, String>> materialInfoList = new ArrayList<>();
			
			// The bound is a literal 5, not names2.length, so names2 must keep at least five
			// entries or this throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < 5; i++) {
				Map<String, String> materialInfoItemMap = new HashMap<>();
				materialInfoItemMap.put("names", names2[i]);
				materialInfoList.add(materialInfoItemMap);
			}
			filterConditionList.add(materialInfoList);
		}
	}
	 
	private void ty_integralson() {
		// Posts to /integralson with the same JSON and SessionID headers as the other screens; the
		// success listener only prints the response.
		JSONObject jsonObject = new JSONObject();
		try {
	        jsonObject.put("user_id", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 
		CharsetJsonRequest jsonRequest = new CharsetJsonRequest(Request.Method.POST, getResources()
				.getString(R.string.address_base) + "/integralson", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("tuuyuu integralson success:" + response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(IntegralzupuActivity.this.getApplicationContext(), getString(R.string.text_error_exception), Toast.LENGTH_SHORT);
						System.out.println("tuuyuu fail:" + error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8"); 
				headers.put("SessionID", DemoApplication.getInstance().getTuuuu_session_id());
				return headers;
			}
		};
		ByklVolley.getInstance(IntegralzupuActivity.this.getApplicationContext()).getRequestQueue().add(jsonRequest);
	}
	
	 
}
