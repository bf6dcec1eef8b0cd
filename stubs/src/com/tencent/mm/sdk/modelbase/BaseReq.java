/*
 * Stand-in for the old WeChat SDK com.tencent.mm.sdk (not served by any registry): BaseReq, the base of every request handed to IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** Caller's tag for the request. */
	public String transaction;
}
