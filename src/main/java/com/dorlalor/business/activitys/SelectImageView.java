package com.dorlalor.business.activitys;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The tick image of a cart line (or of "select all") that also carries the line's data, so a
 * click handler can read the line from the view. status holds whether the line is ticked.
 */
public class SelectImageView extends ImageView {

	private String sid;
	private String wid;
	private String wareName;
	private String count;
	private String price;
	private String totalprice;
	private String product_url;
	private String stock_qty;
	private String status;

	public SelectImageView(Context context) {
		super(context);
	}

	public SelectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	public String getWareName() {
		return wareName;
	}

	public void setWareName(String wareName) {
		this.wareName = wareName;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

	public String getProduct_url() {
		return product_url;
	}

	public void setProduct_url(String product_url) {
		this.product_url = product_url;
	}

	public String getStock_qty() {
		return stock_qty;
	}

	public void setStock_qty(String stock_qty) {
		this.stock_qty = stock_qty;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
