/*
 * Holds INI file strings and an upload number mapped from JSON keys; getString and
 * getIniFileStrings return the same array.
 */
package com.sollerel.ucs.rest.webgate2.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class INIFile extends AbstractEntity {
		
		@SerializedName("INIFileStrings")
		private String[] iniFileStrings;
		
		/**
		 * Expose with serialize set to false matters only to a Gson built with
		 * excludeFieldsWithoutExposeAnnotation, where this field is read but not written; it has
		 * no setter.
		 */
		@Expose(serialize = false)
		@SerializedName("INIFileUploadNumber")
		private int iniFileUploadNumber;

		public int getINIFileUploadNumber() {
			return iniFileUploadNumber;
		}

		public String[] getIniFileStrings() {
			return iniFileStrings;
		}

		public void setIniFileStrings(String[] iniFileStrings) {
			this.iniFileStrings = iniFileStrings;
		}

		public String[] getString() {
			return iniFileStrings;
		}
		
		
}
