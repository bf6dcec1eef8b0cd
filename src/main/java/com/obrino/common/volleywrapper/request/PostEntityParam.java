package com.obrino.common.volleywrapper.request;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field sent in the POST JSON body under key (BaseRequestEntity.toJSONObject).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PostEntityParam {
	String key();
}
