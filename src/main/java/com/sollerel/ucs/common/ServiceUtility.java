package com.sollerel.ucs.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the UCS daemons run, judged as the agent judges them: by their jar in the process list.
 */
public final class ServiceUtility {

	public static enum AppBridgeService {
		UCSAgent("ucsagentd", "java.*-jar.*ucsagent.jar"),
		UCSCondition("ucsconditiond", "java.*-jar.*ucscondition.jar"),
		UCSWatch("ucswatchd", "java.*-jar.*ucswatch.jar");

		private final String fDisplayName;
		private final String fCommandPattern;

		private AppBridgeService(String inDisplayName, String inCommandPattern) {
			this.fDisplayName = inDisplayName;
			this.fCommandPattern = inCommandPattern;
		}

		/** The service name, e.g. ucswatchd. */
		public String getDisplayName() {
			return this.fDisplayName;
		}

		private boolean isRunning() {
			return ProcessUtility.existsProcess(this.fCommandPattern);
		}

		/** The service names joined with ", ". */
		public static String getDisplayNamesAppended(AppBridgeService[] inServices) {
			StringBuilder tmpBuilder = new StringBuilder();
			for (AppBridgeService tmpService : inServices) {
				if (tmpBuilder.length() > 0) {
					tmpBuilder.append(", ");
				}
				tmpBuilder.append(tmpService.getDisplayName());
			}
			return tmpBuilder.toString();
		}
	}

	private ServiceUtility() {
	}

	/**
	 * @return the services that run now, an empty array when none does
	 */
	public static AppBridgeService[] getRunningServices() {
		List<AppBridgeService> tmpList = new ArrayList<AppBridgeService>();
		for (AppBridgeService tmpService : AppBridgeService.values()) {
			if (tmpService.isRunning()) {
				tmpList.add(tmpService);
			}
		}
		return tmpList.toArray(new AppBridgeService[tmpList.size()]);
	}

	public static boolean checkWatchServiceStopped() {
		return !AppBridgeService.UCSWatch.isRunning();
	}

	public static boolean checkConditionServiceStopped() {
		return !AppBridgeService.UCSCondition.isRunning();
	}
}
