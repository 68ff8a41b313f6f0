/*
 * Runs GetAgentInfoCLI in a child JVM: once with a set-up agent whose settings it must print as
 * one JSON line on stdout, and once with no UCSAgentENV.ini, where it must exit 12 and write a
 * JSON error to stderr.
 */
package com.sollerel.ucs.cli.getagentinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollerel.ucs.cli.common.CLITestInstall;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GetAgentInfoCLITest
{
	@Rule
	public TemporaryFolder	m_Folder	= new TemporaryFolder();

	@Test
	public void printsTheAgentAsJSON() throws Exception
	{
		// These lines are added after the set-up ones; together with UCSInstanceENV.ini they give
		// the expected NodeType 200, CloudType 210, InstanceType 200 and InstanceID.
		CLITestInstall tmpInstall = new CLITestInstall(m_Folder.newFolder(), "AgentSalesNodeType=220", "MultiInstanceNode=true");
		tmpInstall.writeINI("UCSInstanceENV.ini", "NodeInstanceID=ABCDEF0123456789ABCDEF0123456789", "NodeID=NID-T");
		assertEquals(0, tmpInstall.run(GetAgentInfoCLI.class));
		assertEquals("{\"OwnerID\":\"OID-T\",\"OwnerCD\":\"CLITEST\",\"NodeID\":\"NID-T\",\"NodeType\":200,\"CloudType\":210,"
				+ "\"InstanceType\":200,\"InstanceID\":\"ABCDEF0123456789ABCDEF0123456789\"}", tmpInstall.getOut().trim());
	}

	@Test
	public void writesItsJSONErrorBeforeSetUp() throws Exception
	{
		// The cast hands the varargs parameter null rather than an array holding null, so no
		// UCSAgentENV.ini is written.
		CLITestInstall tmpInstall = new CLITestInstall(m_Folder.getRoot(), (String[]) null);
		assertEquals(12, tmpInstall.run(GetAgentInfoCLI.class));
		assertEquals("", tmpInstall.getOut());
		assertTrue(tmpInstall.getErr(), tmpInstall.getErr().startsWith("{\"ErrorCD\":\"C900\",\"ErrorDescription\":\""));
	}
}
