package com.sollerel.ucs.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollerel.ucs.common.ServiceUtility;
import com.sollerel.ucs.resource.ConfigResource;
import com.sollerel.ucs.tools.connect.SetUpTestInstall;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Set-up through the console tool (download, install, proxy) against the web service stand-in,
 * typed at the tool under a pseudo-terminal.
 */
public class SetUpTest {

	private SetUpTestInstall m_Install;

	@Before
	public void setUp() throws Exception {
		m_Install = new SetUpTestInstall();
		m_Install.startConsole();
	}

	@After
	public void tearDown() throws Exception {
		m_Install.close();
	}

	private static String msg(String inKey, String... inValues) {
		return ConfigResource.getMessage(inKey, inValues);
	}

	/** Types the download dialog at the main prompt, with no proxy, and gives the screen up to its answer. */
	private String download(String inPassword, String inNodeCD, String inAnswerKey) throws Exception {
		m_Install.answer("Main> ", "download");
		m_Install.answer(msg("msgDownload101"), "127.0.0.1");
		m_Install.answer(msg("msgDownload102"), String.valueOf(m_Install.getPort()));
		m_Install.answer(msg("msgDownload103"), SetUpTestInstall.USER_CD);
		m_Install.answer(msg("msgDownload104"), inPassword);
		m_Install.answer(msg("msgDownload105"), "no such owner");
		m_Install.answer(msg("msdDownload201") + "\n" + msg("msgDownload105"), SetUpTestInstall.OWNER_CD);
		m_Install.answer(msg("msgDownload106"), inNodeCD);
		m_Install.answer(msg("msgDownload107"), "no");
		return m_Install.expect(msg(inAnswerKey));
	}

	/** A wrong password gives msgDownload901; an invalid owner code is asked again; the download is saved. */
	@Test
	public void testDownload() throws Exception {
		download("wrong-pw", "N1", "msgDownload901");
		assertFalse(m_Install.getINIFile("UCSDownload.ini").exists());

		download(SetUpTestInstall.USER_PASSWORD, "N1", "msgDownload112");
		assertEquals("NID-N1", m_Install.getINIValue("UCSDownload.ini", "NodeID"));
		assertEquals(SetUpTestInstall.NODE_PASSWORD, m_Install.getINIValue("UCSDownload.ini", "WebServicePassword"));
		assertEquals("127.0.0.1", m_Install.getINIValue("UCSDownload_FQDN.ini", "WebGateFQDN"));
		assertEquals(String.valueOf(m_Install.getPort()), m_Install.getINIValue("UCSDownload_FQDN.ini", "WebGatePort"));
	}

	/**
	 * Install makes valid agent settings (the connect tool gets through) and the watch tasks; it is
	 * refused while a daemon runs; another node asks before it deletes the instance and threshold
	 * files.
	 */
	@Test
	public void testInstall() throws Exception {
		Assume.assumeTrue("install needs every daemon stopped", ServiceUtility.getRunningServices().length == 0);
		download(SetUpTestInstall.USER_PASSWORD, "N1", "msgDownload112");
		m_Install.answer("Main> ", "install");
		m_Install.expect(msg("msgInstall101"));
		assertTrue(m_Install.getINIFile("UCSWatchTasks.ini").exists());
		assertEquals("NID-N1", m_Install.getINIValue("UCSAgentENV.ini", "NodeID"));
		assertEquals(m_Install.getOutput(), 0, m_Install.runConnectTool());

		// a process the way the condition daemon shows in the process list
		Process tmpDaemon = new ProcessBuilder("bash", "-c", "exec -a 'java -jar ucscondition.jar' sleep 60").start();
		try {
			m_Install.answer("Main> ", "install");
			m_Install.expect(msg("msgInstall201", "ucsconditiond"));
		} finally {
			tmpDaemon.destroyForcibly().waitFor();
		}

		m_Install.write("ini/UCSInstanceENV.ini", "NodeInstanceID=I1\n");
		m_Install.write("ini/UCSDefineUp.ini", "DefineNumber_Node_ErrorCondition=5\n");
		download(SetUpTestInstall.USER_PASSWORD, "N2", "msgDownload112");
		m_Install.answer("Main> ", "install");
		m_Install.answer(msg("msgInstall905"), "no");
		m_Install.expect(msg("msgInstall102"));
		assertTrue(m_Install.getINIFile("UCSInstanceENV.ini").exists());
		assertTrue(m_Install.getINIFile("UCSDefineUp.ini").exists());
		assertEquals("NID-N1", m_Install.getINIValue("UCSAgentENV.ini", "NodeID"));

		m_Install.answer("Main> ", "install");
		m_Install.answer(msg("msgInstall905"), "yes");
		m_Install.expect(msg("msgInstall101"));
		assertFalse(m_Install.getINIFile("UCSInstanceENV.ini").exists());
		assertFalse(m_Install.getINIFile("UCSDefineUp.ini").exists());
		assertEquals("NID-N2", m_Install.getINIValue("UCSAgentENV.ini", "NodeID"));

		// the same node again asks msgInstall906; \\ leaves it quietly
		m_Install.answer("Main> ", "install");
		m_Install.answer(msg("msgInstall906"), "\\\\");
		assertFalse(m_Install.expect("Main> ").contains(msg("msg999", "")));
	}

	/** Proxy show, edit, clear and test, with no proxy and with one that is on but unreachable. */
	@Test
	public void testProxy() throws Exception {
		m_Install.writeAgentENV(SetUpTestInstall.NODE_PASSWORD);
		int tmpClosedPort;
		try (ServerSocket tmpSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			tmpClosedPort = tmpSocket.getLocalPort();
		}
		m_Install.answer("Main> ", "proxy");
		m_Install.answer("Proxy> ", "show");
		m_Install.expect(msg("msgProxyShow02", "0"));
		m_Install.answer("Proxy> ", "test");
		m_Install.expect(msg("msgUCSConnectTool201", "127.0.0.1"));

		m_Install.answer("Proxy> ", "edit");
		m_Install.answer(msg("msgProxy103"), "127.0.0.1");
		m_Install.answer(msg("msgProxy104"), String.valueOf(tmpClosedPort));
		m_Install.answer(msg("msgProxy105"), "puser");
		m_Install.answer(msg("msgProxy106"), "ppass");
		m_Install.expect(msg("msgProxy101"));
		assertEquals("127.0.0.1", m_Install.getINIValue("UCSProxy.ini", "ProxyFQDN"));
		assertEquals(String.valueOf(tmpClosedPort), m_Install.getINIValue("UCSProxy.ini", "ProxyPort"));
		assertEquals("puser", m_Install.getINIValue("UCSProxy.ini", "ProxyUserID"));
		m_Install.answer("Proxy> ", "test");
		m_Install.expect(msg("msgUCSConnectTool901", "127.0.0.1"));

		// an edit left with \\ keeps the settings that show shows
		m_Install.answer("Proxy> ", "edit");
		m_Install.answer(msg("msgProxy103"), "10.9.9.9");
		m_Install.answer(msg("msgProxy104"), "\\\\");
		m_Install.answer("Proxy> ", "show");
		assertTrue(m_Install.expect("Proxy> ").contains(msg("msgProxyShow01", "127.0.0.1")));

		m_Install.answer("", "clear");
		m_Install.expect(msg("msgProxy102"));
		assertEquals("", m_Install.getINIValue("UCSProxy.ini", "ProxyFQDN"));
		assertEquals("0", m_Install.getINIValue("UCSProxy.ini", "ProxyPort"));
		m_Install.answer("Proxy> ", "test");
		m_Install.expect(msg("msgUCSConnectTool201", "127.0.0.1"));
	}
}
