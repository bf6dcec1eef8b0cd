/*
 * Stand-in for the old WeChat SDK com.tencent.mm.sdk (not served by any registry): WXMediaMessage, a shared message: title, description, thumbnail and a media object.
 */
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {

	/** The shared content: a web page or an image. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	/** Thumbnail image bytes. */
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}
}
