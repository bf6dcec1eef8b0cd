package com.obrino.common.volleywrapper.request;

import java.util.HashMap;
import java.util.Map;

/**
 * Which response entity class answers each action. Request entities register themselves when
 * constructed; a later registration for the same action replaces the earlier one.
 */
public class RequestResponseMatching {

	private static final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();

	public static synchronized void putClass(String action, Class<?> responseClass) {
		classes.put(action, responseClass);
	}
}
