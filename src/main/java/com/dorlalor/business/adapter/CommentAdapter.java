/*
 * Builds one review row per entry: a row without "detailID" rates the store, and a row with one
 * rates a product. Each row is inflated fresh, so what the user enters lives in the caller's maps.
 * Rating changes go to ratingMap and text changes go to editMap, both keyed by position, and
 * getView restores them on every redraw. The last edit box touched is kept in index so that its
 * row takes focus again after the list redraws.
 */
package com.dorlalor.business.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorlalor.business.R;

import java.util.List;
import java.util.Map;

@SuppressLint({ "InflateParams", "ViewHolder", "ClickableViewAccessibility" })
public class CommentAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> commentData;
	private SparseIntArray ratingMap;//记录评价分数
	private SparseArray<String> editMap;//记录输入值
	// Position of the last edit box released after a touch; -1 means none yet.
	private int index=-1;

	public CommentAdapter(Context context,List<Map<String, String>> commentData,SparseArray<String> editMap,SparseIntArray ratingMap) {
		this.context = context;
		this.commentData = commentData;
		this.editMap=editMap;
		this.ratingMap = ratingMap;
	}

	@Override
	public int getCount() {
		return commentData.size();
	}
	@Override
	public Object getItem(int position) {
		return commentData.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.layout_comment_list_item, null);
			holder = new ViewHolder();
			holder.wareName = (TextView)convertView.findViewById(R.id.wareName);
			holder.wareSpec = (TextView)convertView.findViewById(R.id.wareSpec);
			holder.commentBar = (RatingBar)convertView.findViewById(R.id.commentBar);
			holder.commentText = (EditText)convertView.findViewById(R.id.commentText);
			
			TextView warescore=(TextView)convertView.findViewById(R.id.warescore);
			
			Map<String, String> commentItem = commentData.get(position);
			String detailID = commentItem.get("detailID");
			// An empty or missing "detailID" marks the store row, which shows "storeName" with a
			// store hint and label and hides the spec line.
			if(detailID == null || detailID.equals("")){
				holder.wareName.setText(commentItem.get("storeName"));
				holder.commentText.setHint("请写下对商家的描述吧");
				warescore.setText("商家评分");
				holder.wareSpec.setVisibility(View.GONE);
			} else{
				holder.wareName.setText(commentItem.get("wareName"));
				holder.wareSpec.setText(commentItem.get("wareAttribute"));
				holder.commentText.setHint("请写下对产品的描述吧");
				warescore.setText("产品评分");
			}
			// Listeners are attached before the saved values are restored, so the setText below
			// fires TextEvent, which writes the same text back into editMap.
			holder.commentBar.setOnRatingBarChangeListener(new RatingEvent(position));
			holder.commentText.setOnTouchListener(new TouchEvent(position));
			holder.commentText.addTextChangedListener(new TextEvent(position));
			// A position with no saved rating reads as 0.
			holder.commentBar.setRating(ratingMap.get(position)==0?0:ratingMap.get(position));
			holder.commentText.setText(editMap.get(position)==null?"":editMap.get(position));
			// Focus is cleared first so that only the row last touched gets it back.
			holder.commentText.clearFocus();
			if(index!=-1&&index==position){//设置焦点
				holder.commentText.requestFocus();
			}
		
		return convertView;
	}
	/**触摸EditView的方法
	 * 
	 */
	class TouchEvent implements View.OnTouchListener{
		/**所在的位置
		 * 
		 */
		int position;
		/**构造函数
		 * 
		 * @param position
		 */
		public TouchEvent(int position){
			this.position = position;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction()==MotionEvent.ACTION_UP) {
				index=position;
			}
			return false;
		}
		
	}
	/**评分的事件
	 * 
	 *
	 */
	class RatingEvent implements RatingBar.OnRatingBarChangeListener{
		/**所在的位置
		 * 
		 */
		int position;
		/**构造函数
		 * 
		 * @param position
		 */
		public RatingEvent(int position){
			this.position = position;
		}
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
			// Ratings are stored truncated to whole numbers: 3.5 is kept as 3, and a redraw then
			// shows 3.
			ratingMap.put(position, (int)rating);
		}
		
	}
	class TextEvent implements TextWatcher{
		int position;
		public TextEvent(int position){
			this.position = position;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Saves the full text after each edit, so editMap holds the latest text for this
			// position.
			editMap.put(position, s.toString());
			
		}
		
	}
	class ViewHolder {
		TextView wareName;
		TextView wareSpec;
		RatingBar commentBar;
		EditText commentText;
	}
}
