/*
 * Collects encoded monitor records into one batch whose total string length stays within
 * MaximumSendDataSizeBytes. The constructor seeds the batch with one record and takes that
 * record's owner ID. addRecord accepts records until one would pass the limit, then marks the
 * stack overflowed and refuses every later record.
 */
package com.sollerel.ucs.agent;

import com.sollerel.ucs.common.InvalidParameterException;
import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;

import java.util.ArrayList;
import java.util.List;

public class MonitorStack {

	private List<String> fMonitorRecords;

	private int fDataLength;

	private boolean fIsOverFlow;
	
	private String fOwnerID;
	
	public MonitorStack(AbstractUCSMonitorRecord inRecord) {
		super();

		this.fMonitorRecords = new ArrayList<String>();

		this.fIsOverFlow = false;

		String tmpEncodeString = inRecord.getEncodeString();
		
		// A single record longer than the limit could never be sent, so construction fails with
		// InvalidParameterException.
		if(tmpEncodeString.length() > INIAgentSRV.getInstance().getMaximumSendDataSizeBytes()) {
			throw new InvalidParameterException("Monitor Record too long.'MaximumSendDataSize/UCSAgentSRV.ini' is Error.");
		}
		
		this.fMonitorRecords.add(tmpEncodeString);
		this.fDataLength = tmpEncodeString.length();
		
		this.fOwnerID = inRecord.getOwnerID();
	}

	public boolean addRecord(AbstractUCSMonitorRecord inRecord) {
		// Once full, even a small record is refused: with a limit of 1000 and 900 held, a
		// 150-length record sets overflow, and a later 50-length one is also turned down.
		if (this.fIsOverFlow) {
			return false;
		}

		String tmpEncodeString = inRecord.getEncodeString();

		if ((this.fDataLength + tmpEncodeString.length()) > INIAgentSRV
				.getInstance().getMaximumSendDataSizeBytes()) {
			this.fIsOverFlow = true;
			return false;
		}

		this.fMonitorRecords.add(tmpEncodeString);
		this.fDataLength += tmpEncodeString.length();

		return true;
	}

	/**
	 * Returns a new array on each call.
	 */
	public String[] getMonitorRecords() {
		return this.fMonitorRecords.toArray(new String[0]);
	}

	public boolean isOverflow() {
		return this.fIsOverFlow;
	}
	
	public String getOwnerID() {
		return this.fOwnerID;
	}
}
