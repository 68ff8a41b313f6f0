/*
 * Holds the HTTP proxy settings of UCSProxy.ini, read once when the singleton is built and changed
 * in memory by the setters until save() writes all four keys. isEnabled() decides, from host and
 * port alone, whether getProxy() hands back a proxy or Proxy.NO_PROXY and whether
 * setProxyAuthenticator() installs credentials. The authenticator is JVM-wide, so calling it
 * affects every later connection in the process.
 */
package com.sollerel.ucs.common;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;

/**
 * UCSProxy.ini: the HTTP proxy that the WebGate calls go through. An empty ProxyFQDN means none.
 */
public final class INIProxy {

	private static final INIProxy INSTANCE = new INIProxy();

	private final String FILE_NAME = "UCSProxy.ini";
	private final String FILE_PATH = INIConfig.getINIFileFolderPath();

	private INIFile fINIFile;

	private String fProxyFQDN;
	private int fProxyPort;
	private String fProxyUserID;
	private String fProxyPassword;

	public static INIProxy getInstance() {
		return INSTANCE;
	}

	private INIProxy() {
		this.fINIFile = new INIFile(FILE_PATH, FILE_NAME, false);
		this.doLoad();
	}

	private void doLoad() {
		this.fProxyFQDN = this.fINIFile.getINIRecord("ProxyFQDN").getStringSingleValue("");
		this.fProxyPort = this.fINIFile.getINIRecord("ProxyPort").getIntSingleValue(0);
		this.fProxyUserID = this.fINIFile.getINIRecord("ProxyUserID").getStringSingleValue("");
		this.fProxyPassword = this.fINIFile.getINIRecord("ProxyPassword").getStringSingleValue("");
	}

	public void save() {
		this.fINIFile.getINIRecord("ProxyFQDN").setSingleValue(this.fProxyFQDN);
		this.fINIFile.getINIRecord("ProxyPort").setSingleValue(String.valueOf(this.fProxyPort));
		this.fINIFile.getINIRecord("ProxyUserID").setSingleValue(this.fProxyUserID);
		this.fINIFile.getINIRecord("ProxyPassword").setSingleValue(this.fProxyPassword);
		this.fINIFile.save("UCS Linux");
	}

	public boolean isEnabled() {
		// Needs both a host and a port in 1 to 65535: a host with port 0, the default for a
		// missing key, counts as no proxy.
		return this.fProxyFQDN.length() > 0 && this.fProxyPort >= 1 && this.fProxyPort <= 65535;
	}

	/**
	 * @return the proxy to open connections through, Proxy.NO_PROXY when none is set
	 */
	public Proxy getProxy() {
		if (!this.isEnabled()) {
			return Proxy.NO_PROXY;
		}
		// InetSocketAddress tries to resolve the host name here; a host that does not resolve
		// still gives a Proxy, with an unresolved address.
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(this.fProxyFQDN, this.fProxyPort));
	}

	/**
	 * Answers the proxy's authentication request with the user ID and password, or removes the
	 * answer when no proxy user is set.
	 */
	public void setProxyAuthenticator() {
		// Clearing the default authenticator also drops any one installed earlier in this JVM.
		if (!this.isEnabled() || this.fProxyUserID.length() == 0) {
			Authenticator.setDefault(null);
			return;
		}
		// Basic authentication of an https tunnel is off by default in the JDK.
		System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
		// The user ID and password are copied now, so later setter calls take effect only after
		// this method runs again.
		final String tmpUserID = this.fProxyUserID;
		final char[] tmpPassword = this.fProxyPassword.toCharArray();
		Authenticator.setDefault(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				// Requests from the target server get null, so the credentials are given only to
				// the proxy.
				if (getRequestorType() == RequestorType.PROXY) {
					return new PasswordAuthentication(tmpUserID, tmpPassword);
				}
				return null;
			}
		});
	}

	public String getProxyFQDN() {
		return this.fProxyFQDN;
	}

	public void setProxyFQDN(String inProxyFQDN) {
		this.fProxyFQDN = inProxyFQDN;
	}

	public int getProxyPort() {
		return this.fProxyPort;
	}

	public void setProxyPort(int inProxyPort) {
		this.fProxyPort = inProxyPort;
	}

	public String getProxyUserID() {
		return this.fProxyUserID;
	}

	public void setProxyUserID(String inProxyUserID) {
		this.fProxyUserID = inProxyUserID;
	}

	public void setProxyPassword(String inProxyPassword) {
		this.fProxyPassword = inProxyPassword;
	}
}
