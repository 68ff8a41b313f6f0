/*
 * Entry point of the agent daemon; main runs check, init and execute in that order. check exits
 * the JVM if another agent process runs, if the environment settings are invalid, or if the watch
 * service cannot be brought up in time. init registers the shutdown hook, writes the PID file and
 * builds the threads, and execute schedules the service-check timers, starts the threads and
 * announces the start. taskList, threadList, started and fMonitorDirect are shared with the
 * shutdown hook, which undoes this work when the JVM ends.
 */
package com.sollerel.ucs.agent;

import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.AbstractUCSThread;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.InvalidParameterException;
import com.sollerel.ucs.common.ProcessUtility;
import com.sollerel.ucs.resource.LogResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.apache.log4j.Logger;

public class AgentSRVStarter {
    
    private static final String SERVICE_NAME = "ucsagentd";
    
    private static final Logger log4j = Logger.getLogger("agentd");	//システム動作用
    
    private INIAgentENV iniAgentENV;
    
    private INIAgentSRV iniAgentSRV;
    
    /**
     * Service-check tasks scheduled in execute; kept so suspend, restart and the shutdown hook can
     * reach them.
     */
    private List<UCSServiceCheckTask> taskList = new ArrayList<UCSServiceCheckTask>();
    
    private List<AbstractUCSThread> threadList = new ArrayList<AbstractUCSThread>();
    
    /**
     * Set only at the end of execute; the shutdown hook sends the stop notice only when it is
     * true, so a start that fails earlier sends none.
     */
    private boolean started = false;
    
    private MonitorDirect fMonitorDirect;
    
    /**
     * The fatal cases call System.exit(1) instead of throwing, so main's catch blocks never see
     * them.
     */
    private void check() throws InvalidParameterException {
        
        // Checked before any settings are read, so a second agent quits at once.
        if ( ProcessUtility.existsOtherProcess("java.*-jar.*ucsagent.jar") ) {
            System.out.println(LogResource.getMessage("msgAgent900"));
            System.exit(1);
        }
        
        iniAgentENV = INIAgentENV.getInstance();
        iniAgentENV.check();
        
        if ( !iniAgentENV.isValid() ) {
            log4j.error(LogResource.getMessage("msg991"));
            System.out.println(LogResource.getMessage("msg991"));
            System.exit(1);
        }
        
        iniAgentSRV = INIAgentSRV.getInstance();
        iniAgentSRV.check();
        
        //UCSWatchSRV Check
        long waitStartTime = new Date().getTime();
        // Loops until a ucswatch.jar process exists whose PID matches the one recorded for the
        // ucswatchd service; a matching jar process alone is not enough. Each miss sleeps the wait
        // interval, and when no such process runs at all the service is started first.
        while ( true ) {
            String javaOptionString = "java.*-jar.*ucswatch.jar";
            if ( ProcessUtility.existsProcess(javaOptionString) ) {
                int watchSRV_PID = ProcessUtility.getProcessID("ucswatchd");
                if ( ProcessUtility.existsProcess(javaOptionString,watchSRV_PID) ) {
                    break;
                }else {
                    try {Thread.sleep(iniAgentSRV.getWatchServiceWaitIntervalSeconds()*1000);} catch ( InterruptedException e ) { }
                }
            } else {
                log4j.info(LogResource.getMessage("msgAgent005"));
                ProcessCall.executeCommand(new String[]{"service","ucswatchd","start"});
                try {Thread.sleep(iniAgentSRV.getWatchServiceWaitIntervalSeconds()*1000);} catch ( InterruptedException e ) { }
            }
            
            // The limit is checked after every attempt, so with a 5 s interval and a 30 s limit
            // the JVM exits on the first check that falls more than 30 s after waitStartTime.
            if ( (new Date().getTime())-waitStartTime > iniAgentSRV.getWatchServiceWaitLimitSeconds()*1000 ) {
                log4j.error(LogResource.getMessage("msgAgent901"));
                System.out.println(LogResource.getMessage("msgAgent901"));
                System.exit(1);
            }
        }
    }
    
    private void init() {
        
        // The hook is registered before the PID file is created, so any later exit, including
        // System.exit, removes the PID file and stops whatever tasks and threads exist by then.
        Runtime.getRuntime().addShutdownHook(new Thread(){
            public void run(){
                for (UCSServiceCheckTask task : taskList) {
                    task.cancel();
                }
                AbstractUCSThread.stopThreads(threadList);
                ProcessUtility.deletePIDFile(SERVICE_NAME);
                if ( started ) {
                    fMonitorDirect.sendAgentStop();
                    log4j.info(LogResource.getMessage("msgAgent004"));
                }
            }
        });
        
        ProcessUtility.createPIDFile(SERVICE_NAME);
        
        //1つのQueueを複数スレッドで監視
        MonitorFileCheckQueue tmpQueue = new MonitorFileCheckQueue();
        threadList.add(new MonitorFileCheckThread(iniAgentSRV.getMonitorIntervalMilliSeconds(),tmpQueue));
        // The file-check thread is already in the list, so this adds exactly getWorkerThreadCount
        // workers, all sharing tmpQueue: with a count of 3 the size goes 1, 2, 3, 4 and stops, and
        // a count of 0 or less adds none.
        while ( threadList.size() <= iniAgentSRV.getWorkerThreadCount() ) {
            threadList.add(new MonitorFileCheckWorkerThread(tmpQueue));
        }
        
        fMonitorDirect = new MonitorDirect(log4j);
        
        // Only multi-instance nodes get the INI update thread; it receives this starter so it can
        // call its public methods.
        if ( iniAgentENV.isMultiInstanceNode() ) {
            threadList.add(new UpdateINIFileThread(this, 
                iniAgentSRV.getUpdateINIIntervalSeconds()));
        }
        
        
        log4j.info(LogResource.getMessage("msgAgent001"));
        
        // The threads are built but not started until execute, which runs after this configured
        // pause.
        try {Thread.sleep(iniAgentSRV.getServiceStartWaitSeconds()*1000);} catch ( InterruptedException e ) { }
        
        log4j.info(LogResource.getMessage("msgAgent002"));
        
    }
    
    /**
     * Creates up to four check tasks, one per service whose interval setting is above zero; zero
     * or a negative value disables that check.
     */
    private void execute() {
        
        if ( iniAgentSRV.getWatchSRVCheckIntervalSeconds() > 0 ) {
            
            UCSServiceCheckTask watchSRVCheckTask = new UCSServiceCheckTask("ucswatchd"
                    ,"java.*-jar.*ucswatch.jar",iniAgentSRV.getWatchSRVCheckIntervalSeconds());
            
            Timer watchCheckTimer = new Timer("WatchSRVCheck");
            // Each task gets its own named Timer thread, first runs 100 ms after scheduling and
            // then at a fixed rate of the interval in milliseconds, e.g. 60 s gives 60000 ms.
            watchCheckTimer.scheduleAtFixedRate(watchSRVCheckTask,100,iniAgentSRV.getWatchSRVCheckIntervalSeconds()*1000);
            
            taskList.add(watchSRVCheckTask);
            
        }
        
        if ( iniAgentSRV.getConditionSRVCheckIntervalSeconds() > 0 ) {
            
            UCSServiceCheckTask conditionSRVCheckTask = new UCSServiceCheckTask("ucsconditiond"
            ,"java.*-jar.*ucscondition.jar",iniAgentSRV.getConditionSRVCheckIntervalSeconds());
            
            Timer conditionCheckTimer = new Timer("ConditionSRVCheck");
            conditionCheckTimer.scheduleAtFixedRate(conditionSRVCheckTask,100,iniAgentSRV.getConditionSRVCheckIntervalSeconds()*1000);
            
            taskList.add(conditionSRVCheckTask);
            
        }
        
        // The agent also schedules a check of its own service name and process pattern.
        if ( iniAgentSRV.getAgentSRVCheckIntervalSeconds() > 0 ) {
            
            UCSServiceCheckTask agentSRVCheckTask = new UCSServiceCheckTask(SERVICE_NAME
            ,"java.*-jar.*ucsagent.jar",iniAgentSRV.getAgentSRVCheckIntervalSeconds());
            
            Timer agentCheckTimer = new Timer("AgentSRVCheck");
            agentCheckTimer.scheduleAtFixedRate(agentSRVCheckTask,100,iniAgentSRV.getAgentSRVCheckIntervalSeconds()*1000);
            
            taskList.add(agentSRVCheckTask);
            
        }
        
        if ( iniAgentSRV.getLB4AgentSRVCheckIntervalSeconds() > 0 ) {
            
            UCSServiceCheckTask lb4AgentSRVCheckTask = new UCSServiceCheckTask("lb4agentd"
            ,"java.*-jar.*lb4agent.jar",iniAgentSRV.getLB4AgentSRVCheckIntervalSeconds());
            
            Timer lb4AgentCheckTimer = new Timer("LB4AgentSRVCheck");
            lb4AgentCheckTimer.scheduleAtFixedRate(lb4AgentSRVCheckTask,100,iniAgentSRV.getLB4AgentSRVCheckIntervalSeconds()*1000);
            
            taskList.add(lb4AgentSRVCheckTask);
            
        }
        
        for (AbstractUCSThread tmpThread : threadList) {
            tmpThread.start();
        }
        
        log4j.info(LogResource.getMessage("msgAgent003"));
        
        // started is set before sendAgentStart, so any shutdown from here on sends a stop notice.
        started = true;
        
        fMonitorDirect.sendAgentStart();
    }
    
    //Check中断
    public void suspendUCSServiceCheck() {
        for (UCSServiceCheckTask task : taskList) {
            task.suspend();
        }
    }
    
    //Check再開
    public void restartUCSServiceCheck() {
        for (UCSServiceCheckTask task : taskList) {
            task.restart();
        }
    }
    
    public MonitorDirect getMonitorDirect() {
        return fMonitorDirect;
    }
    
    /**
     * Logs startup and runtime details, then runs the three phases in order; each phase relies on
     * fields set by the one before, e.g. init reads the iniAgentSRV loaded in check.
     */
    public static void main(String[] args) {
        
        try{
            log4j.info(LogResource.getMessage("msg001"));
            log4j.info(LogResource.getMessage("msg002"));
            log4j.info(LogResource.getMessage("msg003",new String[]{
                    System.getProperty("java.version")
                   ,System.getProperty("java.vendor")}));
            log4j.info(LogResource.getMessage("msg004",new String[]{
                    System.getProperty("os.name")
                   ,System.getProperty("os.version")}));
            
            AgentSRVStarter starter = new AgentSRVStarter();
            starter.check();
            starter.init();
            starter.execute();
        } catch (InvalidParameterException e) {
            System.out.println(e.getMessage());
            log4j.error(LogResource.getMessage("msg999",new String[]{e.getMessage()}));
        } catch (ExceptionInInitializerError e) {
            System.out.println(e.getCause().getMessage());
            log4j.error(LogResource.getMessage("msg999",new String[]{e.getCause().getMessage()}));
        } catch (Throwable e) {
            System.out.println(LogResource.getMessage("msg999",new String[]{""}));
            e.printStackTrace();
            log4j.error(LogResource.getMessage("msg999",new String[]{UserException.getExceptionMessage(e)}));
        }
        
    }

}
