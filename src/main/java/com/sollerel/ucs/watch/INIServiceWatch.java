/*
 * Holds the service-watch settings from UCSServiceWatch.ini: a polling interval, status command
 * templates for SysV-init and systemd services, the prefix of the systemd status line to inspect,
 * the watched services with their type codes, keyword lists for each service state, and free-form
 * CSV rows whose third item must be a state code. A single instance, created when the class
 * initialises, loads the file in its constructor. reload re-reads the file when INIFile.refresh
 * returns true, then runs check. The getters return the live lists, so edits made through them,
 * through addWatchTargetService or through the setters are what save writes back.
 */
package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.CSV;
import com.sollerel.bridge.common.CheckMethod;
import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;
import com.sollerel.ucs.common.InvalidParameterException;
import com.sollerel.ucs.monitor.ServiceMonitorRecord;

import java.util.ArrayList;
import java.util.List;

public final class INIServiceWatch {

    // Must be initialized before INSTANCE, since loading uses them
    public static int SERVICE_TYPE_SYSVINIT = 100;
    public static int SERVICE_TYPE_SYSTEMD = 200;

    /**
     * Created during class initialisation, so doLoad runs once, at first use of the class.
     */
    private static final INIServiceWatch INSTANCE = new INIServiceWatch();

    public final String FILE_NAME = "UCSServiceWatch.ini";
    private final String FILE_PATH = INIConfig.getINIFileFolderPath();

    public static INIServiceWatch getInstance() {
        return INSTANCE;
    }

    private INIFile fINIFile;
    private int fServiceMonitorIntervalSeconds;
    private String fWatchCommand;
    private String fWatchCommandSystemd;
    private List<WatchTargetService> fWatchTargetServices;
    private List<String> fRunningKeywords;
    private List<String> fStoppedKeywords;
    private List<String> fPausedKeywords;
    private List<String> fStartPendingKeywords;
    private List<String> fContinuePendingKeyword;
    private List<String> fStopPendingKeywords;
    private List<String> fPausePendingKeywords;
    /**
     * Each row is kept as a parsed CSV, and check requires its item [2] to equal one of the seven
     * ServiceMonitorRecord state codes.
     */
    private List<CSV> fServiceOriginalKeyWords;
    private String fSystemdServiceStatusJudgeLinePrefix;

    private INIServiceWatch() {
        fINIFile = new INIFile(FILE_PATH, FILE_NAME, false);
        doLoad();
    }

    /**
     * Missing keys fall back to an interval of 1800 seconds, command templates containing the
     * {name} placeholder, and the prefix "Active:".
     */
    private void doLoad() {
        fServiceMonitorIntervalSeconds = fINIFile.getINIRecord("ServiceMonitorIntervalSeconds").getIntSingleValue(1800);
        fWatchCommand = fINIFile.getINIRecord("WatchCommandNonSystemd").getStringSingleValue("service {name} status");
        fWatchCommandSystemd = fINIFile.getINIRecord("WatchCommandSystemd").getStringSingleValue("systemctl status {name}.service");
        fSystemdServiceStatusJudgeLinePrefix = fINIFile.getINIRecord("SystemdServiceStatusJudgeLinePrefix").getStringSingleValue("Active:");

        List<String> tmpWatchTargetServiceStrings = fINIFile.getINIRecord("ServiceNames").getParamList();
        fWatchTargetServices = new ArrayList<>();
        for (String tmpWatchTargetServiceString : tmpWatchTargetServiceStrings) {
            WatchTargetService tmpWatchTargetService = new WatchTargetService();
            tmpWatchTargetService.setCSVString(tmpWatchTargetServiceString);

            // setCSVString trims the name, so a blank line or a row such as " ,200" yields an
            // empty name and is skipped.
            if (tmpWatchTargetService.getServiceName().length() == 0) continue;
            fWatchTargetServices.add(tmpWatchTargetService);
        }

        fRunningKeywords = fINIFile.getINIRecord("RunningKeywords").getParamList();
        // Only the running and stopped lists receive built-in defaults when the file has none.
        // Once save runs, those defaults are written to the file.
        if (fRunningKeywords.size() == 0) {
            fRunningKeywords.add("running");
            fRunningKeywords.add("実行中");
        }

        fStoppedKeywords = fINIFile.getINIRecord("StoppedKeywords").getParamList();
        if (fStoppedKeywords.size() == 0) {
            fStoppedKeywords.add("stopped");
            fStoppedKeywords.add("inactive");
            fStoppedKeywords.add("停止");
        }

        // These five lists get no defaults and may be empty.
        fPausedKeywords = fINIFile.getINIRecord("PausedKeywords").getParamList();
        fStartPendingKeywords = fINIFile.getINIRecord("StartPendingKeywords").getParamList();
        fContinuePendingKeyword = fINIFile.getINIRecord("ContinuePendingKeyword").getParamList();
        fStopPendingKeywords = fINIFile.getINIRecord("StopPendingKeywords").getParamList();
        fPausePendingKeywords = fINIFile.getINIRecord("PausePendingKeywords").getParamList();

        // Rows are stored without validation here; check validates them after a reload.
        fServiceOriginalKeyWords = new ArrayList<>();
        String[] tmpServiceKeyWords = fINIFile.getINIRecord("ServiceOriginalKeyWords").getParams();
        for (String line : tmpServiceKeyWords) {
            CSV tmpCSV = new CSV();
            tmpCSV.setCSVString(line);
            fServiceOriginalKeyWords.add(tmpCSV);
        }
    }

    /**
     * Validates the interval first, then every ServiceOriginalKeyWords row, and stops at the first
     * failure.
     */
    public void check() throws InvalidParameterException {
        if (fServiceMonitorIntervalSeconds < 1) {
            throw new InvalidParameterException(FILE_NAME, "ServiceMonitorIntervalSeconds", String.valueOf(fServiceMonitorIntervalSeconds));
        }
        for (CSV tmpCSV : fServiceOriginalKeyWords) {
            try {
                // A row with fewer than three items throws ArrayIndexOutOfBoundsException, a
                // non-numeric third item throws NumberFormatException, and an unlisted number
                // throws the explicit Exception below. The catch turns all three into
                // InvalidParameterException, so "a,b,x" and "a,b" both fail.
                int value = Integer.parseInt(tmpCSV.getItems()[2]);
                if (value == ServiceMonitorRecord.SERVICE_RUNNING || value == ServiceMonitorRecord.SERVICE_STOPPED
                        || value == ServiceMonitorRecord.SERVICE_PAUSED || value == ServiceMonitorRecord.SERVICE_STARTPENDING
                        || value == ServiceMonitorRecord.SERVICE_STOPPENDING || value == ServiceMonitorRecord.SERVICE_CONTINUEPENDING
                        || value == ServiceMonitorRecord.SERVICE_PAUSEPENDING)
                    continue;
                throw new Exception();
            } catch (Exception e) {
                // The reported value is the row serialised again by CSV, which may differ in
                // quoting from the line in the file.
                throw new InvalidParameterException(FILE_NAME, "ServiceOriginalKeyWords", tmpCSV.getCSVString());
            }
        }
    }

    /**
     * Returns false and keeps the current values when the file is unchanged. If check throws, the
     * new values have already replaced the old ones.
     */
    public boolean reload() {
        if (fINIFile.refresh()) {
            doLoad();
            check();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Writes the interval, the service list, the seven keyword lists and the original-keyword
     * rows. The two command templates and the systemd line prefix are not written here.
     */
    public void save() {
        fINIFile.getINIRecord("ServiceMonitorIntervalSeconds").setSingleValue(String.valueOf(fServiceMonitorIntervalSeconds));

        List<String> tmpWatchTargetServices = new ArrayList<>();
        for (WatchTargetService tmpWatchTargetService : fWatchTargetServices) {
            tmpWatchTargetServices.add(tmpWatchTargetService.getCSVString());
        }
        fINIFile.getINIRecord("ServiceNames").setParamList(tmpWatchTargetServices);


        fINIFile.getINIRecord("RunningKeywords").setParamList(fRunningKeywords);
        fINIFile.getINIRecord("StoppedKeywords").setParamList(fStoppedKeywords);
        fINIFile.getINIRecord("PausedKeywords").setParamList(fPausedKeywords);
        fINIFile.getINIRecord("StartPendingKeywords").setParamList(fStartPendingKeywords);
        fINIFile.getINIRecord("ContinuePendingKeyword").setParamList(fContinuePendingKeyword);
        fINIFile.getINIRecord("StopPendingKeywords").setParamList(fStopPendingKeywords);
        fINIFile.getINIRecord("PausePendingKeywords").setParamList(fPausePendingKeywords);

        List<String> tmpArray = new ArrayList<>();
        for (CSV tmpCSV : fServiceOriginalKeyWords) {
            tmpArray.add(tmpCSV.getCSVString());
        }
        fINIFile.getINIRecord("ServiceOriginalKeyWords").setParamList(tmpArray);

        fINIFile.save("UCS Linux");
    }

    public String getSystemdServiceStatusJudgeLinePrefix() {
        return fSystemdServiceStatusJudgeLinePrefix;
    }

    public int getServiceMonitorIntervalSeconds() {
        return fServiceMonitorIntervalSeconds;
    }

    public String getWatchCommand() {
        return fWatchCommand;
    }

    public String getWatchCommandSystemd() {
        return fWatchCommandSystemd;
    }

    /**
     * Returns the live list, not a copy; changes are picked up by containsService and save.
     */
    public List<WatchTargetService> getServiceNames() {
        return fWatchTargetServices;
    }

    /**
     * Replaces the list reference; the list passed in is used and saved directly.
     */
    public void setServiceNames(List<WatchTargetService> value) {
        fWatchTargetServices = value;
    }

    public List<String> getRunningKeywords() {
        return fRunningKeywords;
    }

    public List<String> getStoppedKeywords() {
        return fStoppedKeywords;
    }

    public List<String> getPausedKeywords() {
        return fPausedKeywords;
    }

    public List<String> getStartPendingKeywords() {
        return fStartPendingKeywords;
    }

    public List<String> getContinuePendingKeyword() {
        return fContinuePendingKeyword;
    }

    public List<String> getStopPendingKeywords() {
        return fStopPendingKeywords;
    }

    public List<String> getPausePendingKeywords() {
        return fPausePendingKeywords;
    }

    public List<CSV> getServiceOriginalKeyWords() {
        return fServiceOriginalKeyWords;
    }

    public void setServiceOriginalKeyWords(List<CSV> value) {
        fServiceOriginalKeyWords = value;
    }


    /**
     * Only the argument is trimmed. The comparison is exact and case-sensitive, so "httpd "
     * matches a stored "httpd" but "HTTPD" does not.
     */
    public boolean containsService(String inServiceName) {
        String tmpServiceName = inServiceName.trim();

        for (WatchTargetService tmpWatchTargetService : fWatchTargetServices) {
            if (tmpServiceName.equals(tmpWatchTargetService.getServiceName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refuses duplicate names, returning false and leaving the list unchanged.
     */
    public boolean addWatchTargetService(String inServiceName, int inServiceTypeCode) {
        if (containsService(inServiceName)) return false;
        fWatchTargetServices.add(new WatchTargetService(inServiceName, inServiceTypeCode));
        return true;
    }


    //***********************************************************************************************
    //内部クラス
    public class WatchTargetService {
        private String m_ServiceName;
        private int m_ServiceTypeCode;

        /**
         * Empty name and SYSVINIT type; doLoad builds entries this way and then fills them through
         * setCSVString.
         */
        public WatchTargetService() {
            initialize("", SERVICE_TYPE_SYSVINIT);
        }

        public WatchTargetService(String inServiceName) {
            initialize(inServiceName, SERVICE_TYPE_SYSVINIT);
        }

        public WatchTargetService(String inServiceName, int inServiceTypeCode) {
            initialize(inServiceName, inServiceTypeCode);
        }

        private void initialize(String inServiceName, int inServiceTypeCode) {
            m_ServiceName = inServiceName;
            m_ServiceTypeCode = inServiceTypeCode;
        }

        public String getServiceName() {
            return m_ServiceName;
        }

        public int getServiceTypeCode() {
            return m_ServiceTypeCode;
        }

        /**
         * True only for code 200. Any other code, including numbers with no constant of their own,
         * counts as non-systemd.
         */
        public boolean isSystemdService() {
            if (m_ServiceTypeCode == SERVICE_TYPE_SYSTEMD) return true;
            return false;
        }

        /**
         * Two columns, name and type code. For example, "httpd" with 200 becomes the row that
         * setCSVString reads back as the same pair.
         */
        public String getCSVString() {
            CSV tmpCSV = new CSV();
            tmpCSV.setItems(new String[]{m_ServiceName, String.valueOf(m_ServiceTypeCode)});
            return tmpCSV.getCSVString();
        }

        /**
         * Resets both fields first, so missing columns never keep values from an earlier parse.
         * For example, "httpd" gives ("httpd", 100), "httpd,200" gives ("httpd", 200), and
         * "httpd,abc" gives ("httpd", 100).
         */
        public void setCSVString(String inCSVString) {
            m_ServiceName = "";
            m_ServiceTypeCode = SERVICE_TYPE_SYSVINIT;

            CSV tmpCSV = new CSV();
            tmpCSV.setCSVString(inCSVString);
            if (tmpCSV.getItems().length > 0) {
                m_ServiceName = tmpCSV.getItems()[0].trim();
            }
            if (tmpCSV.getItems().length > 1) {
                String tmpServiceTypeCode = tmpCSV.getItems()[1].trim();
                // When CheckMethod.isInt rejects the second column, the SYSVINIT default set above
                // stays.
                if (CheckMethod.isInt(tmpServiceTypeCode)) {
                    m_ServiceTypeCode = Integer.parseInt(tmpServiceTypeCode);
                }
            }
        }
    }
}
