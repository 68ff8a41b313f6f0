/*
 * Stands in for the monitoring web service (UCSWebGate2) that UCSWebGate2Client calls; written
 * for this project, not the real service. A plain HTTP server on 127.0.0.1:
 *   java -cp "<UCS_HOME>/lib/*" webgate.WebGateStub <port> <dataFolder>
 * or WebGateStub.start(port, dataFolder) in a test (port 0 = a free port).
 *
 * It answers every path under /UCSWebGate2/2018-09-28/ that the client calls, and the
 * instance-metadata path /latest/meta-data/instance-id/ (INIInstanceConditionENV_Amazon's
 * URL2InstanceID points there). Every call but MORelay and the metadata must carry the
 * x-abm-auth signature of a user of <data>/webgate.txt (see WebGateData), else it gets 401.
 * What it keeps in the data folder:
 *   inifile/<OwnerID>_<NodeID>.json   the last uploaded INI strings and their upload number
 *   monitor/<OwnerID>_<NodeID>.txt    each monitor record taken (reply 1000), one a line, as sent
 */
package webgate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollerel.bridge.common.ConvertMethod;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class WebGateStub implements HttpHandler {

	private static final String PREFIX = "/UCSWebGate2/2018-09-28/";

	private static final String INSTANCE_ID_PATH = "/latest/meta-data/instance-id";

	private final HttpServer m_Server;

	private final File m_DataFolder;

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java webgate.WebGateStub <port> <dataFolder>");
			System.exit(2);
		}
		WebGateStub tmpStub = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("webgate: listening on 127.0.0.1:" + tmpStub.getPort() + ", data " + args[1]);
	}

	public static WebGateStub start(int inPort, String inDataFolder) throws IOException {
		return new WebGateStub(inPort, new File(inDataFolder));
	}

	private WebGateStub(int inPort, File inDataFolder) throws IOException {
		m_DataFolder = inDataFolder;
		m_Server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), inPort), 0);
		m_Server.createContext("/", this);
		m_Server.start();
	}

	public int getPort() {
		return m_Server.getAddress().getPort();
	}

	public void stop() {
		m_Server.stop(0);
	}

	public void handle(HttpExchange inExchange) throws IOException {
		int tmpStatus = 404;
		String tmpBody = "";
		String tmpType = "application/json";
		String tmpPath = inExchange.getRequestURI().getPath();
		try {
			String tmpRequest = new String(readAll(inExchange.getRequestBody()), StandardCharsets.UTF_8);
			WebGateData tmpData = new WebGateData(m_DataFolder);
			if (tmpPath.startsWith(INSTANCE_ID_PATH)) {
				tmpType = "text/plain";
				tmpBody = tmpData.getValue("instanceid");
				tmpStatus = tmpBody == null ? 404 : 200;
			} else if (tmpPath.startsWith(PREFIX)) {
				String[] tmpSegments = tmpPath.substring(PREFIX.length()).split("/");
				// MORelay is the one call the client sends without a signature
				if (!tmpSegments[0].equals("MORelay") && !isSigned(inExchange.getRequestHeaders(), tmpData)) {
					tmpStatus = 401;
				} else {
					JsonObject tmpAnswer = answer(inExchange.getRequestMethod(), tmpSegments,
							inExchange.getRequestURI().getRawQuery(), tmpRequest, tmpData);
					if (tmpAnswer != null) {
						tmpStatus = 200;
						tmpBody = tmpAnswer.toString();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			tmpStatus = 500;
		}
		System.out.println("webgate: " + inExchange.getRequestMethod() + " " + inExchange.getRequestURI() + " -> " + tmpStatus);
		byte[] tmpBytes = (tmpStatus == 200 ? tmpBody : "").getBytes(StandardCharsets.UTF_8);
		inExchange.getResponseHeaders().set("Content-Type", tmpType + "; charset=UTF-8");
		inExchange.sendResponseHeaders(tmpStatus, tmpBytes.length == 0 ? -1 : tmpBytes.length);
		if (tmpBytes.length > 0) {
			OutputStream tmpOut = inExchange.getResponseBody();
			tmpOut.write(tmpBytes);
			tmpOut.close();
		}
		inExchange.close();
	}

	/**
	 * Checks x-abm-auth ("<UserCD>:" + Base64(SHA-512(UTF-8(x-abm-date + password)))) against
	 * the user's password in the data file, built the way UCSWebGate2Client builds it.
	 */
	private boolean isSigned(Headers inHeaders, WebGateData inData) {
		String tmpAuth = inHeaders.getFirst("x-abm-auth");
		String tmpDate = inHeaders.getFirst("x-abm-date");
		if (tmpAuth == null || tmpDate == null || tmpAuth.lastIndexOf(':') < 0) {
			return false;
		}
		int tmpColon = tmpAuth.lastIndexOf(':');
		String tmpPassword = inData.getValue("user", tmpAuth.substring(0, tmpColon));
		if (tmpPassword == null) {
			return false;
		}
		byte[] tmpHash = ConvertMethod.getSHA512(ConvertMethod.convertString2UTF8Byte(tmpDate + tmpPassword));
		return tmpAuth.substring(tmpColon + 1).equals(ConvertMethod.convertByte2Base64(tmpHash));
	}

	/**
	 * The JSON answer of a call, or null for a path or method the service does not have (404).
	 */
	private JsonObject answer(String inMethod, String[] inSegments, String inQuery, String inRequest,
			WebGateData inData) throws IOException {
		JsonObject tmpResult = new JsonObject();
		String tmpLast = inSegments[inSegments.length - 1];
		boolean tmpPost = inMethod.equals("POST");
		if (inSegments.length == 1 && !tmpPost) {
			if (tmpLast.equals("Hello")) {
				return tmpResult;
			}
			if (tmpLast.equals("MORelay")) {
				String tmpKeyword = inQuery == null ? "" : inQuery.replaceFirst("^(.*&)?MOKeyword=([^&]*).*$", "$2");
				String[] tmpRelay = inData.getMORelay(tmpKeyword);
				tmpResult.addProperty("OwnerID", tmpRelay == null ? "" : tmpRelay[2]);
				tmpResult.addProperty("OwnerCD", tmpRelay == null ? "" : tmpRelay[3]);
				tmpResult.addProperty("NodeID", tmpRelay == null ? "" : tmpRelay[4]);
				return tmpResult;
			}
			return null;
		}
		boolean tmpNodeLevel = inSegments.length == 5 && inSegments[2].equals("Nodes");
		if (!inSegments[0].equals("Owners") || !(tmpNodeLevel || inSegments.length == 3)) {
			return null;
		}
		String tmpOwner = inSegments[1];
		String tmpNode = tmpNodeLevel ? inSegments[3] : "*";
		String tmpKey = tmpOwner + "_" + tmpNode;

		if ((tmpLast.equals("ErrorConditionInfos") || tmpLast.equals("ErrorExceptInfos")) && !tmpPost) {
			boolean tmpCondition = tmpLast.equals("ErrorConditionInfos");
			Object[] tmpInfos = inData.getInfos(tmpCondition ? "condition" : "except", tmpOwner, tmpNode);
			tmpResult.addProperty(tmpCondition ? "ErrorConditionString" : "ErrorExceptString", (String) tmpInfos[0]);
			tmpResult.addProperty("DefineNumber", (Integer) tmpInfos[1]);
			return tmpResult;
		}
		if (!tmpNodeLevel) {
			return null;
		}
		File tmpINIFile = new File(new File(m_DataFolder, "inifile"), tmpKey + ".json");
		JsonObject tmpStored = tmpINIFile.exists() ? JsonParser.parseString(
				new String(Files.readAllBytes(tmpINIFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject() : null;
		int tmpUploadNumber = tmpStored == null ? -1 : tmpStored.get("INIFileUploadNumber").getAsInt();

		if (tmpLast.equals("DownloadStrings") && !tmpPost) {
			// here the path holds the owner and node codes the operator typed
			String[] tmpLines = inData.getDownloadStrings(tmpOwner, tmpNode);
			if (tmpLines == null) {
				return null;
			}
			JsonArray tmpArray = new JsonArray();
			for (String tmpLine : tmpLines) {
				tmpArray.add(tmpLine);
			}
			tmpResult.add("DownloadStrings", tmpArray);
			return tmpResult;
		}
		if (tmpLast.equals("DefineNumbers") && !tmpPost) {
			tmpResult.add("NodeDefineNumbers", defineNumbers(inData, tmpOwner, tmpNode));
			tmpResult.add("OwnerDefineNumbers", defineNumbers(inData, tmpOwner, "*"));
			tmpResult.addProperty("INIFileUploadNumber", tmpUploadNumber);
			return tmpResult;
		}
		if (tmpLast.equals("INIFile") && !tmpPost) {
			return tmpStored;
		}
		if (tmpLast.equals("INIFile")) {
			JsonElement tmpStrings = JsonParser.parseString(inRequest).getAsJsonObject().get("INIFileStrings");
			tmpResult.add("INIFileStrings", tmpStrings == null || tmpStrings.isJsonNull() ? new JsonArray() : tmpStrings);
			tmpResult.addProperty("INIFileUploadNumber", Math.max(tmpUploadNumber, 0) + 1);
			tmpINIFile.getParentFile().mkdirs();
			Files.write(tmpINIFile.toPath(), tmpResult.toString().getBytes(StandardCharsets.UTF_8));
			tmpResult.remove("INIFileStrings");
			return tmpResult;
		}
		if (tmpLast.equals("MonitorData") && tmpPost) {
			String tmpReply = inData.getValue("monitorreply");
			int tmpReturnCD = tmpReply == null ? 1000 : Integer.parseInt(tmpReply.trim());
			JsonArray tmpRecords = JsonParser.parseString(inRequest).getAsJsonObject().getAsJsonArray("MonitorRecords");
			if (tmpReturnCD == 1000 && tmpRecords != null) {
				StringBuilder tmpLines = new StringBuilder();
				for (JsonElement tmpRecord : tmpRecords) {
					tmpLines.append(tmpRecord.getAsString()).append('\n');
				}
				File tmpLog = new File(new File(m_DataFolder, "monitor"), tmpKey + ".txt");
				tmpLog.getParentFile().mkdirs();
				Files.write(tmpLog.toPath(), tmpLines.toString().getBytes(StandardCharsets.UTF_8),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
			tmpResult.addProperty("ReturnCD", tmpReturnCD);
			return tmpResult;
		}
		return null;
	}

	private static JsonArray defineNumbers(WebGateData inData, String inOwnerID, String inNodeID) {
		JsonArray tmpResult = new JsonArray();
		tmpResult.add((Integer) inData.getInfos("condition", inOwnerID, inNodeID)[1]);
		tmpResult.add((Integer) inData.getInfos("except", inOwnerID, inNodeID)[1]);
		return tmpResult;
	}

	private static byte[] readAll(InputStream inStream) throws IOException {
		ByteArrayOutputStream tmpResult = new ByteArrayOutputStream();
		byte[] tmpBuffer = new byte[65536];
		for (int tmpSize; (tmpSize = inStream.read(tmpBuffer)) > 0;) {
			tmpResult.write(tmpBuffer, 0, tmpSize);
		}
		return tmpResult.toByteArray();
	}
}
