/*
 * Copies one JSON object onto a bean by reflection, key by key, through the bean's setters that
 * take one String.
 */
package com.garrelix.mappinparty.parser;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONObject;

/** Turns one JSON object of a server reply into a bean such as DataParserNew. */
public class JSONHandler {

	public JSONHandler() {
	}

	/**
	 * Creates a cls and, for each key of the object, calls its public setter named "set" plus the
	 * key with a capital first letter, passing the value as text. A JSON null is passed as the text
	 * "null", which the screens test for. Keys without such a setter are skipped. cls is given
	 * directly, so packageName (the package of the beans) is not needed to find it.
	 */
	public Object parse(String json, Class<?> cls, String packageName) throws Exception {
		JSONObject object = new JSONObject(json);
		// Needs a public no-argument constructor; without one this throws and parse fails.
		Object bean = cls.newInstance();
		Iterator<?> keys = object.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// An empty key would make charAt(0) throw, so it is skipped.
			if (key.length() == 0) {
				continue;
			}
			Method setter;
			try {
				setter = cls.getMethod("set" + Character.toUpperCase(key.charAt(0)) + key.substring(1), String.class);
			} catch (NoSuchMethodException e) {
				continue;
			}
			// Numbers, booleans and nested objects reach the setter as their text, so 12 arrives
			// as "12".
			setter.invoke(bean, String.valueOf(object.get(key)));
		}
		return bean;
	}
}
