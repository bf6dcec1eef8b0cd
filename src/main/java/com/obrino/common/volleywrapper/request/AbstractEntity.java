/*
 * Gives request entities reflection helpers. They map a field to its public getter or setter by
 * naming convention, and a field type to an opt-prefixed lookup method on the imported JSONObject
 * class. Subclasses must supply the abstract JSON and form serialisation hooks. All lookups throw
 * NoSuchMethodException to the caller when nothing matches.
 */
package com.obrino.common.volleywrapper.request;

import com.alibaba.fastjson.JSONObject;
import com.obrino.common.volleywrapper.MultipartEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;

/**
 * @brief 存放各种类通用方法的地方
 *
 */
public abstract class AbstractEntity {
	
	/**
	 * 根据给定的成员变量找对应的getter方法
	 * 
	 * boolean类型的getter是isXXX,其余是getXXX
	 * 
	 * @param field
	 * 
	 * @return 找到的getter method,如果没找到则抛出NoSuchMethodException
	 */
	protected Method getGetterMethodForField(Field field) throws NoSuchMethodException {
		// Examples: boolean isOpen gives isOpen, boolean visible gives isVisible, Boolean isOpen
		// gives getIsOpen, and String name gives getName. A boolean field named exactly "is"
		// leaves an empty name, and charAt then throws StringIndexOutOfBoundsException.
		String fName = field.getName();
		String type = "get";
		if (field.getType().equals(boolean.class)) {
			type = "is";
			// Only primitive boolean gets the "is" prefix; Boolean fields use "get". Only the
			// leading "is" is removed from the name.
			if (field.getName().startsWith("is")) {
				fName = fName.substring(2);
			}
		}
		String fChar = String.valueOf(fName.charAt(0));
		// Locale.ENGLISH keeps the upper-casing independent of the device locale, such as a
		// Turkish one.
		String methodName = type + fChar.toUpperCase(Locale.ENGLISH)
				+ fName.substring(1);
		// getMethod finds only public methods, including inherited ones.
		return this.getClass().getMethod(methodName);
	}

	/**
	 * 根据给定的成员变量找对应的setter方法
	 * 
	 * @param field
	 * 
	 * @return 对应的setter method,如果没找到则抛出NoSuchMethodException
	 */
	protected Method getSetterMethodForField(Field field) throws NoSuchMethodException {
		// boolean isOpen maps to setOpen(boolean). The parameter type must equal the field type
		// exactly, so a Boolean field needs setX(Boolean).
		String fName = field.getName();
		if (field.getType().equals(boolean.class) && field.getName().startsWith("is")) {
			fName = fName.substring(2);
		}

		String fChar = String.valueOf(fName.charAt(0));
		String methodName = "set" + fChar.toUpperCase(Locale.ENGLISH)
				+ fName.substring(1);
		return this.getClass().getMethod(methodName, field.getType());
	}

	/**
	 * 获取与给定field class类型匹配的JSONObject取值方法
	 * 
	 * 方法名以opt为前缀,再按类型拼接: Int, Double, Boolean, String, Long
	 * 
	 * @param classType
	 */
	protected Method getCorespondingGetterOfJSONObject(Class<?> classType) throws NoSuchMethodException {
		// A type outside the five listed leaves the name as a bare "opt". getDeclaredMethod then
		// needs a method of that name, taking one String, declared on JSONObject itself; inherited
		// methods are not searched.
		String prefix = "opt";
		if (classType.equals(int.class) || classType.equals(Integer.class)) {
			prefix += "Int";
		} else if (classType.equals(double.class) || classType.equals(Double.class)) {
			prefix += "Double";
		} else if (classType.equals(boolean.class) || classType.equals(Boolean.class)) {
			prefix += "Boolean";
		} else if (classType.equals(String.class)) {
			prefix += "String";
		} else if (classType.equals(long.class) || classType.equals(Long.class)) {
			prefix += "Long";
		}
		Method method = JSONObject.class.getDeclaredMethod(prefix, String.class);
		return method;
	}
	
	/**
	 * 通用的方法，将request entity成员变量中的属性按名/值对的形式放入JSONObject中
	 * 再将JSONObject返回作为后台POST所需的JSON数据
	 */
	public abstract JSONObject toJSONObject();
	
	public abstract Map<String, String> getFormMap();
	
	public abstract MultipartEntity getFormEntity();
}
