package com.sollerel.ucs.watch;

import com.sollerel.ucs.common.AbstractUCSThread;
import com.sollerel.ucs.monitor.AbstractMergeableUCSMonitorRecord;
import com.sollerel.ucs.resource.LogResource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Keeps one MonitorStock per instance name, in first-reported order. An instance that is not
 * reported between two refreshes is dropped at the second one.
 */
public abstract class AbstractUCSMonitorStockThread extends AbstractUCSThread {
	private static final org.apache.log4j.Logger log4j = Logger
			.getLogger("watchd");

	private boolean _isSuspend = false;
	private Map<String, MonitorStock> _monitorStockMap = new LinkedHashMap<String, MonitorStock>();
	/**
	 * Names stocked since the last refresh. The same name can appear more than once; only
	 * membership matters.
	 */
	private List<String> _instanceList = new ArrayList<String>();

	public AbstractUCSMonitorStockThread(int inWatchIntervalSeconds,
			int inWatchIntervalSeconds_Error, int errorThreshold,
			boolean reportRecovery) {
		super(inWatchIntervalSeconds, inWatchIntervalSeconds_Error,
				errorThreshold, reportRecovery);
	}

	/**
	 * Perform one watch cycle
	 **/
	public abstract void watch();

	/**
	 * write start log
	 **/
	public abstract void writeStartLog();

	/**
	 * write stop log
	 **/
	public abstract void writeStopLog();

	/**
	 * Check suspend setting
	 * 
	 * @return boolean : suspend(true) or not(false)
	 **/
	protected abstract boolean checkSuspend();

	/**
	 * Check suspend
	 * 
	 * @return boolean : suspend(true) or not(false)
	 **/
	protected boolean isSuspend() {
		// Logs only on a change of state. On entering suspend it refreshes with whatever was
		// reported since the last refresh. After a completed cycle that list is empty, so every
		// stock is dropped.
		if (this.checkSuspend()) {
			if (!_isSuspend) {
				_isSuspend = true;
				this.writeLogAtSuspend();

				this.refreshStockMap();
			}
		} else {
			if (_isSuspend) {
				_isSuspend = false;
				this.writeLogAtRestart();
			}
		}
		return _isSuspend;
	}

	/**
	 * write log when suspend begins
	 **/
	protected void writeLogAtSuspend() {
		log4j.warn(LogResource.getMessage("msgWatch040",
				new String[] { this.getName() }));
	}

	/**
	 * write log when suspend finishes
	 **/
	protected void writeLogAtRestart() {
		log4j.warn(LogResource.getMessage("msgWatch041",
				new String[] { this.getName() }));
	}

	/**
	 * Stock monitor data record
	 * 
	 * @param inInstanceName
	 *            String
	 * @param inRecord
	 *            AbstractMergeableUCSMonitorRecord
	 * @param inWriteMonitorIntervalSeconds
	 *            int
	 * @param inWriteMonitorIntervalSeconds_Short
	 *            int
	 * @param inWriteMonitorShortIntervalOutputNumber
	 *            int
	 **/
	protected void stockRecord(String inInstanceName,
			AbstractMergeableUCSMonitorRecord inRecord,
			int inWriteMonitorIntervalSeconds,
			int inWriteMonitorIntervalSeconds_Short,
			int inWriteMonitorShortIntervalOutputNumber) {
		// A stock's intervals are fixed when the name is first seen. The interval arguments of
		// later calls for the same name are ignored.
		if (_monitorStockMap.containsKey(inInstanceName)) {
			// Stock Record (Merge Record)
			_monitorStockMap.get(inInstanceName).stockMonitorRecord(inRecord);
		} else {
			// No Stock Record (Create MonitorStock)
			MonitorStock tmpMonitorStock = new MonitorStock(
					inWriteMonitorIntervalSeconds,
					inWriteMonitorIntervalSeconds_Short,
					inWriteMonitorShortIntervalOutputNumber, inInstanceName);
			tmpMonitorStock.stockMonitorRecord(inRecord);
			_monitorStockMap.put(inInstanceName, tmpMonitorStock);
			log4j.info(LogResource.getMessage("msgWatch030",
					new String[] { inInstanceName }));
		}

		// Mark instance as reported in this cycle
		_instanceList.add(inInstanceName);
	}

	/**
	 * Refresh stock map. If no data is reported, data is removed.
	 **/
	protected void refreshStockMap() {
		// Delete unreported instances
		List<String> tmpRemoveList = new ArrayList<String>();
		// Names are collected first and removed afterwards, because removing from the map while
		// iterating its entry set would fail.
		for (Map.Entry<String, MonitorStock> tmpEntry : _monitorStockMap
				.entrySet()) {
			// Key
			String tmpInstanceName = tmpEntry.getKey();

			// Check exists
			if (_instanceList.contains(tmpInstanceName)) {
				continue;
			}

			tmpRemoveList.add(tmpInstanceName);
		}
		// Remove
		for (String tmpInstanceName : tmpRemoveList) {
			_monitorStockMap.remove(tmpInstanceName);
			log4j.info(LogResource.getMessage("msgWatch031",
					new String[] { tmpInstanceName }));
		}

		// Clear
		_instanceList.clear();
	}

	/**
	 * Clear the map stored in memory.
	 **/
	protected void clearStockMap() {
		// The reported-name list is left as it is, so a later refresh still counts names stocked
		// before this call.
		_monitorStockMap.clear();
	}
}
