// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

import java.util.Locale;
import java.util.UUID;

public class GUID {

	/** A new random ID: 32 upper-case hex digits, no hyphens. */
	public static String getGUID() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
	}
}
