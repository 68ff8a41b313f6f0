/*
 * Base for the agent daemon's worker threads. The timing and error-threshold settings pass
 * straight to AbstractUCSThread. Exceptions are logged to the "agentd" log as message msg999 with
 * the exception text. A stop request runs the system command that stops the ucsagentd service.
 * Subclasses supply the watch step and their start and stop log lines.
 */
package com.sollerel.ucs.agent;

import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.AbstractUCSThread;
import com.sollerel.ucs.resource.LogResource;

import org.apache.log4j.Logger;

public abstract class AbstractAgentThread extends AbstractUCSThread {

    protected static final Logger log4j = Logger.getLogger("agentd");	//システム動作用
    
    public AbstractAgentThread(){}
    
    public AbstractAgentThread(int inWatchIntervalSeconds, int inWatchIntervalSeconds_Error, int errorThreshold, boolean reportRecovery) {
        super(inWatchIntervalSeconds, inWatchIntervalSeconds_Error, errorThreshold, reportRecovery);
    }

    @Override
    protected void stopServiceRequest(){
        ProcessCall.executeCommand(new String[]{"service","ucsagentd","stop"});
    }

    public abstract void watch();

    @Override
    public abstract void writeStartLog();

    @Override
    public abstract void writeStopLog();

    @Override
    protected void writeExceptionLog(Throwable inThrowable) {
        log4j.error(LogResource.getMessage("msg999" , new String[]{UserException.getExceptionMessage(inThrowable)}));
    }

}
