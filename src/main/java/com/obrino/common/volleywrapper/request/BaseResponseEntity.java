package com.obrino.common.volleywrapper.request;

/**
 * Base of the entities that server answers are read into (cart lines, categories, coupons).
 * Subclasses hold the fields as strings with getters and setters.
 */
public class BaseResponseEntity {

	public BaseResponseEntity() {
	}
}
