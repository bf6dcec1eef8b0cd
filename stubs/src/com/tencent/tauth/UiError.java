/*
 * Stand-in for the QQ open SDK (not served by any registry): com.tencent.tauth.UiError, the error given to IUiListener.onError.
 * The app reads none of its members, and this stand-in never makes one.
 */
package com.tencent.tauth;

public class UiError {
}
