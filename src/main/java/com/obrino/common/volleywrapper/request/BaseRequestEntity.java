/*
 * Base for request objects described by annotations. The class's Action annotation supplies the
 * path segment, RequestParam fields become query parameters, and PostEntityParam fields become a
 * JSON body of string values. Field values are read through the getters AbstractEntity finds, so
 * each annotated field needs a public getter.
 */
package com.obrino.common.volleywrapper.request;

import android.net.Uri;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.obrino.common.utils.LogUtils;
import com.obrino.common.volleywrapper.MultipartEntity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Map;

/**
 * brief 统一管理各种baseUrl和方法的地方
 *
 */
public abstract class BaseRequestEntity extends AbstractEntity {

	public static final String BASEURL = "https://m.service.example";	
	
	/**
	 * Runs during construction, before the subclass's own field initialisers, so only class
	 * annotations are read here. A subclass without an Action annotation throws
	 * NullPointerException, because getAction reads the missing annotation.
	 */
	public BaseRequestEntity(){
		registAction(getAction());
	}
	
	/**
	 * 将请求对应的Response class注册到RequestResponseMatching的hash map中
	 * 
	 * @param action
	 */
	public void registAction(String action){
		// The response class is registered under the action, and this repeats on every instance.
		// Classes without CorrespondingResponseEntity are not registered.
		CorrespondingResponseEntity correspondingResponseAnno = this.getClass().getAnnotation(CorrespondingResponseEntity.class);
		if(correspondingResponseAnno != null){
			RequestResponseMatching.putClass(action, correspondingResponseAnno.correspondingResponseClass());
		}
	}

	/**
	 * 请求对应的action应该定义在Action annotation中，所以通过注解获取相应的值
	 */
	public String getAction() {
		Action actionAnno = this.getClass().getAnnotation(Action.class);
		String action = actionAnno.action();
		return action;
	}
	
	/**
	 * 请求字符串是这么构造出来的： baseUrl/action?key=value
	 * 
	 * 只有加上RequestParam annotation的成员变量才会作为参数，
	 * 利用getter方法，然后以key, getterResult的键值对拼接成请求url
	 *
	 */
	public String getRequestUrl() {
		// getDeclaredFields returns only fields declared by the concrete class, not those
		// inherited from superclasses.
		Field[] fields = this.getClass().getDeclaredFields(); //获取request entity的所有成员变量
		
		// 按照以下方式构建请求url：baseUrl/action?key=value
		String urlStr = this.getBaseUrl() + "/" + this.getAction();
		// Example: action "list" and a RequestParam key "page" whose getter returns 2 give BASEURL
		// + "/api/list?page=2".
		Uri parsedUrl = Uri.parse(urlStr);
		Uri.Builder builder = parsedUrl.buildUpon();

		for (Field field : fields) {
			// annotation loop
			RequestParam param = field.getAnnotation(RequestParam.class);
			// Fields with an empty key or a null getter result are left out. Reflection errors are
			// printed and only that field is skipped, so a URL is always returned.
			if (param != null && !"".equals(param.key())) {
				try {
					Method getter = getGetterMethodForField(field);
					if (getter.invoke(this)!= null) {
						// The getter is called up to four times per field, so it must return the
						// same value each time.
						LogUtils.log("urlparam", "ori =  "+getter.invoke(this));
						LogUtils.log("urlparam", "aft =  "+URLEncoder.encode(String.valueOf(getter.invoke(this))));
						// appendQueryParameter does its own encoding, so the URLEncoder line above
						// only feeds the log.
						builder.appendQueryParameter(param.key(), String.valueOf(getter.invoke(this)));
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}

		String url = builder.build().toString();
		return url;
	}
	
	/**
	 * 子类可重载此方法以使用不同的baseUrl
	 */
	public String getBaseUrl() {
		// The default base is BASEURL plus "/api"; getRequestUrl then appends "/" and the action.
		String baseUrl = BASEURL + "/api";
		return baseUrl;
	}
	
	/**
	 * 将post所带的数据放入JSONObject返回作为POST所需的JSON数据
	 * 
	 * 只有被PostEntityParam annotation修饰的成员变量才要被处理
	 */
	@Override
	public JSONObject toJSONObject() {
		// Each value is put as its String.valueOf text, so numbers and booleans arrive as JSON
		// strings, and null getter results are omitted.
		JSONObject jsonObject = new JSONObject();
		Field[] fields = this.getClass().getDeclaredFields();// 获取request entity的所有成员变量
		for (Field field : fields) {
			// annotation loop
			PostEntityParam param = field
					.getAnnotation(PostEntityParam.class);
			if (param != null && !"".equals(param.key())) {
				try {
					/*
					 * 成员变量都是私有的，所以要获取成员变量的信息，必须经过getter方法来访问
					 */
					Method getter = getGetterMethodForField(field);
					if (getter.invoke(this) != null){
						try {
							jsonObject.put(param.key(),
									String.valueOf(getter.invoke(this)));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (NoSuchMethodException e) {
					// Unlike getRequestUrl, any reflection failure here aborts the whole body with
					// an IllegalStateException naming the key.
					throw new IllegalStateException("Cannot read post param " + param.key(), e);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("Cannot read post param " + param.key(), e);
				} catch (IllegalArgumentException e) {
					throw new IllegalStateException("Cannot read post param " + param.key(), e);
				} catch (InvocationTargetException e) {
					throw new IllegalStateException("Cannot read post param " + param.key(), e);
				}
			}
		}
		return jsonObject;
	}
	
	@Override
	public Map<String, String> getFormMap() {
		// Returns null by default; a subclass must override this to send form data.
		return null;
	}
	
	@Override
	public MultipartEntity getFormEntity() {
		return null;
	}
	
}
