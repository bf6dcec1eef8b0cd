package com.dorlalor.business.request;

/**
 * One cart promotion tier from /index promo_cart_list: spend "amount" to get what "info"
 * describes. Amounts are decimal strings, read with Float.valueOf.
 */
public class CartPrompItem {

	// 满多少元
	private String amount;
	private String tag;
	// 可享受的优惠描述
	private String info;
	private String ptag;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getPtag() {
		return ptag;
	}

	public void setPtag(String ptag) {
		this.ptag = ptag;
	}
}
