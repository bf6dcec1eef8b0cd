/*
 * Stand-in for the old WeChat SDK com.tencent.mm.sdk (not served by any registry): BaseResp, the base of a response WeChat sends back.
 * This stand-in never makes one (see WXAPIFactory), so no response ever reaches the app.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/** 0 success, -1 error, -2 cancelled by the user. */
	public int errCode;

	/** Type of the request this answers, e.g. ConstantsAPI.COMMAND_PAY_BY_WX. */
	public abstract int getType();
}
