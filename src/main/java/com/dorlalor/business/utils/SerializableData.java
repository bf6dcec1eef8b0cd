package com.dorlalor.business.utils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Carries a row map (or a list of them) through a Bundle with putSerializable. The maps are kept
 * as given, not copied.
 */
public class SerializableData implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, String> map;
	private List<Map<String, String>> list;

	public SerializableData(Map<String, String> map) {
		this.map = map;
	}

	public SerializableData(List<Map<String, String>> list) {
		this.list = list;
	}

	public Map<String, String> getMap() {
		return map;
	}

	public List<Map<String, String>> getList() {
		return list;
	}
}
