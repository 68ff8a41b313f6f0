package com.sollerel.ucs.config;

import com.sollerel.bridge.common.CSV;
import com.sollerel.bridge.common.CheckMethod;
import com.sollerel.bridge.common.ListFilesNullResultException;
import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.resource.ConfigResource;
import com.sollerel.ucs.watch.INIDiskSpaceWatch;
import com.sollerel.ucs.watch.INIProcessWatch;
import com.sollerel.ucs.watch.INIServiceWatch;
import com.sollerel.ucs.watch.ProcessWatchThread;
import com.sollerel.ucs.watch.textlog.INITextLogWatch_Target;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

/**
 * Executes the add watch target command.
 */
public class ExecWatchAdd
implements ICommandExecutor{

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private static final Logger log4j = Logger.getLogger("config");
	private static final String HEADER_KEYWORD = "keyword";
	private static final String HEADER_TEXTLOG = "textlog";
	private static final String HEADER_SERVICE = "service";
	private static final String HEADER_PROCESS = "process";

	private INIServiceWatch iniService = INIServiceWatch.getInstance();
	private INIProcessWatch iniProcess = INIProcessWatch.getInstance();
	private INIDiskSpaceWatch iniDisk = INIDiskSpaceWatch.getInstance();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute(final List<String> command){

		try{
			// The number of words picks the form. Single words start interactive prompts, and
			// service and diskspace need exactly one argument. Anything else prints the help.
			if (command.size() == 1){
				if (command.get(0).equals(HEADER_KEYWORD)){
					addServiceKeyword();
				}
				else if (command.get(0).equals(HEADER_TEXTLOG)){
					addTextLog();
				}
				else if (command.get(0).equals(HEADER_PROCESS)){
					addProcess();
				}
				else{
					System.out.println(this.getHelpMessage());
				}
			}
			else if (command.size() == 2){
				if (command.get(0).equals(HEADER_SERVICE)){

					String serviceName = command.get(1);
					addServiceName(serviceName);

				}
				else if (command.get(0).equals("diskspace")) {
					String mountPoint = command.get(1);
					addMountPoint(mountPoint);
				}
				else{
					System.out.println(this.getHelpMessage());
				}
			}
			else{
				System.out.println(this.getHelpMessage());
			}
		}
		catch(QuitFlagException e){

		}
		catch(Exception e){
			// The log gets the exception detail, while the console shows msg999 without detail.
			log4j.error(ConfigResource.getMessage("msg999", UserException.getExceptionMessage(e)));
			System.out.println(ConfigResource.getMessage("msg999", ""));
			e.printStackTrace();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getHelpMessage(){
		return ConfigResource.getMessage("msgWatchAddHelp");
	}

	/**
	 * Add the service to be watched.
	 * @param serviceName Service name
	 */
	public void addServiceName(String serviceName) {


		// A null or empty name returns silently, with no message and no change.
		if (serviceName == null)return;
		if (serviceName.length() == 0)return;

		iniService.reload();
		// The service is checked against freshly reloaded content, so an existing entry is
		// reported as msgWatchAdd901 instead of being added twice.
		if (iniService.containsService(serviceName)){
			System.out.println(ConfigResource.getMessage("msgWatchAdd901"));
			return;
		}

		String tmpMessage = null;
		//Is the service systemd controlled?
		tmpMessage = ConfigResource.getMessage("msgWatchAdd401");
		boolean tmpSystemdManaged =
				CUIUtility.readYesNO(tmpMessage, HEADER_SERVICE);

		int tmpServiceTypeCode;
		boolean tmpDoConfirm = false;
		if (tmpSystemdManaged){
			tmpServiceTypeCode = INIServiceWatch.SERVICE_TYPE_SYSTEMD;
			// A missing unit file does not block the add; it only adds a confirmation prompt
			// below.
			if (! existsSystemdService(serviceName)){
				System.out.println(ConfigResource.getMessage("msgWatchAdd912", serviceName));
				tmpDoConfirm = true;
			}
		}
		else{
			tmpServiceTypeCode = INIServiceWatch.SERVICE_TYPE_SYSVINIT;
			if (! existsService(serviceName)){
				System.out.println(ConfigResource.getMessage("msgWatchAdd911", serviceName));
				tmpDoConfirm = true;
			}
		}

		if (tmpDoConfirm){
			//Do you want that service? Are you sure?
			tmpMessage = ConfigResource.getMessage("msgWatchAdd402", serviceName);
			if (! CUIUtility.readYesNO(tmpMessage, HEADER_SERVICE)){
				return;
			}
		}

		//Edits config file
		if (iniService.reload()){
			writeMessageUpdateByOthers();
			return;
		}
		iniService.addWatchTargetService(serviceName, tmpServiceTypeCode);
		iniService.save();
		log4j.info(ConfigResource.getMessage("msgWatchAdd101", serviceName));
		System.out.println(ConfigResource.getMessage("msgWatchAdd101", serviceName) + LINE_SEPARATOR);
	}

	/**
	 * Adds a process to be watched.
	 */
	public void addProcess(){

		try{
			//Reload INI file.
			iniProcess.reload();

			//Enter a display Name.
			String tmpDisplayName;
			{
				String tmpMessage = ConfigResource.getMessage("msgWatchAdd9100");
				while(true){
					tmpDisplayName = CUIUtility.readLineAsSingleValue(tmpMessage, HEADER_PROCESS, false, true);
					//Check the length.
					if (tmpDisplayName.length() > 50){
						System.out.println(ConfigResource.getMessage("msgWatchAdd9104"));
						continue;
					}
					//Check the character.
					if (! this.checkExcludeControlAndSurrogatePair(tmpDisplayName)){
						System.out.println(ConfigResource.getMessage("msgWatchAdd9105"));
						continue;
					}
					//Check if already exists.
					if (iniProcess.contains(tmpDisplayName)){
						System.out.println(ConfigResource.getMessage("msgWatchAdd9101"));
						continue;
					}
					break;
				}
			}

			//Enters a process name.
			String tmpProcessName;
			{
				String tmpMessage = ConfigResource.getMessage("msgWatchAdd9102");
				while(true){
					tmpProcessName = CUIUtility.readLineAsSingleValue(tmpMessage, HEADER_PROCESS, false, true);
					//Check the length.
					if (tmpProcessName.length() > 256){
						System.out.println(ConfigResource.getMessage("msgWatchAdd9106"));
						continue;
					}
					//Check the character.
					if (! this.checkExcludeControlAndSurrogatePair(tmpProcessName)){
						System.out.println(ConfigResource.getMessage("msgWatchAdd9107"));
						continue;
					}
					break;
				}
			}

			//Enters a regular expression of the command line..
			{

				String tmpMessage = ConfigResource.getMessage("msgWatchAdd9103");
				while(true){
					// The command-line regex may be left empty, because the allow-empty argument
					// is true, unlike the two names above.
					String tmpCommandLineRegular =
							CUIUtility.readLineAsSingleValue(tmpMessage, HEADER_PROCESS, true, true);
					try{
						// Only compiled for validation. An invalid pattern shows msgWatchAdd910
						// and asks again before any processes are counted.
						Pattern.compile(tmpCommandLineRegular);
					}
					catch (PatternSyntaxException e1){
						System.out.println(ConfigResource.getMessage("msgWatchAdd910"));
						continue;
					}

					// The number of currently matching processes is shown, so the user can confirm
					// the definition before it is saved.
					int tmpCount
					= ProcessWatchThread.countProcess(
							tmpDisplayName,
							tmpProcessName,
							tmpCommandLineRegular);

					tmpMessage = ConfigResource.getMessage(
							"msgWatchAdd9108",
							tmpDisplayName,
							String.valueOf(tmpCount));

					if (! CUIUtility.readYesNO(tmpMessage, HEADER_PROCESS)){
						return;
					}

					//Edits config file
					if (iniProcess.reload()){
						writeMessageUpdateByOthers();
						return;
					}
					iniProcess.addWatchTargetProcess(
							tmpDisplayName,
							tmpProcessName,
							tmpCommandLineRegular);
					iniProcess.save();
					log4j.info(ConfigResource.getMessage("msgWatchAdd102", tmpDisplayName));
					System.out.println(ConfigResource.getMessage("msgWatchAdd102", tmpDisplayName) + LINE_SEPARATOR);

					return;
				}
			}
		}
		catch (QuitFlagException ex){

		}
	}

	/**
	 * Add the Disk device to be watched.
	 * @param mountPoint
	 */
	public void addMountPoint(String mountPoint) {
	  iniDisk.reload();
	  // A mount point that is already listed is reported as msgWatchAdd904 and not added again.
	  if (iniDisk.getMountPoint().contains(mountPoint)) {
        System.out.println(ConfigResource.getMessage("msgWatchAdd904"));
	  }
	  else {
	      // With -P each filesystem stays on one line, so after splitting on whitespace the sixth
	      // field (index 5) is the mount point. Example: "/dev/sda1 1024 512 512 50% /data" gives
	      // "/data".
	      List<String> result = ProcessCall.executeCommand_wait4Result(new String[]{"df", "-Pk"});
	      boolean verifyPoint = false;
	      for (String line : result) {
	        // trim() drops leading blanks, so the first field is never an empty string.
	        String[] values = line.trim().split("\\s+");
	        String mountPointValue = values[5];
	        if (mountPointValue.equals(mountPoint)) {
    	      verifyPoint = true;
	          break;
	        }
	      }
	      // Only a path that df currently reports as a mount point is saved. Otherwise
	      // msgWatchAdd905 is shown and the config is left unchanged.
	      if (verifyPoint) {
            iniDisk.getMountPoint().add(mountPoint);
            iniDisk.save();
            log4j.info(ConfigResource.getMessage("msgWatchAdd103", mountPoint));
            System.out.println(ConfigResource.getMessage("msgWatchAdd103", mountPoint) + LINE_SEPARATOR);
	      }
	      else {
            System.out.println(ConfigResource.getMessage("msgWatchAdd905"));
	      }
	  }
	}

	/**
	 * Add a Service messages (containing keywords) to be watched.
	 */
	public void addServiceKeyword() {

		String tmpMessage = null;
		//Get watch target Service list.
		iniService.reload();
		List<INIServiceWatch.WatchTargetService> tmpServiceList = iniService.getServiceNames();
		// Keywords can only be attached to services already being watched, so an empty list stops
		// here.
		if (tmpServiceList.size() == 0){
			System.out.println(ConfigResource.getMessage("msgWatchAdd906"));
			return;
		}

		//Creates a service list.
		tmpMessage = ConfigResource.getMessage("msgWatchAdd201");

		for (int i = 0; i < tmpServiceList.size(); i++){
			tmpMessage = tmpMessage + LINE_SEPARATOR + (i+1) + ". " +
					tmpServiceList.get(i).getServiceName();
		}

		//Asks a target Service.
		int tmpTargetNo = CUIUtility.readNumber(tmpMessage, HEADER_KEYWORD, tmpServiceList.size());
		String serviceName = tmpServiceList.get(tmpTargetNo - 1).getServiceName();
		tmpMessage = ConfigResource.getMessage("msgWatchAdd202");
		String keyword = CUIUtility.readLineAsSingleValue(tmpMessage, HEADER_KEYWORD, false, true);

		//Check if already exists.
		{
			CSV tmpCSV;
			Iterator<CSV> tmpIte = iniService.getServiceOriginalKeyWords().iterator();
			while(tmpIte.hasNext()){
				tmpCSV = tmpIte.next();
				// A duplicate is the same service and keyword pair. The same keyword can still be
				// added to a different service.
				if ((tmpCSV.getItems()[0].equals(serviceName)) && (tmpCSV.getItems()[1].equals(keyword))){
					System.out.println(ConfigResource.getMessage("msgWatchAdd907"));
					return;
				}
			}
		}

		//Asks service log Level.
		tmpMessage = ConfigResource.getMessage("msgWatchAdd203");
		int status = CUIUtility.readNumber(tmpMessage, HEADER_KEYWORD, 2);

		//Edits inifile.
		if (iniService.reload()){
			writeMessageUpdateByOthers();
			return;
		}

		//Adds a watch target.
		if (status == 1){
			iniService.getServiceOriginalKeyWords().add(
					new CSV(new String[]{serviceName, keyword, String.valueOf(10)}));
		}
		else if (status == 2){
			iniService.getServiceOriginalKeyWords().add(
					new CSV(new String[]{serviceName, keyword, String.valueOf(20)}));
		}

		//Save to file.
		iniService.save();

		//Writes a log4j.
		log4j.info(ConfigResource.getMessage("msgWatchAdd104"));
		System.out.println(ConfigResource.getMessage("msgWatchAdd104"));
	}


	/**
	 * Adds a watched text log.
	 * @throws ListFilesNullResultException
	 */
	public void addTextLog() throws ListFilesNullResultException{

	    INITextLogWatch_Target tmpINIFile = new INITextLogWatch_Target();

		//Asks a registration Code.
	    String tmpRegistrationCode = readTextLogRegistrationCD(HEADER_TEXTLOG, tmpINIFile);
		tmpINIFile.setRegistrationCD(tmpRegistrationCode);

		//Asks a log rotation type.
		int tmpLogRotation = readTextLogLogRotationType(HEADER_TEXTLOG);
		tmpINIFile.setLogRotation(tmpLogRotation);

		//Asks a target folder Path.
		tmpINIFile.setFolderPath(readTextLogTargetFolderPath(HEADER_TEXTLOG));

        //Asks a folder watch target option.
		tmpINIFile.setFolderWatchOption(readTextLogFolderWatchOption(HEADER_TEXTLOG));

		//Asks a sub folder name pattern.
		if (tmpINIFile.isWatchSubFolder()){
		    tmpINIFile.setSubFolderNamePattern(readTextLogSubFolderNamePattern(HEADER_TEXTLOG));
		}

		//Asks a target File name.
		//Asks a Backup File Name Pattern.
		if (tmpLogRotation == INITextLogWatch_Target.LOGROTATION1){

		    tmpINIFile.setLogRotation3_FileName(""); //No parameter.
            tmpINIFile.setFileNamePattern(readTextLogFileNamePattern(HEADER_TEXTLOG));

		    //Asks a description.
	        tmpINIFile.setFileDescription(readTextLogDescription(HEADER_TEXTLOG));

		    //Asks a Encode Type.
	        tmpINIFile.setTextEncodeType(readTextLogFileEncodeType(HEADER_TEXTLOG));

	        //Asks other options.
	        //Ask each details or not?
	        String tmpMessage = ConfigResource.getMessage("msgWatchAdd316");
	        // The two size and timestamp options are set only if the user asks for details.
	        // Otherwise they keep the defaults of the INITextLogWatch_Target instance.
	        if (CUIUtility.readYesNO(tmpMessage, HEADER_TEXTLOG)) {
	            tmpINIFile.setReadSameSizeUpdateFuture(readTextLogOptionUpdateTimestampOnly(HEADER_TEXTLOG));
	            tmpINIFile.setReadSmallSizeUpdateFuture(readTextLogOptionSizeDecreased(HEADER_TEXTLOG));
	        }
		}
		else{ //BACKUP_UNDER_ANOTHER_NAME.

		    // The backup pattern prompt receives the file name just entered. Right now that name
		    // only affects the empty-string branch below, and both branches accept the pattern.
		    tmpINIFile.setLogRotation3_FileName(readTextLogFileName(HEADER_TEXTLOG));
		    tmpINIFile.setFileNamePattern(readTextLogBackupFileNamePattern(HEADER_TEXTLOG, tmpINIFile.getLogRotation3_FileName()));

	        //Asks a description.
            tmpINIFile.setFileDescription(readTextLogDescription(HEADER_TEXTLOG));

	        //Asks a Encode Type.
            tmpINIFile.setTextEncodeType(readTextLogFileEncodeType(HEADER_TEXTLOG));
		}

		//Sets enabled.
		tmpINIFile.setEnabled(true);

		//Registration Code. Duplicate check.
		if (! checkRegCDNotUsed(tmpRegistrationCode, tmpINIFile)){
			return;
		}

		//Writes a inifile.
		tmpINIFile.save();

		//Writes a log4j.
		{
    	    String tmpMessage = ConfigResource.getMessage("msgWatchAdd105", tmpRegistrationCode);
    		log4j.info(tmpMessage);
    		//Writes a screen.
    		System.out.println(tmpMessage);
    		System.out.println();
		}
	}

	/**
	 * Check if the Registration code is not used.
	 * Skips check if the code of the own inINIFile instance.
	 * @param inRegCD Registration code
	 * @param inINIFile inINIFile instance
	 * @return If check is OK true
	 * @throws ListFilesNullResultException
	 */
	private static boolean checkRegCDNotUsed(final String inRegCD, final INITextLogWatch_Target inINIFile) throws ListFilesNullResultException{
		INITextLogWatch_Target tmpINIFile;
		// Every text-log watch file is loaded and compared, so the cost grows with the number of
		// registrations.
		for (final File tmpFile : INITextLogWatch_Target.getFiles()){
			tmpINIFile = new INITextLogWatch_Target(tmpFile.getName());

			// A file with the same ID is the entry being edited, so its own code does not count as
			// a duplicate.
			if ((inRegCD.equals(tmpINIFile.getRegistrationCD()))
			&&(! inINIFile.getID().equals(tmpINIFile.getID()))){
				System.out.println(ConfigResource.getMessage("msgWatchAdd908"));
				return false;
			}
		}
		return true;
	}

	/**
	 * Read TextLog registration code with check.
	 * @param inHeaderString Headerstring
	 * @param inINIFile inINIFile instance
	 * @return Registration code
	 * @throws ListFilesNullResultException
	 */
	public static String readTextLogRegistrationCD(final String inHeaderString, final INITextLogWatch_Target inINIFile) throws ListFilesNullResultException{

		//Asks a Registration code.
		final String tmpMessage = ConfigResource.getMessage("msgWatchAdd301");
		String tmpRegCD;
		while(true){
			//Ask the registration code.
			tmpRegCD = CUIUtility.readLineAsSingleValue(tmpMessage, inHeaderString, false, true);

			//Only alphanumeric characters are accepted.
			if (! CheckMethod.checkRegularExpression(tmpRegCD, "^[A-Za-z0-9]*$")){
				continue;
			}

			//Does it duplicate?
			if (checkRegCDNotUsed(tmpRegCD, inINIFile)){
				return tmpRegCD;
			}
		}
	}

	/**
	 * Asks the log rotation type.
	 * @param inHeaderString Headerstring
	 * @return 100 (single name) or 300 (backup under another name)
	 */
	public static int readTextLogLogRotationType(final String inHeaderString){
		final String tmpMessage = ConfigResource.getMessage("msgWatchAdd311");
		// Menu choice 1 maps to rotation type 100 (single file name) and 2 maps to 300 (backup
		// under another name). addTextLog branches on 100.
		if (CUIUtility.readNumber(tmpMessage, inHeaderString, 1, 2) == 1){
			return INITextLogWatch_Target.LOGROTATION1;
		} return INITextLogWatch_Target.LOGROTATION3;
	}

	/**
	 * Reads a target folder path.
	 * @param inHeaderString Headerstring
	 * @return Target folder path
	 */
	public static String readTextLogTargetFolderPath(final String inHeaderString){
		final String tmpMessage = ConfigResource.getMessage("msgWatchAdd302");
		while(true){
			final String tmpFilePath = CUIUtility.readLineAsSingleValue(tmpMessage, inHeaderString, false, true);

			//If does not exist, shows an error.
			if (new File(tmpFilePath).isDirectory() == false){
				System.out.println(ConfigResource.getMessage("msgWatchAdd909"));
			} else {
				return tmpFilePath;
			}
		}
	}

	public static INITextLogWatch_Target.FolderWatchOptionTypeCode readTextLogFolderWatchOption(final String inHeaderString) {
	    INITextLogWatch_Target.FolderWatchOptionTypeCode[] tmpOptionTypes;

	    tmpOptionTypes = new INITextLogWatch_Target.FolderWatchOptionTypeCode[] {
	            INITextLogWatch_Target.FolderWatchOptionTypeCode.Root_Folder_Only,
	            INITextLogWatch_Target.FolderWatchOptionTypeCode.Root_and_SubFolders,
	            INITextLogWatch_Target.FolderWatchOptionTypeCode.Root_and_SubFolders_Recursive,
	            INITextLogWatch_Target.FolderWatchOptionTypeCode.SubFolders,
	            INITextLogWatch_Target.FolderWatchOptionTypeCode.SubFolders_Recursive
	            };
	    // Each option becomes its own menu line, shaped like "1.<option text>".
	    StringBuffer tmpMessage = new StringBuffer(ConfigResource.getMessage("msgWatchAdd312"));
	    int tmpIndex= 0;
	    for (INITextLogWatch_Target.FolderWatchOptionTypeCode tmpOptionType : tmpOptionTypes) {
	        tmpIndex++;
	        tmpMessage.append(LINE_SEPARATOR);
	        tmpMessage.append(tmpIndex);
	        tmpMessage.append(".");
	        tmpMessage.append(INITextLogWatch_Target.getFolderWatchOptionString(tmpOptionType));
	    }
	    tmpIndex = CUIUtility.readNumber(tmpMessage.toString(), inHeaderString, 1, tmpOptionTypes.length);
        // The menu is numbered from 1 in array order, so choice 3 returns
        // Root_and_SubFolders_Recursive. Reordering the array changes what each number means.
        return tmpOptionTypes[tmpIndex-1];
	}

	/**
	 * Reads a sub-folder name pattern.
	 * @param inHeaderString Headerstring
	 * @return sub-folder name pattern
	 */
	public static String readTextLogSubFolderNamePattern(final String inHeaderString){
		final String tmpCaptionMessage = ConfigResource.getMessage("msgWatchAdd313");
		return readTextLogParam(inHeaderString, tmpCaptionMessage, true);
	}

	/**
	 * Reads a File name pattern.
	 * Checks the regular expression.
	 * @param inHeaderString Headerstring
	 * @return A File name pattern
	 */
	public static String readTextLogFileNamePattern(final String inHeaderString){
		final String tmpCaptionMessage = ConfigResource.getMessage("msgWatchAdd303");
		return readTextLogPattenParam(inHeaderString, tmpCaptionMessage, false);
	}

	public static String readTextLogFileName(final String inHeaderString) {
	    final String tmpCaptionMessage = ConfigResource.getMessage("msgWatchAdd314");
        return readTextLogParam(inHeaderString, tmpCaptionMessage, false);
    }

    /**
     * Reads a File name.
     * @param inHeaderString Headerstring
     * @param inMustUnmatchPattern pattern the file name should not match (not checked)
     * @return A File name
     */
    public static String readTextLogFileName(final String inHeaderString, final String inMustUnmatchPattern){
        final String tmpCaptionMessage = ConfigResource.getMessage("msgWatchAdd314");
        return readFileNameWithPatternCheck(inHeaderString, tmpCaptionMessage, false, inMustUnmatchPattern);
    }

    /**
	 * Reads a Backup file name pattern.
	 * Checks the regular expression.
	 * @param inHeaderString Headerstring
	 * @param inTargetFileName target file name
	 * @return Backup File name pattern
	 */
	public static String readTextLogBackupFileNamePattern(final String inHeaderString, final String inTargetFileName){
		final String tmpCaptionMessage = ConfigResource.getMessage("msgWatchAdd315");
		return readFileNamePattenWithNameCheck(inHeaderString, tmpCaptionMessage, false, inTargetFileName);
	}

	/**
	 * Reads a description.
	 * @param inHeaderString Headerstring
	 * @return description
	 */
	public static String readTextLogDescription(final String inHeaderString){
		final String tmpCaptionMessage = ConfigResource.getMessage("msgWatchAdd304");
		return readTextLogParam(inHeaderString, tmpCaptionMessage, true);
	}

	/**
	 * Reads a TextFile EncodeType.
	 * @param inHeaderString Headerstring
	 * @return EncodeType
	 */
	public static String readTextLogFileEncodeType(final String inHeaderString){
		// All charsets appear on one line after the caption, each followed by two spaces, e.g.
		// "1.A  2.B  ". The chosen 1-based number indexes ENCODE_CHARSET.
		final StringBuffer tmpMessage = new StringBuffer(ConfigResource.getMessage("msgWatchAdd305"));
		tmpMessage.append(LINE_SEPARATOR);
		int tmpIndex = 0;
		for (final String tmpCharsetString : INITextLogWatch_Target.ENCODE_CHARSET){
			tmpIndex++;
			tmpMessage.append(tmpIndex);
			tmpMessage.append(".");
			tmpMessage.append(tmpCharsetString);
			tmpMessage.append("  ");
		}
		tmpIndex = CUIUtility.readNumber(tmpMessage.toString(), inHeaderString, 1, INITextLogWatch_Target.ENCODE_CHARSET.length);
		return INITextLogWatch_Target.ENCODE_CHARSET[tmpIndex - 1];
	}

	/**
	 * Reads to update timestamp only optional settings.
	 * @param inHeaderString Headerstring
	 * @return timestamp only optional settings (boolean)
	 */
	public static boolean readTextLogOptionUpdateTimestampOnly(final String inHeaderString) {
		return CUIUtility.readYesNO(ConfigResource.getMessage("msgWatchAdd317"), inHeaderString);
	}

	/**
	 * Reads to reduced file size optional settings.
	 * @param inHeaderString Headerstring
	 * @return reduced file size optional settings (boolean)
	 */
	public static boolean readTextLogOptionSizeDecreased(final String inHeaderString) {
        return CUIUtility.readYesNO(ConfigResource.getMessage("msgWatchAdd318"), inHeaderString);
    }


    /**
	 * Reads a parameter.
	 * @param inHeaderString Headerstring
	 * @param inCaptionMessage inCaptionMessage
	 * @param inAllowEmpty If empty is allowed true
	 * @return Parameter
	 */
	private static String readTextLogParam(final String inHeaderString, final String inCaptionMessage, final boolean inAllowEmpty){
		return CUIUtility.readLineAsSingleValue(inCaptionMessage, inHeaderString, inAllowEmpty, true);
	}

	/**
	 * Reads a file name (no check is done on it yet).
	 * @param inHeaderString Headerstring
	 * @param inCaptionMessage inCaptionMessage
	 * @param inAllowEmpty If empty is allowed true
	 * @param inMustUnmatchPattern filename must be unmatch this
	 * @return Parameter
	 */
	private static String readFileNameWithPatternCheck(final String inHeaderString, final String inCaptionMessage, final boolean inAllowEmpty, final String inMustUnmatchPattern){
        final String tmpResult = CUIUtility.readLineAsSingleValue(inCaptionMessage, inHeaderString, inAllowEmpty, true);
        //TODO: check for file name
        return tmpResult;
    }

	/**
     * Reads File name pattern. Checks whether entered pattern is wrong by Pattern.compile().
     * @param inHeaderString Headerstring
     * @param inCaptionMessage caption message
     * @param inAllowEmpty If empty is allowed true
     * @return Parameter
     */
    private static String readTextLogPattenParam(final String inHeaderString, final String inCaptionMessage, final boolean inAllowEmpty){
        String tmpResult;
        while (true) {
            tmpResult = CUIUtility.readLineAsSingleValue(inCaptionMessage, inHeaderString, inAllowEmpty, true);
            //Is pattern not wrong?
            try{
                Pattern.compile(tmpResult);
            }
            catch (PatternSyntaxException e){
                System.out.println(ConfigResource.getMessage("msgWatchAdd910"));
                continue;
            }
            break;
        }
        return tmpResult;
    }

	/**
     * Reads file names pattern. Checks whether entered pattern is wrong by Pattern.compile().
     * @param inHeaderString Headerstring
     * @param inCaptionMessage caption message
     * @param inAllowEmpty If empty is allowed true
     * @param inMustUnmatchFileName file name the pattern should not match (not checked)
     * @return Parameter
     */
	private static String readFileNamePattenWithNameCheck(final String inHeaderString, final String inCaptionMessage, final boolean inAllowEmpty, final String inMustUnmatchFileName){
	    String tmpResult;
        while (true) {
            tmpResult = CUIUtility.readLineAsSingleValue(inCaptionMessage, inHeaderString, inAllowEmpty, true);
            //Is pattern not wrong?
            try{
                Pattern.compile(tmpResult);
            }
            catch (PatternSyntaxException e){
                System.out.println(ConfigResource.getMessage("msgWatchAdd910"));
                continue;
            }
            //TODO: Is pattern not match the existing filename?
            if (inMustUnmatchFileName.isEmpty()) {
                //Any filename is OK for empty string
                break;
            }
            else {
                break;
            }
        }
        return tmpResult;
    }

	/**
	 * Checks if the init.d type service exists.
	 * @param serviceName Service name
	 * @return If the service exists **true**
	 */
	private boolean existsService(String serviceName) {
        // A sysvinit service counts as present when a file of that exact name exists in
        // /etc/init.d.
        File f = new File("/etc/init.d", serviceName);
	    return f.exists();
	}
	/**
     * Checks if the systemd service exists.
     * @param serviceName Service name
     * @return If the service exists **true**
     */
	private boolean existsSystemdService(String serviceName) {
	    // The unit file name is the service name plus ".service", e.g. "sshd" becomes
	    // "sshd.service". /usr/lib/systemd/system is checked first, then /etc/systemd/system.
	    String tmpFileName = new StringBuffer(serviceName).append(".service").toString();
	    File tmpFile = new File("/usr/lib/systemd/system", tmpFileName);
	    if (tmpFile.exists()) {
	        return true;
	    }
        tmpFile = new File("/etc/systemd/system", tmpFileName);
        return tmpFile.exists();
	}

	//Checks whether surrogate pairs and control characters are excluded.
	private boolean checkExcludeControlAndSurrogatePair(String value){
		// Both checks must pass: no surrogate pairs and no control characters.
		if (! CheckMethod.isExcludeSurrogatePair(value)){
			return false;
		}
		return CheckMethod.isExcludeControlChar(value);
	}

	//Shows that the config file has been updated by someone else.
	private void writeMessageUpdateByOthers(){
		System.out.println(ConfigResource.getMessage("msg9000"));
	}
}
