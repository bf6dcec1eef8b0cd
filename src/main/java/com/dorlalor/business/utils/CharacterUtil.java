/*
 * Holds a shared empty-string constant, which LocationUtils uses as its default.
 */
package com.dorlalor.business.utils;

public class CharacterUtil {
	 
    /**
     * 空字符
     */
    public static final String EMPTY_STRING = "";
}
