/*
 * Keeps the locally stored error-condition and error-except sets in step with a web gateway. Each
 * watch pass fetches four define numbers: node and owner, for error conditions and for error
 * excepts. For each number that differs from the value held in the INIDefineUp singleton, the
 * matching fetch method downloads that set. It re-encodes every entry through a typed condition
 * class and saves the set with the number returned by that download. A failure anywhere in a pass
 * is logged, and the checks after it in that pass are skipped.
 */
package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.bridge.common.BSTRX.StringStyle;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.AbstractUCSThread;
import com.sollerel.ucs.definition.CPUBusyErrorCondition;
import com.sollerel.ucs.definition.DiskBusyErrorCondition;
import com.sollerel.ucs.definition.DiskSpaceErrorCondition;
import com.sollerel.ucs.definition.INIDefineUp;
import com.sollerel.ucs.definition.PhysicalMemoryErrorCondition;
import com.sollerel.ucs.definition.TextLogErrorCondition;
import com.sollerel.ucs.definition.TextLogExceptCondition;
import com.sollerel.ucs.definition.VirtualMemoryErrorCondition;
import com.sollerel.ucs.resource.LogResource;
import com.sollerel.ucs.rest.webgate2.UCSWebGate2Client;
import com.sollerel.ucs.rest.webgate2.json.GetDefineNumbersResponse;
import com.sollerel.ucs.rest.webgate2.json.GetErrorConditionInfosResponse;
import com.sollerel.ucs.rest.webgate2.json.GetErrorExceptInfosResponse;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * UpdateErrorConditionThread
 */
public class UpdateErrorConditionThread extends AbstractUCSThread {

	private static final Logger log4j = Logger.getLogger("watchd");
	
	/**
	 * Singleton that holds the current define numbers compared in watch() and receives every saved
	 * set.
	 */
	private INIDefineUp iniDefine;

	/**
	 * Constructor
	 * @param inIntervalSeconds
	 */
	public UpdateErrorConditionThread(int inIntervalSeconds) {
		// The one interval fills both of the first two arguments. This follows the (interval,
		// error interval, threshold, reportRecovery) order that WatchSRVStarter uses when it
		// builds watch threads by reflection.
		super(inIntervalSeconds,inIntervalSeconds,10,false);
		super.setName("UpdateErrorCondition");
		
		this.iniDefine = INIDefineUp.getInstance();
	}

	/**
	 * Watch
	 */
	public void watch() {
		
		int tmpDefineNumber_Node_ErrorCondition;
		int tmpDefineNumber_Owner_ErrorCondition;
		int tmpDefineNumber_Node_ErrorExcept;
		int tmpDefineNumber_Owner_ErrorExcept;

		try {
			// A new gateway client is built for each call, here and in every fetch method.
			GetDefineNumbersResponse getDefineResponse = new UCSWebGate2Client().getDefineNumbers();
			
			// Index 0 of each int array is the error-condition number and index 1 the error-except
			// number. An array shorter than two throws ArrayIndexOutOfBoundsException, which the
			// catch below logs.
			tmpDefineNumber_Node_ErrorCondition = getDefineResponse.getOutDefineNumbers_Node().get_int()[0];
			tmpDefineNumber_Owner_ErrorCondition = getDefineResponse.getOutDefineNumbers_Owner().get_int()[0];
			tmpDefineNumber_Node_ErrorExcept = getDefineResponse.getOutDefineNumbers_Node().get_int()[1];
			tmpDefineNumber_Owner_ErrorExcept = getDefineResponse.getOutDefineNumbers_Owner().get_int()[1];
			
			// Any difference triggers a reload, not only a higher number. For example, local 5 and
			// remote 4 still calls getErrorConditionNode.
			if(tmpDefineNumber_Node_ErrorCondition != this.iniDefine.getDefineNumber_Node_ErrorCondition()) {
				this.getErrorConditionNode();
			}
			if(tmpDefineNumber_Owner_ErrorCondition != this.iniDefine.getDefineNumber_Owner_ErrorCondition()) {
				this.getErrorConditionOwner();
			}
			if(tmpDefineNumber_Node_ErrorExcept != this.iniDefine.getDefineNumber_Node_ErrorExcept()) {
				this.getErrorExceptNode();
			}
			if(tmpDefineNumber_Owner_ErrorExcept != this.iniDefine.getDefineNumber_Owner_ErrorExcept()) {
				this.getErrorExceptOwner();
			}
		}
		catch (Throwable e) {
			// Catching Throwable lets a gateway, decoding or parse failure end only this pass with
			// a log entry. Checks after the failing one are not run this time.
			log4j.error(LogResource.getMessage("msg999", new String[] {UserException.getExceptionMessage(e)}));
		}
	}

	/**
	 * Write start thread log
	 */
	public void writeStartLog() {
		log4j.info(LogResource.getMessage("msgWatch010",new String[] {}));
	}

	/**
	 * Write stop thread log
	 */
	public void writeStopLog() {
		log4j.info(LogResource.getMessage("msgWatch011",new String[] {}));
	}
	
	/**
	 * get Error Condition Node
	 * @throws IOException
	 */
	private void getErrorConditionNode() throws IOException {

		GetErrorConditionInfosResponse getECResponse = new UCSWebGate2Client().getErrorConditionInfos_Node();
		// A result of 0 means the gateway succeeded. Any other value leaves the stored set
		// untouched and logs nothing.
		if(getECResponse.getGetErrorConditionInfosResult() == 0) {

			// The outer string is Base64Extension-encoded. Items 1 to 6 each hold a plain-style
			// list of condition entries, and item 0 is not read.
			BSTRX tmpBSTRX = new BSTRX(getECResponse.getOutErrorConditionString(),StringStyle.Base64Extension);

			// The number saved comes from this response, not from the one read in watch(), so a
			// change made between the two calls is still stored consistently.
			this.iniDefine.saveErrorCondition_Node(getECResponse.getOutDefineNumber(),
					this.extractErrorConditionStrings(tmpBSTRX.getItems()[1]),
					this.extractErrorConditionStrings(tmpBSTRX.getItems()[2]),
					this.extractErrorConditionStrings(tmpBSTRX.getItems()[3]),
					this.extractErrorConditionStrings(tmpBSTRX.getItems()[4]),
					this.extractErrorConditionStrings(tmpBSTRX.getItems()[5]),
					this.extractErrorConditionStrings(tmpBSTRX.getItems()[6]));
			
			log4j.info(LogResource.getMessage("msgWatch012",new String[]{String.valueOf(getECResponse.getOutDefineNumber())}));
		}
	}
	
	/**
	 * get Error Condition Owner
	 * @throws IOException
	 */
	private void getErrorConditionOwner() throws IOException {
		
		GetErrorConditionInfosResponse getECResponse = new UCSWebGate2Client().getErrorConditionInfos_Owner();
		if(getECResponse.getGetErrorConditionInfosResult() == 0) {
			// Uses the same six-item layout as the node response.
			BSTRX tmpBSTRX = new BSTRX(getECResponse.getOutErrorConditionString(),StringStyle.Base64Extension);

			this.iniDefine.saveErrorCondition_Owner(getECResponse.getOutDefineNumber(),
					this.extractErrorConditionStrings(tmpBSTRX.getItems()[1]),
					this.extractErrorConditionStrings(tmpBSTRX.getItems()[2]),
					this.extractErrorConditionStrings(tmpBSTRX.getItems()[3]),
					this.extractErrorConditionStrings(tmpBSTRX.getItems()[4]),
					this.extractErrorConditionStrings(tmpBSTRX.getItems()[5]),
					this.extractErrorConditionStrings(tmpBSTRX.getItems()[6]));
			
			log4j.info(LogResource.getMessage("msgWatch013",new String[]{String.valueOf(getECResponse.getOutDefineNumber())}));
		}
	}

	/**
	 * get Error Except Node
	 * @throws IOException
	 */
	private void getErrorExceptNode() throws IOException {
		
		GetErrorExceptInfosResponse getEExResponse = new UCSWebGate2Client().getErrorExceptInfos_Node();
		if(getEExResponse.getGetErrorExceptInfosResult() == 0) {
			// Only item 1 of the except response carries the entry list.
			BSTRX tmpBSTRX = new BSTRX(getEExResponse.getOutErrorExceptString(),StringStyle.Base64Extension);

			this.iniDefine.saveErrorExcept_Node(getEExResponse.getOutDefineNumber(),
					this.extractErrorExceptStrings(tmpBSTRX.getItems()[1]));
			
			log4j.info(LogResource.getMessage("msgWatch014",new String[]{String.valueOf(getEExResponse.getOutDefineNumber())}));
		}
	}
	
	/**
	 * get Error Except Owner
	 * @throws IOException
	 */
	private void getErrorExceptOwner() throws IOException {

		GetErrorExceptInfosResponse getEExResponse = new UCSWebGate2Client().getErrorExceptInfos_Owner();
		if(getEExResponse.getGetErrorExceptInfosResult() == 0) {
			BSTRX tmpBSTRX = new BSTRX(getEExResponse.getOutErrorExceptString(),StringStyle.Base64Extension);

			this.iniDefine.saveErrorExcept_Owner(getEExResponse.getOutDefineNumber(),
					this.extractErrorExceptStrings(tmpBSTRX.getItems()[1]));
			
			log4j.info(LogResource.getMessage("msgWatch015",new String[]{String.valueOf(getEExResponse.getOutDefineNumber())}));
		}
	}
	
	/**
	 * Convert each error condition entry to its encoded form by type code
	 * @param inBSTRXPlain
	 * @return encoded error conditions (null for unknown type codes)
	 */
	private String[] extractErrorConditionStrings(String inBSTRXPlain) {
		
		// Each item of this plain list is one entry, itself encoded in Base64Extension style.
		BSTRX tmpBSTRX = new BSTRX(inBSTRXPlain,StringStyle.Plain);
		
		// The result has one slot per entry, so an empty list yields an empty array.
		String[] tmpResult = new String[tmpBSTRX.getItems().length];
		for(int i = 0; i < tmpBSTRX.getItems().length; i++) {
			BSTRX tmpEC = new BSTRX(tmpBSTRX.getItems()[i],StringStyle.Base64Extension);
			
			// Item 3 holds the numeric type code. A non-numeric value throws
			// NumberFormatException, which reaches the catch in watch().
			int tmpECTypeCode = Integer.parseInt(tmpEC.getItems()[3]);
			// A type code that matches no case leaves null in slot i; it is not skipped, so
			// indexes stay aligned with the entries.
			switch(tmpECTypeCode) {
			case CPUBusyErrorCondition.TYPECODE:
				// Conditions take items 4, 6 and 7; item 5 is passed to none of the six types.
				tmpResult[i] = new CPUBusyErrorCondition(tmpEC.getItems()[4],tmpEC.getItems()[6],tmpEC.getItems()[7]).getEncodeString();
				break;
			case DiskBusyErrorCondition.TYPECODE:
				tmpResult[i] = new DiskBusyErrorCondition(tmpEC.getItems()[4],tmpEC.getItems()[6],tmpEC.getItems()[7]).getEncodeString();
				break;
			case DiskSpaceErrorCondition.TYPECODE:
				tmpResult[i] = new DiskSpaceErrorCondition(tmpEC.getItems()[4],tmpEC.getItems()[6],tmpEC.getItems()[7]).getEncodeString();
				break;
			case PhysicalMemoryErrorCondition.TYPECODE:
				tmpResult[i] = new PhysicalMemoryErrorCondition(tmpEC.getItems()[4],tmpEC.getItems()[6],tmpEC.getItems()[7]).getEncodeString();
				break;
			case VirtualMemoryErrorCondition.TYPECODE:
				tmpResult[i] = new VirtualMemoryErrorCondition(tmpEC.getItems()[4],tmpEC.getItems()[6],tmpEC.getItems()[7]).getEncodeString();
				break;
			case TextLogErrorCondition.TYPECODE:
				tmpResult[i] = new TextLogErrorCondition(tmpEC.getItems()[4],tmpEC.getItems()[6],tmpEC.getItems()[7]).getEncodeString();
				break;
			}
		}
		
		return tmpResult;
	}
	
	/**
	 * Convert each error except entry to its encoded form by type code
	 * @param inBSTRXPlain
	 * @return encoded error excepts (null for unknown type codes)
	 */
	private String[] extractErrorExceptStrings(String inBSTRXPlain) {
		
		BSTRX tmpBSTRX = new BSTRX(inBSTRXPlain,StringStyle.Plain);
		
		String[] tmpResult = new String[tmpBSTRX.getItems().length];
		for(int i = 0; i < tmpBSTRX.getItems().length; i++) {
			BSTRX tmpEEx = new BSTRX(tmpBSTRX.getItems()[i],StringStyle.Base64Extension);
			
			int tmpEExTypeCode = Integer.parseInt(tmpEEx.getItems()[3]);
			switch(tmpEExTypeCode) {
			case TextLogExceptCondition.TYPECODE:
				// Excepts take items 4, 5 and 6, unlike conditions, which skip item 5.
				tmpResult[i] = new TextLogExceptCondition(tmpEEx.getItems()[4],tmpEEx.getItems()[5],tmpEEx.getItems()[6]).getEncodeString();
				break;
			}
		}
		
		return tmpResult;
	}
}
