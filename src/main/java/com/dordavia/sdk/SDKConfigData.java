/*
 * Holds string configuration values in a map and reads them back typed. Values stay raw strings,
 * and each typed getter parses on every read, falling back to false or zero when a key is absent.
 */
package com.dordavia.sdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SDKConfigData {
	Map<String, String> configs = new HashMap<String, String>();

	public boolean contains(String key) {
		return configs.containsKey(key);
	}

	public String get(String key) {
		return configs.get(key);
	}

	public SDKConfigData() {
	}

	/**
	 * Copies every entry of the given map through put, so a null map yields an empty config.
	 */
	public SDKConfigData(Map<String, String> allConfigs) {
		this();
		if (allConfigs != null) {
			Iterator<String> keyIter = allConfigs.keySet().iterator();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				put(key, allConfigs.get(key));
			}
		}
	}

	public boolean getBoolean(String key) {
		String boolStr = getString(key);
		if (boolStr == null){ return false; }
		
		return Boolean.parseBoolean(boolStr);
	}

	/**
	 * Returns the live backing map, so writes through it change this object.
	 */
	public Map<String, String> getConfigs() {
		return configs;
	}

	/**
	 * A missing key gives zero, here and in the other numeric getters, but a present value that
	 * isn't numeric, such as "abc", makes the parse throw NumberFormatException.
	 */
	public Double getDouble(String key) {
		String d = getString(key);
		if (d == null) {
			return 0.0;
		} else {
			return Double.parseDouble(d);
		}
	}

	public Float getFloat(String key) {
		String d = getString(key);
		if (d == null) {
			return 0.0f;
		} else {
			return Float.parseFloat(d);
		}
	}

	public Integer getInt(String key) {
		String d = getString(key);
		if (d == null) {
			return 0;
		} else {
			return Integer.parseInt(d);
		}
	}

	public Long getLong(String key) {
		String d = getString(key);

		if (d == null) {
			return 0l;
		} else {
			return Long.parseLong(d);
		}
	}

	/**
	 * A key mapped to null and an absent key both give null.
	 */
	public String getString(String key) {
		if (this.contains(key)) {
			return this.get(key);
		} else {
			return null;
		}
	}

	public void put(String key, String value) {
		configs.put(key, value);
	}
}
