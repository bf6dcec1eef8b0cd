/*
 * Stand-in for the QQ open SDK (not served by any registry): com.tencent.tauth.IUiListener, the outcome of a QQ call.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
