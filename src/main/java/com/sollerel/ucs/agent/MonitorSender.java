/*
 * Sends monitor records to the web gate in size-limited batches. send first shrinks each record
 * and packs it into the first MonitorStack that accepts it, then posts each stack with its owner
 * ID through a new UCSWebGate2Client. MonitorSendResult maps each numeric return code to a
 * WebGateResultCode. Sending stops at the first batch that is not Complete, and only records of
 * completed batches are counted.
 */
package com.sollerel.ucs.agent;

import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;
import com.sollerel.ucs.monitor.INIMonitorData;
import com.sollerel.ucs.rest.webgate2.UCSWebGate2Client;
import com.sollerel.ucs.rest.webgate2.json.WriteMonitorResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MonitorSender {

	private INIMonitorData _fINIMonitorData;

	public MonitorSender() {
		this._fINIMonitorData = INIMonitorData.getInstance();
	}

	public MonitorSendResult send(AbstractUCSMonitorRecord[] inRecords) throws IOException {

		MonitorSendResult tmpResult = new MonitorSendResult();

		List<MonitorStack> tmpStackList = new ArrayList<MonitorStack>();

		// No records gives a Complete result with a count of zero, and nothing is sent.
		if (inRecords.length == 0) {
			return tmpResult;
		}

		for (AbstractUCSMonitorRecord tmpRecord : inRecords) {
			this.setMonitorRecord2Stack(tmpStackList, tmpRecord);
		}

		for (MonitorStack tmpStack : tmpStackList) {
			UCSWebGate2Client tmpWebGateClient = new UCSWebGate2Client();
			WriteMonitorResponse tmpResponse = tmpWebGateClient.writeMonitor(tmpStack.getMonitorRecords(),
					tmpStack.getOwnerID());

			tmpResult.update(tmpResponse.getWriteMonitorResult());

			// Later stacks are not sent once a batch is not Complete, so the caller can resend the
			// whole file.
			if (tmpResult.getWebGateResult() != WebGateResultCode.Complete) {
				return tmpResult;
			}

			tmpResult.addRecordCount(tmpStack.getMonitorRecords().length);
		}

		return tmpResult;
	}

	/**
	 * First-fit packing: the record is shrunk before any stack measures it, is offered to existing
	 * stacks in order, and starts a new stack only if all refuse it.
	 */
	private void setMonitorRecord2Stack(List<MonitorStack> inStackList, AbstractUCSMonitorRecord inRecord) {

		inRecord.shrinkData(this._fINIMonitorData);

		for (MonitorStack tmpStack : inStackList) {
			if (tmpStack.addRecord(inRecord)) {
				return;
			}
		}

		MonitorStack tmpStack = new MonitorStack(inRecord);
		inStackList.add(tmpStack);
	}

	public static enum WebGateResultCode {
		Complete, Retry, Ignore, SaveException
	}

	/**
	 * Starts as Complete with a count of zero; its private constructor and mutators let only
	 * MonitorSender build and change it.
	 */
	public class MonitorSendResult {
		private WebGateResultCode m_WebGateResult = WebGateResultCode.Complete;
		private int m_RecordCount = 0;

		private MonitorSendResult() {
		}

		/**
		 * Maps return codes: 0 gives Complete, 2500 and 2599 give Retry, 2300 and 2400 give
		 * Ignore, and 2000, 2001, 2100, 2200 and 2201 give SaveException.
		 */
		private void update(int inWebGateReturnCode) {
			if (inWebGateReturnCode == 0) {
				this.m_WebGateResult = WebGateResultCode.Complete;

			} else if (inWebGateReturnCode == 2500 || inWebGateReturnCode == 2599) {
				this.m_WebGateResult = WebGateResultCode.Retry;

			} else if (inWebGateReturnCode == 2300 || inWebGateReturnCode == 2400) {
				this.m_WebGateResult = WebGateResultCode.Ignore;

			} else if (inWebGateReturnCode == 2000 || inWebGateReturnCode == 2001 || inWebGateReturnCode == 2100
					|| inWebGateReturnCode == 2200 || inWebGateReturnCode == 2201) {
				this.m_WebGateResult = WebGateResultCode.SaveException;
			}
		}

		private void addRecordCount(int inRecordCount) {
			this.m_RecordCount += inRecordCount;
		}

		public WebGateResultCode getWebGateResult() {
			return this.m_WebGateResult;
		}

		public int getRecordCount() {
			return this.m_RecordCount;
		}
	}

}
