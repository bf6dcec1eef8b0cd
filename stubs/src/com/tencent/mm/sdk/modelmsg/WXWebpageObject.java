/*
 * Stand-in for the old WeChat SDK com.tencent.mm.sdk (not served by any registry): WXWebpageObject, a shared web page.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	/** Address of the shared page. */
	public String webpageUrl;
}
