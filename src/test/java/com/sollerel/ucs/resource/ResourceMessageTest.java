/*
 * Checks that message lookup fills a parameter into its slot and replaces the %ServiceName%
 * placeholder.
 */
package com.sollerel.ucs.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResourceMessageTest {

	@Test
	public void messagesComeBackFilledWithTheirParameters() {
		assertEquals("agentd worker is requested to stop.", LogResource.getMessage("msg4000", "agentd worker"));
		String tmpRefusal = LogResource.getMessage("msg991");
		assertFalse(tmpRefusal.contains("%ServiceName%"));
		// The refusal must open with the service name that INIResource holds, not keep the
		// placeholder.
		assertTrue(tmpRefusal.startsWith(INIResource.getInstance().getServiceName()));
		// a value with '$' or a placeholder-like text is put in as it is
		assertEquals("Enter a number from 1 to $2.", ConfigResource.getMessage("msgCUIUtility001", "1", "$2"));
	}
}
