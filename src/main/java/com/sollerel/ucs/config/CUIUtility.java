/*
 * Reads user input from the system console for interactive configuration prompts. Every read goes
 * through getConsoleInput or getSecretConsoleInput, which return null for input longer than the
 * configured maximum; the typed readers loop, printing their request message again, until the
 * input passes their own checks (non-empty, yes/no, numeric range, allowed set). Typing two
 * backslashes is a quit marker: readYesNO, readNumber and readSelectedNumber ask
 * readLineAsSingleValue to throw QuitFlagException for it, which callers catch to abandon a
 * command. A closed console stream ends reading with a RuntimeException.
 */
package com.sollerel.ucs.config;

import com.sollerel.ucs.common.ServiceUtility;
import com.sollerel.ucs.resource.ConfigResource;

import java.io.Console;

/**
 * 콘솔로부터 문자열과 비밀번호를 입력 받는 유틸리티 클래스
 */
public class CUIUtility {

    //====================================================################====================================================//
    //=====================================================#STATIC FIELD#=====================================================//
    //====================================================################====================================================//
    private static Console fConsole = System.console();
    /**
     * Shared configuration singleton; only its input length limit is read here, on every console
     * read.
     */
    private static INIConfigTool fINIConfigTool = INIConfigTool.getInstance();
    
    
    //====================================================################====================================================//
    //==========================================================#API#==========================================================//
    //====================================================################====================================================//
    /**
     * 사용자로부터 여러개의 값을 입력 받는다
     * @param inPrompt
     * @return
     */
    public static String[] readLineAsMultipleValue(String inPrompt) {
        String tmpInput = getConsoleInput(inPrompt);

        if (tmpInput == null) {
            return null;
        }

        // Splits on each single whitespace character, so runs of spaces yield empty tokens: "a  b"
        // gives ["a", "", "b"]. Null means the line exceeded the length limit.
        return tmpInput.trim().split("\\s{1}");
    }
    
    /**
     * 사용자로부터 한개의 값을 입력 받는다
     * @param inRequestMessage
     * @param inPrompt
     * @param inAllowEmpty
     * @return
     */
    public static String readLineAsSingleValue(String inRequestMessage, String inPrompt, boolean inAllowEmpty) {
        return readLineAsSingleValue(inRequestMessage, inPrompt, inAllowEmpty, false);
    }
    
    /**
     * Loops until an acceptable line is read, printing the request message again on each attempt;
     * input is trimmed before every check.
     */
    public static String readLineAsSingleValue(String inRequestMessage, String inPrompt, boolean inAllowEmpty, boolean inThrowQuitFlagException) {
        while (true) {
            System.out.println(inRequestMessage);
            String tmpInput = getConsoleInput(inPrompt);
            
            if (tmpInput == null) {
                continue;
            }
            
            String tmpString = tmpInput.trim();

            // The quit marker is checked before the empty-input rule, so it works even when empty
            // input is refused; without the throw flag it is returned as an ordinary value.
            if (tmpString.equals("\\\\")) {
                if (inThrowQuitFlagException) {
                    throw new QuitFlagException();
                }
                else {
                    return tmpString;
                }
            }
     
            if (inAllowEmpty) {
                return tmpString;
            }

            if (tmpString.length() != 0) {
                return tmpString;
            }

            
            // Reached only for an empty line when empty input is not allowed.
            System.out.println(ConfigResource.getMessage("msgCUIUtility004", new String[0]));
            System.out.println();
        }
    }
    
    /**
     * 비밀번호를 입력 받는다. 주의가 필요하다.
     * @param inRequestMessage
     * @param inPrompt
     * @param inAllowEmpty
     * @return
     */
    public static String readPassword(String inRequestMessage, String inPrompt, boolean inAllowEmpty) {
        while (true) {
            System.out.println(inRequestMessage);
            // Passes a null prompt, so the no-echo read shows an empty prompt; unlike
            // readLineAsSingleValue the value is neither trimmed nor checked for the quit marker.
            String tmpString = getSecretConsoleInput(null);
            
            if (tmpString == null) {
                continue;
            }
            
            if (inAllowEmpty) {
                return tmpString;
            }

            if (tmpString.length() != 0) {
                return tmpString;
            }

            
            System.out.println(ConfigResource.getMessage("msgCUIUtility004", new String[0]));
            System.out.println();
        }
    }
    
    /**
     * yes, no 케이스에 대해 사용자의 대답을 얻는다
     * @param inRequestMessage
     * @return
     */
    public static boolean readYesNO(String inRequestMessage) {
        return readYesNO(inRequestMessage, "");
    }

    public static boolean readYesNO(String inRequestMessage, String inPrompt) {
        while (true) {
            // The quit flag is set, so the quit marker throws QuitFlagException out of this method
            // instead of looping. Matching is exact and case-sensitive after trimming: "Yes" or
            // "y" are refused and the question is asked again.
            String tmpString = readLineAsSingleValue(inRequestMessage, inPrompt, false, true);

            if (tmpString.equals("yes")) {
                return true;
            }
            
            if (tmpString.equals("no")) {
                return false;
            }

            System.out.println(ConfigResource.getMessage("msgCUIUtility003", new String[0]));
            System.out.println();
        }
    }
    
    /**
     * 포트번호를 입력 받는다
     * @param inRequestMessage
     * @return
     */
    public static int readPortNumber(String inRequestMessage, String inPrompt) {
        // Accepts 0 through 65535 inclusive.
        return readNumber(inRequestMessage, inPrompt, 0, 0xFFFF);
    }

    /**
     * 숫자를 입력 받는다
     * @param inRequestMessage
     * @param inMinimum
     * @param inMaximum
     * @return
     */
    public static int readNumber(String inRequestMessage, int inMinimum, int inMaximum) {
        return readNumber(inRequestMessage, "", inMinimum, inMaximum);
    }

    /**
     * 1 부터 inMaximum 까지의 숫자를 입력 받는다	
     * @param inRequestMessage
     * @param inMaximum
     * @return
     */
    public static int readNumber(String inRequestMessage, String inPrompt, int inMaximum) {
        if (inMaximum < 1) {
            throw new IllegalArgumentException("Argument 'inMaximum' should be bigger than 1.");
        }
        
        // Delegates with a lower bound of 1, so a maximum of 1 accepts only 1.
        return readNumber(inRequestMessage, inPrompt, 1, inMaximum);
    }
    
    public static int readNumber(String inRequestMessage, String inPrompt, int inMinimum, int inMaximum) {
        if (inMaximum < inMinimum) {
            throw new IllegalArgumentException("Argument 'inMaximum' should be bigger than 'inMinimum'.");
        }

        int tmpResult = 0;

        while (true) {
            String tmpInt = readLineAsSingleValue(inRequestMessage, inPrompt, false, true);

            try {
                // Non-numeric text and out-of-range numbers both fall through to the same range
                // message. Example: with bounds 1 and 10, "11" and "x" both re-prompt, while "10"
                // returns.
                tmpResult = Integer.parseInt(tmpInt);

                if ((inMinimum <= tmpResult) && (tmpResult <= inMaximum)) {
                    return tmpResult;
                }
            }
            catch (NumberFormatException e) {
                // do nothing
            }
            
            System.out.println(ConfigResource.getMessage("msgCUIUtility001", new String[]{String.valueOf(inMinimum), String.valueOf(inMaximum)}));
            System.out.println();
        }
    }

    /**
     * 특정 값들에 대한 선택을 입력 받는다 
     * @param inRequestMessage
     * @param inPrompt
     * @param inNumbers
     * @return
     */
    public static int readSelectedNumber(String inRequestMessage, String inPrompt, int... inNumbers) {
        int tmpResult = 0;

        while (true) {
            String tmpInt = readLineAsSingleValue(inRequestMessage, inPrompt, false, true);

            try {
                tmpResult = Integer.parseInt(tmpInt);

                for (int eachNumber : inNumbers) {
                    if (tmpResult == eachNumber) {
                        return tmpResult;
                    }
                }
            }
            catch (NumberFormatException e) {
                // do nothing
            }
            
            StringBuffer tmpMessage = new StringBuffer();
            // Builds the allowed-values text: {1, 2, 3} becomes "1, 2 or 3", with every value but
            // the last separated by commas and the last joined by "or".
            tmpMessage.append(inNumbers[0]);

            for (int i = 1; i < inNumbers.length - 1; i++) {
                tmpMessage.append(", ");
                tmpMessage.append(inNumbers[i]);
            }
            
            tmpMessage.append(" or ");
            tmpMessage.append(inNumbers[inNumbers.length - 1]);
            
            System.out.println(ConfigResource.getMessage("msgCUIUtility005", new String[]{tmpMessage.toString()}));
            System.out.println();
        }
    }
    
    
    //====================================================################====================================================//
    //====================================================#INTERNAL STATIC#====================================================//
    //====================================================################====================================================//
    /**
     * 사용자로부터 문자열을 입력 받는다
     * 입력 길이가 최대 길이를 넘으면 null 을 반환한다
     * @param inPrompt
     * @return
     */
    private static String getConsoleInput(String inPrompt) {
        StringBuffer tmpPrompt = new StringBuffer();

        // The prompt becomes the given text followed by "> ", e.g. "export> "; a null prompt shows
        // nothing.
        if (inPrompt != null) {
            tmpPrompt.append(inPrompt);
            tmpPrompt.append("> ");
        }
        
        String tmpResult = fConsole.readLine(tmpPrompt.toString());
        
        // Console.readLine returns null when the input stream has ended; that ends reading with an
        // exception instead of returning null, which callers would treat as an over-long line and
        // retry.
        if (tmpResult == null) {
        	throw new RuntimeException(ConfigResource.getMessage("msgCUIUtility901", new String[0]));
        }
        
        // Length is measured in code points, so a surrogate pair counts once. Over the limit, a
        // notice is printed and null tells the caller to ask again.
        if (tmpResult.codePointCount(0, tmpResult.length()) > fINIConfigTool.getfInputCommandMaxLength()) {
            System.out.println(ConfigResource.getMessage("msgCUIUtility002", new String[]{String.valueOf(fINIConfigTool.getfInputCommandMaxLength())}));
    		System.out.println();
            return null;
        }
        
        return tmpResult;
    }
    
    private static String getSecretConsoleInput(String inPrompt) {
        StringBuffer tmpPrompt = new StringBuffer();

        if (inPrompt != null) {
            tmpPrompt.append(inPrompt);
            tmpPrompt.append("> ");
        }

        char[] tmpInput = fConsole.readPassword(tmpPrompt.toString());
        
        if (tmpInput == null) {
            throw new RuntimeException(ConfigResource.getMessage("msgCUIUtility901", new String[0]));
        }

        // The password characters are copied into a String so the same length check can apply.
        String tmpResult = new String(tmpInput);

        if (tmpResult.codePointCount(0, tmpResult.length()) > fINIConfigTool.getfInputCommandMaxLength()) {
            System.out.println(ConfigResource.getMessage("msgCUIUtility002", new String[]{String.valueOf(fINIConfigTool.getfInputCommandMaxLength())}));
            System.out.println();
            return null;
        }
        
        return tmpResult;
    }
    
    /**
     * Renders a boolean in the same words readYesNO accepts.
     */
    public static String getYesNo(boolean value) {
    	if (value) {    		
    		return "yes";
    	}
    	else {
    		return "no";
    	}
    }
    
    public static void showNeedRestartMessage(ServiceUtility.AppBridgeService inService) {
        boolean tmpTargetServiceRunning = false;
        
        for (ServiceUtility.AppBridgeService tmpRunningService : ServiceUtility.getRunningServices()) {
            // Services are compared by reference with ==.
            if (inService == tmpRunningService) {
                tmpTargetServiceRunning = true;
                break;
            }
        }

        // The restart notice, naming the service's display name, is printed only when the service
        // is among the running ones; otherwise nothing is shown.
        if (tmpTargetServiceRunning) {
            System.out.println(ConfigResource.getMessage("msg200", new String[]{inService.getDisplayName()}));
            System.out.println();
        }
    }
}
