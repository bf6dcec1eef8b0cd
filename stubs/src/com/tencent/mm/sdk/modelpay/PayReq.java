/*
 * Stand-in for the old WeChat SDK com.tencent.mm.sdk (not served by any registry): PayReq, a request to pay an order in WeChat.
 * Handing it to sendReq pays nothing: see WXAPIFactory.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;
}
