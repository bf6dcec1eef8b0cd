/*
 * Stand-in for the old WeChat SDK com.tencent.mm.sdk (not served by any registry): ConstantsAPI.
 * Only the constant the app compares a response type with.
 */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

	/** Type of a pay request and of its response. */
	int COMMAND_PAY_BY_WX = 5;
}
