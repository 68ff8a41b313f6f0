// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class JSONStringBuilder {

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	/**
	 * One compact JSON object of the fields marked @JSONStringOrder, in the order of their
	 * values, keyed by field name.
	 */
	public static String getJSONString(Object inObject) {
		List<Field> tmpFields = new ArrayList<Field>();
		for (Class<?> c = inObject.getClass(); c != null; c = c.getSuperclass()) {
			for (Field tmpField : c.getDeclaredFields()) {
				if (tmpField.isAnnotationPresent(JSONStringOrder.class)) {
					tmpFields.add(tmpField);
				}
			}
		}
		tmpFields.sort(Comparator.comparingInt(f -> f.getAnnotation(JSONStringOrder.class).value()));
		StringBuilder tmpResult = new StringBuilder("{");
		for (Field tmpField : tmpFields) {
			if (tmpResult.length() > 1) {
				tmpResult.append(',');
			}
			tmpField.setAccessible(true);
			try {
				tmpResult.append(GSON.toJson(tmpField.getName())).append(':').append(GSON.toJson(tmpField.get(inObject)));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return tmpResult.append('}').toString();
	}
}
