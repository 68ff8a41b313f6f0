/*
 * Holds the process-watch settings read from UCSProcessWatch.ini in the shared INI folder: a
 * polling interval, the command that lists running processes, and a list of watch targets. A
 * single instance, built when the class initialises, loads the file in its constructor. reload
 * re-reads the file only when INIFile.refresh returns true, and then validates it with check.
 * Callers edit the target list in memory through the add and remove methods and persist it with
 * save, which writes the interval and the targets but not the watch command.
 */
package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.CSV;
import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;
import com.sollerel.ucs.common.InvalidParameterException;

import java.util.ArrayList;
import java.util.List;

public final class INIProcessWatch {
    /**
     * Created during class initialisation, so the INI file is read the first time the class is
     * used, and the constructor is never run again.
     */
    private static final INIProcessWatch INSTANCE = new INIProcessWatch();

    public final String FILE_NAME="UCSProcessWatch.ini";
    private final String FILE_PATH = INIConfig.getINIFileFolderPath();

    public static INIProcessWatch getInstance() {
        return INSTANCE;
    }

    /**
     * Inner, non-static class, so instances belong to an INIProcessWatch. The display name is the
     * key that contains and both remove methods look up; the other two values are stored and saved
     * beside it.
     */
    public class WatchTargetProcess {
        private String fDisplayName;
        private String fProcessName;
        private String fCommandLineRegularExpression;

        /**
         * The one-argument form copies the display name into the process name and leaves the
         * expression empty. For example, "sshd" gives ("sshd", "sshd", "").
         */
        public WatchTargetProcess(String inDisplayName) {
            this(inDisplayName,inDisplayName,"");
        }
        public WatchTargetProcess(String inDisplayName,String inProcessName,String inCommandLineRegular){
            fDisplayName = inDisplayName;
            fProcessName = inProcessName;
            fCommandLineRegularExpression = inCommandLineRegular;
        }
        public String getDisplayName(){
            return fDisplayName;
        }
        public String getProcessName(){
            return fProcessName;
        }
        public String getCommandLineRegularExpression(){return fCommandLineRegularExpression;}
        public void setProcessName(String value){
            fProcessName = value;
        }
        public void setCommandLineRegularExpression(String value){fCommandLineRegularExpression = value;}
    }

    private INIFile fINIFile;
    private int fProcessMonitorIntervalSeconds;
    private String fWatchCommand;
    /**
     * doLoad replaces this list wholesale; the add and remove methods change it in place.
     */
    private List<WatchTargetProcess> fProcessList = new ArrayList<WatchTargetProcess>();

    private INIProcessWatch() {
        fINIFile = new INIFile(FILE_PATH, FILE_NAME, false);
        doLoad();
    }

    /**
     * Each ProcessNames line is parsed as CSV. For example, "web" gives ("web", "web", ""), and
     * "web,httpd,^/usr/sbin/.*" gives ("web", "httpd", "^/usr/sbin/.*").
     */
    private void doLoad(){
        fProcessMonitorIntervalSeconds = fINIFile.getINIRecord("ProcessMonitorIntervalSeconds").getIntSingleValue(1800);
        fWatchCommand = fINIFile.getINIRecord("WatchCommand").getStringSingleValue("ps axww -o comm=,args=");

        // Entries collect in a new list that is swapped in only after every line is handled, so an
        // exception partway through leaves the previous targets in place.
        List<WatchTargetProcess> tmpList = new ArrayList<>();
        for (String tmpLine:fINIFile.getINIRecord("ProcessNames").getParams()){
            CSV tmpCSV = new CSV();
            tmpCSV.setCSVString(tmpLine);
            // Lines that parse to no items are skipped instead of creating a target with no name.
            if (tmpCSV.getItems().length==0)continue;
            WatchTargetProcess tmpProcess = new WatchTargetProcess(tmpCSV.getItems()[0]);
            // With exactly two items, the second is ignored: "web,httpd" still gives ("web",
            // "web", "").
            if (tmpCSV.getItems().length>=3){
                tmpProcess.setProcessName(tmpCSV.getItems()[1]);
                tmpProcess.setCommandLineRegularExpression(tmpCSV.getItems()[2]);
            }
            tmpList.add(tmpProcess);
        }
        fProcessList = tmpList;

    }

    /**
     * The only rule enforced is an interval of at least one second. A value of 0 or below throws,
     * and the exception carries the file name, key and offending value.
     */
    public void check()throws InvalidParameterException{
        if (fProcessMonitorIntervalSeconds<1){
            throw new InvalidParameterException(FILE_NAME,"ProcessMonitorIntervalSeconds",String.valueOf(fProcessMonitorIntervalSeconds));
        }
    }

    /**
     * If the file is unchanged, this returns false and keeps the current values. check runs after
     * doLoad, so a bad interval is already loaded when the exception leaves this method, which
     * declares no throws clause.
     */
    public boolean reload(){
        if (fINIFile.refresh()){
            doLoad();
            check();
            return true;
        }else{
            return false;
        }
    }


    public void save(){
        fINIFile.getINIRecord("ProcessMonitorIntervalSeconds").setSingleValue(String.valueOf(fProcessMonitorIntervalSeconds));

        List<String> tmpList = new ArrayList<>();
        // A single three-column CSV is reused: its items are overwritten for each target before
        // its string is taken.
        CSV tmpCSV = new CSV(3);
        for (WatchTargetProcess tmpProcess:getProcesses()){
            tmpCSV.setItems(new String[]{tmpProcess.getDisplayName(),tmpProcess.getProcessName(),tmpProcess.getCommandLineRegularExpression()});
            tmpList.add(tmpCSV.getCSVString());
        }
        fINIFile.getINIRecord("ProcessNames").setParamList(tmpList);


        fINIFile.save("UCS Linux");
    }

    public int getProcessMonitorIntervalSeconds(){
        return fProcessMonitorIntervalSeconds;
    }

    public String getWatchCommand(){
        return fWatchCommand;
    }

    /**
     * Returns a new array, so reordering it does not affect the list; the WatchTargetProcess
     * objects themselves are shared.
     */
    public WatchTargetProcess[] getProcesses(){
        return fProcessList.toArray(new WatchTargetProcess[0]);
    }

    public void addWatchTargetProcess(String inDisplayName){
        addWatchTargetProcess(inDisplayName,inDisplayName,"");
    }

    /**
     * No duplicate check is made, so the same display name can be added twice.
     */
    public void addWatchTargetProcess(String inDisplayName,String inProcessName,String inCommandLineRegular){
        WatchTargetProcess tmpProcess = new WatchTargetProcess(inDisplayName,inProcessName,inCommandLineRegular);
        fProcessList.add(tmpProcess);
    }

    /**
     * Only the first entry with an equal display name is removed. Returning straight after the
     * remove keeps the loop from iterating further over the changed list. Returns null when
     * nothing matches.
     */
    public WatchTargetProcess removeWatchTargetProcess(String inDisplayName){
        for (WatchTargetProcess tmpProcess:fProcessList){
            if (inDisplayName.equals(tmpProcess.getDisplayName())){
                fProcessList.remove(tmpProcess);
                return tmpProcess;
            }
        }
        return null;
    }
    /**
     * Removes by position; an index outside the list throws IndexOutOfBoundsException.
     */
    public WatchTargetProcess removeWatchTargetProcess(int inIndex){

        return fProcessList.remove(inIndex);
    }

    /**
     * Exact, case-sensitive comparison on the display name; the argument must not be null.
     */
    public boolean contains(String inDisplayName){
        for (WatchTargetProcess tmpProcess:fProcessList){
            if (inDisplayName.equals(tmpProcess.getDisplayName())){
                return true;
            }
        }
        return false;
    }

}
