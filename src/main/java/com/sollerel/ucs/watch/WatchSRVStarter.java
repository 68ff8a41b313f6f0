/*
 * Entry point of the watch service; main runs check, init and execute in that order. check stops
 * the process if another ucswatch.jar process exists, then validates the configuration singletons.
 * init registers a shutdown hook and writes the PID file. It also clears lock files and builds the
 * watch threads by reflection from the task configuration. execute starts the error-condition
 * thread first, waits, then starts the watch threads. The watchThreads list and the started flag
 * are shared with the shutdown hook.
 */
package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.CSV;
import com.sollerel.bridge.common.FileUtility;
import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.ListFilesNullResultException;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.AbstractUCSThread;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.INIInstanceConditionENV;
import com.sollerel.ucs.common.INIInstanceConditionENV_Amazon;
import com.sollerel.ucs.common.InvalidParameterException;
import com.sollerel.ucs.common.ProcessUtility;
import com.sollerel.ucs.resource.LogResource;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * WatchSRVStarter
 */
public class WatchSRVStarter {

	/**
	 * Names the PID file created in init and deleted by the shutdown hook.
	 */
	private static final String SERVICE_NAME = "ucswatchd";

	private INIAgentENV iniAgent;
	private INIWatchSRV iniWatchSRV;
	private INIWatchTasks iniWatchTasks;
	private INIInstanceConditionENV iniCondition;
	private INIInstanceConditionENV_Amazon iniCondition_amazon;

	private static final Logger log4j = Logger.getLogger("watchd");
	
	/**
	 * Read by the shutdown hook. It holds only the reflectively built threads until execute
	 * appends ecThread.
	 */
	private List<AbstractUCSThread> watchThreads = new ArrayList<AbstractUCSThread>();
	private UpdateErrorConditionThread ecThread;
	
	/**
	 * Set only at the end of execute, so the hook writes its stop message only after a full start.
	 */
	private boolean started = false;
	  
	/**
	 * check configure parameters
	 * @throws InvalidParameterException
	 */
	private void check() throws InvalidParameterException {
		
	    // Check exists other process
		if(ProcessUtility.existsOtherProcess("java.*-jar.*ucswatch.jar")) {

			System.out.println(LogResource.getMessage("msgWatch900",new String[] {}));
			// Exits before any configuration is read, so a second instance never touches the PID
			// or lock files.
			System.exit(1);
		}
		
		// Check agent settings
		this.iniAgent = INIAgentENV.getInstance();
		this.iniAgent.check();

		// Check agent settings are valid
		if(this.iniAgent.isValid() == false) {
			log4j.error(LogResource.getMessage("msg991",new String[] {}));
			System.out.println(LogResource.getMessage("msg991",new String[] {}));
			System.exit(1);
		}
		
		// Check watch service settings
		this.iniWatchSRV = INIWatchSRV.getInstance();
		this.iniWatchSRV.check();

		// Check watch task settings
		this.iniWatchTasks = INIWatchTasks.getInstance();
		this.iniWatchTasks.check();
		
		// Only node types 110 and 111 load an instance condition configuration. A multi-instance
		// node of any other type loads neither.
		if(this.iniAgent.isMultiInstanceNode()) {

			// Check instance condition settings
			if(this.iniAgent.getAgentNodeType() == 110) {
				this.iniCondition = INIInstanceConditionENV.getInstance();
				this.iniCondition.check();
			}
			// Check Amazon instance condition settings
			else if(this.iniAgent.getAgentNodeType() == 111) {
				this.iniCondition_amazon = INIInstanceConditionENV_Amazon.getInstance();
				this.iniCondition_amazon.check();
			}
		}
	}
	
	/**
	 * Initialize
	 * @throws Exception
	 */
	private void init() throws Exception {
		
		// Set stop hook
	     Runtime.getRuntime().addShutdownHook(new Thread(){
	     	@Override
	     	public void run(){
	     		// The hook is registered before the PID file is created. On a later JVM shutdown
	     		// it stops whatever threads are in the list at that moment and removes the PID
	     		// file.
	     		AbstractUCSThread.stopThreads(watchThreads);
				ProcessUtility.deletePIDFile(SERVICE_NAME);
				if(started) log4j.info(LogResource.getMessage("msgWatch004",new String[] {}));
	     	}
	     });
	     
	     if(this.iniAgent.isMultiInstanceNode()) {
				// Update instance condition settings
				new NodeInstanceParameter().updateInstanceENV();
		 }
	     
	     // Manage PID
	     ProcessUtility.createPIDFile(SERVICE_NAME);
	     
	     // Delete *.lock files
	     this.deleteLockFiles();

	     // Create watch threads
	     this.createThreads();

	     log4j.info(LogResource.getMessage("msgWatch001",new String[] {}));
	     
	     // Seconds are converted to milliseconds, so 30 becomes 30000. An interrupt simply ends
	     // the wait early.
	     try{ Thread.sleep(this.iniWatchSRV.getStartWaitSeconds() * 1000); }catch(InterruptedException ie) {}
	     
	     log4j.info(LogResource.getMessage("msgWatch002",new String[] {}));
	}

	/**
	 * Delete *.lock files
	 * @throws ListFilesNullResultException
	 */
	private void deleteLockFiles() throws ListFilesNullResultException {
		
		// Lock Files
		File lockFileFolder = new File(INIConfig.getLockFileFolderPath());
		// If the folder is missing, deletion is skipped. Results of file.delete are not checked.
		if(lockFileFolder.isDirectory()) {
			// The pattern matches any file name ending in .lock.
			File[] files = FileUtility.listFiles(lockFileFolder,"^.*\\.lock");
			for(File file : files) {
				file.delete();
			}
		}
	}
	
	/**
	 * create thread object list
	 * @throws Exception
	 */
	private void createThreads() throws Exception {
		
		for(CSV tmpCSV : this.iniWatchTasks.getWatchTasks()) {
			// Column 3 enables a task. Columns 0, 2, 4, 5 and 6 give the class name, interval,
			// error interval, threshold and reportRecovery; column 1 is not read. The class needs
			// a public (int, int, int, boolean) constructor.
			if(Boolean.parseBoolean(tmpCSV.getItems()[3])) {

				String threadClassName = tmpCSV.getItems()[0];
				int intervals = Integer.parseInt(tmpCSV.getItems()[2]);
				int intervals_error = Integer.parseInt(tmpCSV.getItems()[4]);
				int threshold = Integer.parseInt(tmpCSV.getItems()[5]);
				boolean reportRecovery = Boolean.parseBoolean(tmpCSV.getItems()[6]);
				
				Class<?> clazz = Class.forName(threadClassName);
				Constructor<?> constructor = clazz.getConstructor(int.class, int.class, int.class, boolean.class);
				// An exception thrown inside the constructor arrives in main as
				// InvocationTargetException, which unwraps its cause.
				AbstractUCSThread thread = (AbstractUCSThread) constructor.newInstance(intervals,intervals_error,threshold,reportRecovery);
				this.watchThreads.add(thread);
			}
		}
		// Built here but kept out of watchThreads until execute has started it.
		this.ecThread = new UpdateErrorConditionThread(this.iniWatchSRV.getUpdateECIntervalSeconds());
	}
	
	/**
	 * execute threads
	 */
	private void execute() {

		// Thread start (error condition thread starts first)
		this.ecThread.start();
		// Gives the error-condition thread a head start before any watch thread runs.
		try{ Thread.sleep(this.iniWatchSRV.getWatchThreadStartDelayIntervalSeconds() * 1000); }catch(InterruptedException ie) {}
		
		for(AbstractUCSThread thread : this.watchThreads) {
			thread.start();
		}
		// Added only after the loop, so it is not started twice but is still stopped by the
		// shutdown hook.
		this.watchThreads.add(ecThread);
		
		log4j.info(LogResource.getMessage("msgWatch003",new String[] {}));
		
		started = true;
	}

	/**
	 * <p>main method</p> 
	 * @param args String[] 
	 */
	public static void main(String[] args) {
        try {
          	
  			log4j.info(LogResource.getMessage("msg001",new String[] {}));
  			log4j.info(LogResource.getMessage("msg002",new String[] {}));
  			log4j.info(LogResource.getMessage("msg003",new String[] {System.getProperty("java.version"),System.getProperty("java.vendor")}));
  			log4j.info(LogResource.getMessage("msg004",new String[] {System.getProperty("os.name"),System.getProperty("os.version")}));
  			
  			WatchSRVStarter starter = new WatchSRVStarter();
  			
  			// Check ini configure
  			starter.check();
  			
  			// Initialize process
  			starter.init();
  			
  			// Execute process
  			starter.execute();
		}
        catch (InvalidParameterException e) {
			
        	System.out.println(e.getMessage());
        	log4j.error(LogResource.getMessage("msg999",new String[] {e.getMessage()}));
		}
  		catch (InvocationTargetException e) {

  			Throwable tmpTh = e.getCause();
  			// A missing cause falls back to the wrapper itself, so the log message always has an
  			// exception to describe.
  			if(tmpTh == null) {
  				tmpTh = e;
  			}
  			System.out.println(LogResource.getMessage("msg999",new String[] {""}));
			e.printStackTrace();
  			log4j.error(LogResource.getMessage("msg999",new String[] {UserException.getExceptionMessage(tmpTh)}));
  		}
        catch (ExceptionInInitializerError error) {
			
        	System.out.println(error.getCause().getMessage());
        	log4j.error(LogResource.getMessage("msg999",new String[] {error.getCause().getMessage()}));
		}
		catch (Throwable e) {
			
			System.out.println(LogResource.getMessage("msg999",new String[] {""}));
			e.printStackTrace();
			log4j.error(LogResource.getMessage("msg999",new String[] {UserException.getExceptionMessage(e)}));
		}
	}
}
