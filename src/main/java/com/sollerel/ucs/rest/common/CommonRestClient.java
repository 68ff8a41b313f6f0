/*
 * Sends GET and POST requests for the abstract client. Both overrides go through the String-based
 * doCallRequest, which opens a connection through the INIProxy proxy, copies the caller's headers
 * and sets User-Agent. It then hands the connection to the second doCallRequest, which applies the
 * method, timeouts and optional body. That overload returns the APICallResult for status 200 and
 * throws InvalidHttpResponseCodeException for any other status.
 */
package com.sollerel.ucs.rest.common;

import com.sollerel.ucs.common.INIProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class CommonRestClient extends AbstractRestClient {

	/**
	 * These header names are set after the caller's headers, so they replace any caller entry with
	 * the same name.
	 */
	private static final String KEY_REQUESTHEADER_CONTENT_TYPE = "Content-Type";
	private static final String KEY_REQUESTHEADER_CONTENT_LENGTH = "Content-Length";
	private static final String KEY_REQUESTHEADER_USER_AGENT = "User-Agent";
	
	@Override
	protected final APICallResult doGetRequest(String inURL, RequestHeaders inRequestHeaders) throws IOException {
		return doCallRequest(inURL, RequestMethod.GET, inRequestHeaders, null);
	}

	@Override
	protected final APICallResult doPostRequest(String inURL, RequestHeaders inRequestHeaders, RequestContent inRequestContent) throws IOException {
		return doCallRequest(inURL, RequestMethod.POST, inRequestHeaders, inRequestContent);
	}

	
	
	
	/**
	 * inRequestHeaders must not be null, because its keys are always read; pass an empty
	 * RequestHeaders when there are no headers.
	 */
	private APICallResult doCallRequest(String inURL, RequestMethod inRequestMethod, RequestHeaders inRequestHeaders, RequestContent inRequestContent) throws IOException {
		
		HttpURLConnection tmpHttpURLConnection = null;

		tmpHttpURLConnection = openHttpURLConnection(inURL);
		
		for (String tmpKey : inRequestHeaders.getKeys()) {
			tmpHttpURLConnection.setRequestProperty(tmpKey, inRequestHeaders.getValue(tmpKey));
		}
		// This is set after the loop, so any User-Agent supplied by the caller is overwritten by
		// getUserAgent().
		tmpHttpURLConnection.setRequestProperty(KEY_REQUESTHEADER_USER_AGENT, getUserAgent());
		
		return doCallRequest(tmpHttpURLConnection, inRequestMethod, inRequestHeaders, inRequestContent); 
	}
	
	
	private APICallResult doCallRequest(HttpURLConnection inHttpURLConnection, RequestMethod inRequestMethod, RequestHeaders inRequestHeaders, RequestContent inRequestContent) throws IOException {
		
		OutputStream tmpOutputStream = null;
		
		try {

			inHttpURLConnection.setRequestMethod(inRequestMethod.name());
			inHttpURLConnection.setConnectTimeout(getConnectionTimeoutMilliseconds());
			inHttpURLConnection.setReadTimeout(getReadTimeoutMilliseconds());
			// Only POST enables output, so content passed with GET would fail in getOutputStream;
			// doGetRequest always passes null content.
			if (inRequestMethod == RequestMethod.POST) {
				inHttpURLConnection.setDoOutput(true);
			}
			
			if (inRequestContent != null) {
				inHttpURLConnection.setRequestProperty(KEY_REQUESTHEADER_CONTENT_TYPE, inRequestContent.getContentType());
				inHttpURLConnection.setRequestProperty(KEY_REQUESTHEADER_CONTENT_LENGTH, String.valueOf(inRequestContent.getContent().length));

				tmpOutputStream = inHttpURLConnection.getOutputStream();
				tmpOutputStream.write(inRequestContent.getContent());
				tmpOutputStream.flush();
			}
			
			APICallResult tmpApiCallResult = new APICallResult(inHttpURLConnection, getRequestID());
			
			// getResponseCode sends the request if it has not been sent yet and reads the status.
			// Only exactly 200 passes, so 201 or 204 also throw.
			if (inHttpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return tmpApiCallResult;
			} else {
				// 'inHttpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK'
				throw new InvalidHttpResponseCodeException(tmpApiCallResult);
			}
		
		} finally {
			// This runs on both return and throw, so the body stream is closed even when writing
			// fails or the status is not 200.
			if (tmpOutputStream != null) {
				tmpOutputStream.close();
			}
		}
	}
	
	private HttpURLConnection openHttpURLConnection(String inURL) throws IOException {
		
		try {
			
			INIProxy tmpINIProxy = INIProxy.getInstance();
			// The proxy authenticator is installed on every connection open, before the URL is
			// opened through getProxy().
			tmpINIProxy.setProxyAuthenticator();
			
			URL tmpURL = new URL(inURL);
			if (tmpURL.getProtocol().equals("https")) {
				
				HttpsURLConnection tmpHttpsURLConnection =  (HttpsURLConnection)tmpURL.openConnection(tmpINIProxy.getProxy());
				
				// Default trust managers and hostname verification are kept
				SSLContext tmpSSLContext  = SSLContext.getInstance(getSSLAlgorithm());
				tmpSSLContext.init(null, null, null);
		 
				tmpHttpsURLConnection.setSSLSocketFactory(tmpSSLContext.getSocketFactory());
			
				return tmpHttpsURLConnection;
				
			} else {
				
				return (HttpURLConnection) tmpURL.openConnection(tmpINIProxy.getProxy());
				
			}
			
		} catch (NoSuchAlgorithmException ex) {
			// The exception is wrapped as unchecked so the method declares only IOException; an
			// unknown protocol name from getSSLAlgorithm ends up here.
			throw new RuntimeException(ex);
		} catch (KeyManagementException ex) {
			throw new RuntimeException(ex);
		}
	}
}
