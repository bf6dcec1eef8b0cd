package com.obrino.common.volleywrapper.request;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The entity class that the answer to this request is read into; registered per action by
 * BaseRequestEntity.registAction.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CorrespondingResponseEntity {
	Class<?> correspondingResponseClass();
}
