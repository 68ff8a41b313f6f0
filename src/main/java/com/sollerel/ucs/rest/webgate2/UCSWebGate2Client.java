/*
 * Sends signed REST calls to a gateway service and wraps each reply in a response object, most of
 * them with an integer result code. Each public call builds a URL with getURLString from host,
 * port and path segments such as owner and node. It picks signed headers from getRequestHeaders or
 * unsigned ones from getAnonymousRequestHeaders, sends the request through the inherited
 * doGetRequest or doPostRequest, and parses the returned content from JSON with
 * ConvertMethod.convertFromJson. Overloads without a host take host, port, owner and node from the
 * shared INIAgentENV instance, and credentials stored at construction are read on every signed
 * request. Some calls turn InvalidHttpResponseCodeException into a negative or special result
 * code, while others let every exception reach the caller.
 */
package com.sollerel.ucs.rest.webgate2;

import com.sollerel.bridge.common.ConvertMethod;
import com.sollerel.bridge.common.GUID;
import com.sollerel.bridge.common.UTCDate;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.ProcessUtility;
import com.sollerel.ucs.rest.common.APICallResult;
import com.sollerel.ucs.rest.common.CommonRestClient;
import com.sollerel.ucs.rest.common.InvalidHttpResponseCodeException;
import com.sollerel.ucs.rest.common.RequestContent;
import com.sollerel.ucs.rest.common.RequestHeaders;
import com.sollerel.ucs.rest.common.RequestQueryString;
import com.sollerel.ucs.rest.webgate2.json.DefineNumbers;
import com.sollerel.ucs.rest.webgate2.json.DownloadStrings;
import com.sollerel.ucs.rest.webgate2.json.ErrorConditionInfos;
import com.sollerel.ucs.rest.webgate2.json.ErrorExceptInfos;
import com.sollerel.ucs.rest.webgate2.json.GetDefineNumbersResponse;
import com.sollerel.ucs.rest.webgate2.json.GetDownloadStringsResponse;
import com.sollerel.ucs.rest.webgate2.json.GetErrorConditionInfosResponse;
import com.sollerel.ucs.rest.webgate2.json.GetErrorExceptInfosResponse;
import com.sollerel.ucs.rest.webgate2.json.GetINIFileResponse;
import com.sollerel.ucs.rest.webgate2.json.GetMORelayResponse;
import com.sollerel.ucs.rest.webgate2.json.HelloResponse;
import com.sollerel.ucs.rest.webgate2.json.INIFile;
import com.sollerel.ucs.rest.webgate2.json.MORelay;
import com.sollerel.ucs.rest.webgate2.json.MonitorRecords;
import com.sollerel.ucs.rest.webgate2.json.UploadINIFileResponse;
import com.sollerel.ucs.rest.webgate2.json.WriteMonitorResponse;
import com.sollerel.ucs.rest.webgate2.json.WriteMonitorResult;

import java.io.IOException;
import java.net.HttpURLConnection;

public class UCSWebGate2Client extends CommonRestClient {

	/**
	 * Header names written by the two header builders; the auth and date headers appear only on
	 * signed requests, while host and message ID go on both kinds.
	 */
	private static final String KEY_REQUESTHEADER_X_ABM_AUTH = "x-abm-auth";

	private static final String KEY_REQUESTHEADER_X_ABM_DATE = "x-abm-date";

	private static final String KEY_REQUESTHEADER_X_ABM_HOST = "x-abm-host";

	private static final String KEY_REQUESTHEADER_X_ABM_MSGID = "x-abm-msgid";

	/**
	 * Appended after a backslash to the owner code by getUserOfAgentAuth, so owner "X01" yields
	 * the user "X01\#agent".
	 */
	private static final String DEFAULT_AUTH_USER_ID = "#agent";

	/**
	 * Read again on each call rather than copied into fields, so the host, port, owner and node
	 * used are those the environment returns at call time.
	 */
	private INIAgentENV m_INIAgentENV = INIAgentENV.getInstance();

	/**
	 * User part of the auth header, written before the colon by getSignature.
	 */
	private String m_AuthUserCD;

	/**
	 * Never sent as is; getSignature only mixes it with the timestamp before hashing.
	 */
	private String m_AuthPassword;

	//
	// Constructor
	//
	public UCSWebGate2Client() {
		// Default credentials: the user is derived from the environment's owner code, and the
		// password comes from the environment.
		initialize(getUserOfAgentAuth(m_INIAgentENV.getOwnerCD()),
				m_INIAgentENV.getWebServicePassword());
	}

	public UCSWebGate2Client(String inAuthUserCD, String inAuthPassword) {
		initialize(inAuthUserCD, inAuthPassword);
	}

	//
	// initialize
	//
	private void initialize(String inAuthUserCD, String inAuthPassword) {
		m_AuthUserCD = inAuthUserCD;
		m_AuthPassword = inAuthPassword;
	}

	//
	// getRequestHeaders
	//
	private RequestHeaders getRequestHeaders() {
		RequestHeaders tmpResult = new RequestHeaders();

		// One timestamp feeds both the signature and the date header; taking the time twice could
		// make the two values differ.
		String tmpSignatureTime = UTCDate.getNowUTCDateString();
		tmpResult.add(KEY_REQUESTHEADER_X_ABM_AUTH,
				getSignature(tmpSignatureTime));
		tmpResult.add(KEY_REQUESTHEADER_X_ABM_DATE, tmpSignatureTime);
		// The host name is sent as Base64 of its UTF-8 bytes, not as plain text.
		tmpResult.add(KEY_REQUESTHEADER_X_ABM_HOST, ConvertMethod
				.convertByte2Base64(ConvertMethod
						.convertString2UTF8Byte(ProcessUtility.HOSTNAME)));
		// The new ID must be set before getRequestID is read; each header build replaces the ID
		// stored by the previous one.
		setRequestID(GUID.getGUID());
		tmpResult.add(KEY_REQUESTHEADER_X_ABM_MSGID, getRequestID());

		return tmpResult;
	}

	//
	// getAnonymousRequestHeaders
	//
	private RequestHeaders getAnonymousRequestHeaders() {
		// Same host and message ID headers as getRequestHeaders but with no auth or date header;
		// getMORelay is the only caller.
		RequestHeaders tmpResult = new RequestHeaders();

		tmpResult.add(KEY_REQUESTHEADER_X_ABM_HOST, ConvertMethod
				.convertByte2Base64(ConvertMethod
						.convertString2UTF8Byte(ProcessUtility.HOSTNAME)));
		setRequestID(GUID.getGUID());
		tmpResult.add(KEY_REQUESTHEADER_X_ABM_MSGID, getRequestID());

		return tmpResult;
	}

	/**
	 * Joins the owner code, a single backslash and the default user ID.
	 */
	private String getUserOfAgentAuth(String inOwnerCD) {
		StringBuffer tmpResult = new StringBuffer(inOwnerCD);
		tmpResult.append("\\");
		tmpResult.append(DEFAULT_AUTH_USER_ID);

		return tmpResult.toString();
	}

	//
	// getSignature
	//
	private String getSignature(String inSignatureTime) {
		// Builds "user:signature", where the signature is Base64 of the SHA-512 digest (64 bytes)
		// of the UTF-8 bytes of the timestamp followed by the password.
		StringBuffer tmpResult = new StringBuffer();
		String tmpSignatureBase = inSignatureTime + m_AuthPassword;
		byte[] tmpUTF8Bytes = ConvertMethod.convertString2UTF8Byte(tmpSignatureBase);
		byte[] tmpSHA512Hash = ConvertMethod.getSHA512(tmpUTF8Bytes);
		String tmpSignature = ConvertMethod.convertByte2Base64(tmpSHA512Hash);
		tmpResult.append(m_AuthUserCD);
		tmpResult.append(":");
		tmpResult.append(tmpSignature);
		
		return tmpResult.toString();
	}

	//
	// Hello
	//
	public HelloResponse hello() throws IOException {
		// Uses the gateway host and port from the environment.
		return hello(m_INIAgentENV.getWebGateFQDN(),
				m_INIAgentENV.getWebGatePort());
	}

	/**
	 * Only checks that the endpoint answers: the response body is ignored,
	 * InvalidHttpResponseCodeException gives result -1, success gives 0, and any other IOException
	 * reaches the caller.
	 */
	public HelloResponse hello(String inFQDN, int inPortNumber)
			throws IOException {
		String tmpUrl = getURLString(inFQDN, inPortNumber,
				"UCSWebGate2/2018-09-28/Hello");
		HelloResponse response = new HelloResponse();
		try {
			doGetRequest(tmpUrl, getRequestHeaders());
			response.setHelloResult(0);
		} catch (InvalidHttpResponseCodeException ie) {
			response.setHelloResult(-1);
		}
		return response;
	}

	public HelloResponse hello2() throws IOException {
		return hello2(m_INIAgentENV.getWebGateFQDN(),
				m_INIAgentENV.getWebGatePort());
	}

	/**
	 * Same request as hello, but nothing is caught, so a bad HTTP code reaches the caller as an
	 * exception and the returned result is only ever 0.
	 */
	public HelloResponse hello2(String inFQDN, int inPortNumber)
			throws IOException {
		String tmpUrl = getURLString(inFQDN, inPortNumber,
				"UCSWebGate2/2018-09-28/Hello");
		doGetRequest(tmpUrl, getRequestHeaders());
		HelloResponse response = new HelloResponse();
		response.setHelloResult(0);
		return response;
	}

	//
	// Owners / Nodes / DownloadStrings
	//
	public GetDownloadStringsResponse getDownloadStrings(String inFQDN,
			int inPortNumber, String inOwnerCD, String inNodeCD)
			throws IOException {
		// Path: Owners/{owner}/Nodes/{node}/DownloadStrings, with owner and node passed in rather
		// than read from the environment.
		String tmpUrl = getURLString(inFQDN, inPortNumber,
				"UCSWebGate2/2018-09-28/Owners", inOwnerCD, "Nodes", inNodeCD,
				"DownloadStrings");
		GetDownloadStringsResponse tmpGetDownloadStringsResponse = new GetDownloadStringsResponse();
		try {
			// The result is set to 0 before the body is parsed; on the error paths below, no
			// download strings are attached to the response.
			APICallResult tmpAPICallResult = doGetRequest(tmpUrl,
					getRequestHeaders());
			tmpGetDownloadStringsResponse.setGetDownloadStringsResult(0);
			DownloadStrings tmpDownloadStrings = ConvertMethod
					.convertFromJson(tmpAPICallResult.getContent(),
							DownloadStrings.class);
			tmpGetDownloadStringsResponse
					.setOutDownloadStrings(tmpDownloadStrings);
		} catch (InvalidHttpResponseCodeException ie) {
			// 401 Unauthorized
			if (ie.getHttpResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				// HTTP 401 is reported as 10000 so callers can tell an auth failure apart from any
				// other bad code, which gives -1.
				tmpGetDownloadStringsResponse.setGetDownloadStringsResult(10000);
			}else{
				tmpGetDownloadStringsResponse.setGetDownloadStringsResult(-1);	
			}
		}
		return tmpGetDownloadStringsResponse;
	}

	//
	// Owners / Nodes / INIFile (POST)
	//
	public UploadINIFileResponse uploadINIFile(String[] inINIFileStrings) throws IOException {
		// Takes owner and node from the environment's ID getters, not from the owner code used for
		// the default user.
		return uploadINIFile(m_INIAgentENV.getWebGateFQDN(), m_INIAgentENV.getWebGatePort(), m_INIAgentENV.getOwnerID(), m_INIAgentENV.getNodeID(), inINIFileStrings);
	}
	
	public UploadINIFileResponse uploadINIFile(String webGateFQDN, int webGatePort,  String inOwnerCD, String inNodeCD, String[] inINIFileStrings)
			throws IOException {
		String tmpUrl = getURLString(webGateFQDN, webGatePort,
				"UCSWebGate2/2018-09-28/Owners", inOwnerCD, "Nodes", inNodeCD,
				"INIFile");
		UploadINIFileResponse tmpUploadINIFileResponse = new UploadINIFileResponse();
		try {
			// Posts the strings wrapped as an INIFile JSON body, and the reply is read back as an
			// INIFile.
			APICallResult tmpAPICallResult = doPostRequest(tmpUrl,
					getRequestHeaders(), getINIFileRequestContent(inINIFileStrings));
			tmpUploadINIFileResponse
					.setUploadINIFileResult(0);
			INIFile tmpINIFile = ConvertMethod.convertFromJson(
					tmpAPICallResult.getContent(), INIFile.class);
			tmpUploadINIFileResponse.setIniFile(tmpINIFile);
		} catch (InvalidHttpResponseCodeException ie) {
			// On a bad HTTP code the result is -1 and no INIFile is set; other IOExceptions
			// propagate.
			tmpUploadINIFileResponse
					.setUploadINIFileResult(-1);
		}
		return tmpUploadINIFileResponse;
	}

	/**
	 * Wraps the array in an INIFile object and serialises it as a JSON request body.
	 */
	private RequestContent getINIFileRequestContent(String[] inINIFileStrings) {
		INIFile tmpINIFile = new INIFile();
		tmpINIFile.setIniFileStrings(inINIFileStrings);
		return RequestContent.getJsonRequestContent(ConvertMethod
				.convertToJson(tmpINIFile));
	}

	//
	// Owners / Nodes / INIFile (GET)
	//
	public GetINIFileResponse getINIFile() throws IOException {
		return getINIFile(m_INIAgentENV.getWebGateFQDN(), m_INIAgentENV.getWebGatePort(), m_INIAgentENV.getOwnerID(), m_INIAgentENV.getNodeID());
	}

	/**
	 * Nothing is caught here, so a bad HTTP code reaches the caller and the result is only ever 0.
	 */
	public GetINIFileResponse getINIFile(String webGateFQDN, int webGatePort, String inOwnerCD, String inNodeCD) throws IOException {
		String tmpUrl = getURLString(webGateFQDN, webGatePort, "UCSWebGate2/2018-09-28/Owners", inOwnerCD, "Nodes", inNodeCD, "INIFile");
		GetINIFileResponse tmpGetINIFileResponse = new GetINIFileResponse();
		APICallResult tmpAPICallResult = doGetRequest(tmpUrl, getRequestHeaders());
		tmpGetINIFileResponse.setGetINIFileResult(0);
		INIFile tmpINIFile = ConvertMethod.convertFromJson(tmpAPICallResult.getContent(), INIFile.class);
		tmpGetINIFileResponse.setIniFile(tmpINIFile);

		return tmpGetINIFileResponse;
	}

	//
	// Owners / Nodes / DefineNumbers (GET)
	//
	public GetDefineNumbersResponse getDefineNumbers() throws IOException {
		return getDefineNumbers(m_INIAgentENV.getWebGateFQDN(), m_INIAgentENV.getWebGatePort(), m_INIAgentENV.getOwnerID(), m_INIAgentENV.getNodeID());
	}
	/**
	 * Sets no result code at all; only the parsed DefineNumbers is filled in, and every failure
	 * propagates.
	 */
	public GetDefineNumbersResponse getDefineNumbers(String webGateFQDN, int webGatePort, String inOwnerCD, String inNodeCD) throws IOException {
		String tmpUrl = getURLString(webGateFQDN, webGatePort, "UCSWebGate2/2018-09-28/Owners", inOwnerCD, "Nodes", inNodeCD, "DefineNumbers");
		APICallResult tmpAPICallResult = doGetRequest(tmpUrl, getRequestHeaders());
		DefineNumbers tmpDefineNumbers = ConvertMethod.convertFromJson(tmpAPICallResult.getContent(), DefineNumbers.class);
		GetDefineNumbersResponse tmpGetDefineNumbersResponse = new GetDefineNumbersResponse();
		tmpGetDefineNumbersResponse.setDefineNumbers(tmpDefineNumbers);
		return tmpGetDefineNumbersResponse;
	}

	//
	// Owners / ErrorConditionInfos (GET)
	//
	public GetErrorConditionInfosResponse getErrorConditionInfos_Owner()
			throws IOException {
		// Owner scope: the path has no Nodes segment.
		String tmpUrl = getURLString(m_INIAgentENV.getWebGateFQDN(),
				m_INIAgentENV.getWebGatePort(),
				"UCSWebGate2/2018-09-28/Owners", m_INIAgentENV.getOwnerID(),
				"ErrorConditionInfos");

		return getErrorConditionInfos(tmpUrl);
	}

	//
	// Owners / Nodes / ErrorConditionInfos (GET)
	//
	public GetErrorConditionInfosResponse getErrorConditionInfos_Node()
			throws IOException {
		// Node scope: the same resource under Owners/{owner}/Nodes/{node}.
		String tmpUrl = getURLString(m_INIAgentENV.getWebGateFQDN(),
				m_INIAgentENV.getWebGatePort(),
				"UCSWebGate2/2018-09-28/Owners", m_INIAgentENV.getOwnerID(),
				"Nodes", m_INIAgentENV.getNodeID(), "ErrorConditionInfos");

		return getErrorConditionInfos(tmpUrl);
	}

	//
	// Owners|Nodes / ErrorConditionInfos (GET)
	//
	private GetErrorConditionInfosResponse getErrorConditionInfos(String inUrl)
			throws IOException {

		// Both scopes get the inCustomWatch=false query string appended before the request is
		// sent.
		String tmpUrl = inUrl
				+ RequestQueryString.concat(new RequestQueryString(
						"inCustomWatch", "false"));
		GetErrorConditionInfosResponse tmpGetErrorConditionInfosResponse = new GetErrorConditionInfosResponse();
		// Uncaught: any failure propagates, so a returned response always carries result 0.
		APICallResult tmpAPICallResult = doGetRequest(tmpUrl,
				getRequestHeaders());
		tmpGetErrorConditionInfosResponse
				.setResult(0);
		ErrorConditionInfos tmpErrorConditionInfos = ConvertMethod
				.convertFromJson(tmpAPICallResult.getContent(),
						ErrorConditionInfos.class);
		tmpGetErrorConditionInfosResponse
				.setErrorConditionInfos(tmpErrorConditionInfos);

		return tmpGetErrorConditionInfosResponse;
	}

	//
	// Owners / ErrorExceptInfos (GET)
	//
	public GetErrorExceptInfosResponse getErrorExceptInfos_Owner()
			throws IOException {
		// Owner-scope path, with no Nodes segment.
		String tmpUrl = getURLString(m_INIAgentENV.getWebGateFQDN(),
				m_INIAgentENV.getWebGatePort(),
				"UCSWebGate2/2018-09-28/Owners", m_INIAgentENV.getOwnerID(),
				"ErrorExceptInfos");

		return getErrorExceptInfos(tmpUrl);
	}

	//
	// Owners / Nodes / ErrorExceptInfos (GET)
	//
	public GetErrorExceptInfosResponse getErrorExceptInfos_Node()
			throws IOException {
		// Node-scope path, with owner and node from the environment.
		String tmpUrl = getURLString(m_INIAgentENV.getWebGateFQDN(),
				m_INIAgentENV.getWebGatePort(),
				"UCSWebGate2/2018-09-28/Owners", m_INIAgentENV.getOwnerID(),
				"Nodes", m_INIAgentENV.getNodeID(), "ErrorExceptInfos");
		return getErrorExceptInfos(tmpUrl);
	}

	//
	// Owners|Nodes / ErrorExceptInfos (GET)
	//
	private GetErrorExceptInfosResponse getErrorExceptInfos(String inUrl)
			throws IOException {
		GetErrorExceptInfosResponse tmpGetErrorExceptInfosResponse = new GetErrorExceptInfosResponse();
		// Unlike the error-condition request, no query string is added to the URL.
		APICallResult tmpAPICallResult = doGetRequest(inUrl,
				getRequestHeaders());
		tmpGetErrorExceptInfosResponse
				.setResult(0);
		ErrorExceptInfos tmpErrorExceptInfos = ConvertMethod
				.convertFromJson(tmpAPICallResult.getContent(),
						ErrorExceptInfos.class);
		tmpGetErrorExceptInfosResponse
				.setErrorExceptInfos(tmpErrorExceptInfos);
		return tmpGetErrorExceptInfosResponse;
	}

	//
	// MORelay (GET)
	//
	public GetMORelayResponse getMORelay(String inMORelay) throws IOException {
		// Uses the gateway host and port from the environment.
		return getMORelay(m_INIAgentENV.getWebGateFQDN(), m_INIAgentENV.getWebGatePort(), inMORelay);
	}

	public GetMORelayResponse getMORelay(String webGateFQDN, int webGatePort, String inMORelay) throws IOException {
		// The keyword goes in the MOKeyword query parameter, and no owner or node path is used.
		String tmpUrl = getURLString(webGateFQDN, webGatePort, "UCSWebGate2/2018-09-28/MORelay")
				+ RequestQueryString
						.concat(new RequestQueryString("MOKeyword", inMORelay));
		GetMORelayResponse tmpGetMORelayResponse = new GetMORelayResponse();
		try {
			APICallResult tmpAPICallResult = doGetRequest(tmpUrl,
					getAnonymousRequestHeaders());
			MORelay tmpMORelay = ConvertMethod.convertFromJson(
					tmpAPICallResult.getContent(), MORelay.class);
			tmpGetMORelayResponse.setMoRelay(tmpMORelay);
			// an empty owner ID means the keyword was not found
			if (tmpMORelay.getOwnerID().isEmpty()) {
				// Result 4 still leaves the parsed MORelay attached to the response.
				tmpGetMORelayResponse
						.setGetMORelayResult(4);
			} else {
				tmpGetMORelayResponse
						.setGetMORelayResult(0);
			}
		} catch (InvalidHttpResponseCodeException ie) {
			// A bad HTTP code gives -1 and leaves the MORelay unset.
			tmpGetMORelayResponse
					.setGetMORelayResult(-1);
		}
		return tmpGetMORelayResponse;
	}

	//
	// WriteMonitor (POST)
	//
	public WriteMonitorResponse writeMonitor(String[] inMonitorRecords,
			String inWriteOwnerID) throws IOException {
		// The owner comes from the argument, but the node always comes from the environment.
		String tmpUrl = getURLString(m_INIAgentENV.getWebGateFQDN(),
				m_INIAgentENV.getWebGatePort(),
				"UCSWebGate2/2018-09-28/Owners", inWriteOwnerID, "Nodes",
				m_INIAgentENV.getNodeID(), "MonitorData");

		// The POST body is the records wrapped as MonitorRecords JSON; failures here are not
		// caught.
		APICallResult tmpAPICallResult = doPostRequest(tmpUrl,
				getRequestHeaders(), getWriteMonitorRequestContent(inMonitorRecords));
		WriteMonitorResult tmpWriteMonitorResult = ConvertMethod
				.convertFromJson(tmpAPICallResult.getContent(),
						WriteMonitorResult.class);

		// map the server return code to the monitor result code
		WriteMonitorResponse tmpWriteMonitorResponse = new WriteMonitorResponse();
		// Server code 1000 becomes 0, 2000 becomes 2599, 3000 becomes 2000 and 4000 becomes 2300;
		// for example, a reply with returnCD 3000 yields result 2000.
		switch (tmpWriteMonitorResult.getReturnCD()) {
		case 1000:
			tmpWriteMonitorResponse
					.setWriteMonitorResult(0);
			break;
		case 2000:
			tmpWriteMonitorResponse
					.setWriteMonitorResult(2599);
			break;
		case 3000:
			tmpWriteMonitorResponse
					.setWriteMonitorResult(2000);
			break;
		case 4000:
			tmpWriteMonitorResponse
					.setWriteMonitorResult(2300);
			break;
		// Any other server code, including unknown ones, is treated like 1000 and reported as 0.
		default:
			tmpWriteMonitorResponse
					.setWriteMonitorResult(0);
		}
		return tmpWriteMonitorResponse;
	}

	/**
	 * Wraps the array in a MonitorRecords object and serialises it as a JSON request body.
	 */
	private RequestContent getWriteMonitorRequestContent(
			String[] inMonitorRecords) {
		MonitorRecords tmpMonitorRecords = new MonitorRecords();
		tmpMonitorRecords.setMonitorRecords(inMonitorRecords);
		return RequestContent.getJsonRequestContent(ConvertMethod
				.convertToJson(tmpMonitorRecords));
	}

}
