/*
 * Base class for the JSON payload types in this package; its toString hands the object to
 * ConvertMethod.convertToJson.
 */
package com.sollerel.ucs.rest.webgate2.json;

import com.sollerel.bridge.common.ConvertMethod;

public class AbstractEntity {

	@Override
	public String toString() {
		return ConvertMethod.convertToJson(this);
	}
}
