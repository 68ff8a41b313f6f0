// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

import java.io.File;

public class EnvironmentInfo {

	private static final String[] SYSTEMD_UNIT_FOLDERS = {"/etc/systemd/system", "/lib/systemd/system", "/usr/lib/systemd/system"};

	/** True when the service is installed: /etc/init.d/<name> or a systemd unit <name>.service. */
	public static boolean existService(String inServiceName) {
		if (new File("/etc/init.d", inServiceName).exists()) {
			return true;
		}
		for (String tmpFolder : SYSTEMD_UNIT_FOLDERS) {
			if (new File(tmpFolder, inServiceName + ".service").exists()) {
				return true;
			}
		}
		return false;
	}
}
