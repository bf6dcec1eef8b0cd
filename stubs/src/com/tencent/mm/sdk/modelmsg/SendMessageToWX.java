/*
 * Stand-in for the old WeChat SDK com.tencent.mm.sdk (not served by any registry): SendMessageToWX and its Req, a share of a message to a chat, Moments or favourites.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	/** A share request. */
	public static class Req extends BaseReq {

		/** To a chat. */
		public static final int WXSceneSession = 0;
		/** To Moments. */
		public static final int WXSceneTimeline = 1;
		/** To favourites. */
		public static final int WXSceneFavorite = 2;

		/** What is shared. */
		public WXMediaMessage message;
		/** Where it is shared to, one of the WXScene constants. */
		public int scene;
	}
}
