/*
 * Provides the shared run cycle for command-line tools. run logs the arguments at trace level and
 * answers a lone "-?" with the help text. Otherwise it calls the subclass's init, check and
 * execute in that order, and runs execute only when check returns 0. A Throwable from any of them
 * becomes exit code 16, with message msg999 written to standard error and the error log, and
 * doAfterAll runs in every case that gets past the help check. The logger and the message resource
 * are both keyed by the lowercased simple class name, so each subclass gets its own.
 */
package com.sollerel.ucs.cli.common;

import com.sollerel.bridge.common.JSONStringBuilder;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.cli.resource.CLIResource;
import com.sollerel.ucs.common.INIAgentENV;

import org.apache.log4j.Logger;

public abstract class AbstractCLI
{
	/**
	 * Levels for the private writeErrorInformation; None writes to standard error only, and any
	 * level not matched there, Trace included, falls through to the trace log.
	 */
	protected enum LogLevel
	{
		None,
		Trace,
		Debug,
		Information,
		Warning,
		Error,
	}

	private static final String		LINE_SEPARATOR							= System.getProperty("line.separator");

	protected static final int		EXITCODE_NORMAL_END						= 0;
	protected static final int		EXITCODE_ABORT_ERROR					= 12;
	protected static final int		EXITCODE_ABORT_EXCEPTION				= 16;

	protected CLIArguments			m_Arguments								= new CLIArguments();

	private String					m_SimpleName							= null;
	private Logger					m_Logger								= null;
	private CLIResource				m_Resource								= null;

	public abstract void init(String[] inArguments);

	public abstract int check(String[] inArguments);

	public abstract int execute(String[] inArguments);

	public AbstractCLI()
	{
		// A subclass named FileSend yields "filesend", which names both the logger and the
		// CLIResource, so message codes are looked up per command.
		m_SimpleName = getClass().getSimpleName().toLowerCase();
		m_Logger = Logger.getLogger(m_SimpleName);
		m_Resource = new CLIResource(m_SimpleName);
	}

	protected void showHelpMessage()
	{
		writeStandardOutput(getMessage("help"));
	}

	public int run(String[] inArguments)
	{
		int tmpExitCode = AbstractCLI.EXITCODE_NORMAL_END;

		writeArgumentsToTraceLog(inArguments);

		// Only an exact single "-?" triggers help; "-?" given alongside other tokens goes through
		// init and check like any other argument.
		if (inArguments.length == 1 && inArguments[0].equals("-?")) {
			// -? Help
			showHelpMessage();
			return AbstractCLI.EXITCODE_NORMAL_END;
		}

		try {
			// init
			init(inArguments);
			// check and convert
			tmpExitCode = check(inArguments);
			// execute
			if (tmpExitCode == AbstractCLI.EXITCODE_NORMAL_END) {
				tmpExitCode = execute(inArguments);
			}
		} catch (Throwable th) {
			// Catching Throwable means errors and runtime exceptions from init, check or execute
			// all end as code 16 instead of escaping run.
			tmpExitCode = AbstractCLI.EXITCODE_ABORT_EXCEPTION;
			writeErrorInformation(th);
		} finally {
			// Runs after success, after a nonzero check result and after a caught Throwable, but
			// not after the help shortcut, which returns before the try.
			doAfterAll(tmpExitCode);
		}
		return tmpExitCode;
	}

	protected void doAfterAll(int inExitCode)
	{
		if (m_Logger.isTraceEnabled()) {
			StringBuilder tmpTraceMessage = new StringBuilder();
			tmpTraceMessage.append("CLI(");
			tmpTraceMessage.append(m_SimpleName);
			tmpTraceMessage.append(") is finished. (ReturnCD=");
			tmpTraceMessage.append(inExitCode);
			tmpTraceMessage.append(")");
			writeTraceLog(tmpTraceMessage.toString());
		}
	}

	protected boolean checkAgentInstalled()
	{
		// The result is only what isValid reports after check has run on the shared INIAgentENV
		// instance.
		INIAgentENV tmpINIAgentENV = INIAgentENV.getInstance();
		tmpINIAgentENV.check();
		if (tmpINIAgentENV.isValid()) {
			// Agent installed successfully.
			return true;
		} else {
			return false;
		}
	}

	protected void writeStandardOutput(String message)
	{
		System.out.println(message);
	}

	protected void writeStandardError(String message)
	{
		System.err.println(message);
	}

	protected void writeTraceLog(String message)
	{
		m_Logger.trace(message);
	}

	protected void writeDebugLog(String message)
	{
		m_Logger.debug(message);
	}

	protected void writeInfoLog(String message)
	{
		m_Logger.info(message);
	}

	protected void writeWarningLog(String message)
	{
		m_Logger.warn(message);
	}

	protected void writeErrorLog(String message)
	{
		m_Logger.error(message);
	}

	protected void writeErrorLog(Throwable th)
	{
		m_Logger.error(getMessage("msg999", UserException.getExceptionMessage(th)));
	}

	protected void writeStandardErrorJSON(String messageCD)
	{
		String tmpMessage = null;
		// Pairs the code with its resolved text, so the JSON carries both the code and the
		// readable description.
		JSONErrorInfo tmpErrorInfo = new JSONErrorInfo(messageCD, getMessage(messageCD));
		tmpMessage = JSONStringBuilder.getJSONString(tmpErrorInfo);
		writeStandardError(tmpMessage);
		writeDebugLog(tmpMessage);
	}

	protected String getMessage(String messageCD, String... value)
	{
		return m_Resource.getMessage(messageCD, value);
	}

	protected void writeErrorInformation(String messageCD, String... value)
	{
		writeErrorInformation(LogLevel.Error, messageCD, value);
	}

	private void writeErrorInformation(LogLevel level, String messageCD, String... value)
	{
		String tmpMessage = null;
		tmpMessage = getMessage(messageCD, value);
		writeStandardError(tmpMessage);
		// With None the message still reaches standard error; only the log write is skipped.
		if (level == LogLevel.None) {
			return;
		}
		if (level == LogLevel.Error) {
			writeErrorLog(tmpMessage);
		} else if (level == LogLevel.Warning) {
			writeWarningLog(tmpMessage);
		} else if (level == LogLevel.Information) {
			writeInfoLog(tmpMessage);
		} else if (level == LogLevel.Debug) {
			writeDebugLog(tmpMessage);
		} else {
			writeTraceLog(tmpMessage);
		}
	}

	protected void writeErrorInformation(Throwable th)
	{
		String tmpMessage = null;
		tmpMessage = getMessage("msg999", UserException.getExceptionMessage(th));
		writeStandardError(tmpMessage);
		writeErrorLog(tmpMessage);
	}

	private void writeArgumentsToTraceLog(String[] inArguments)
	{
		if (!m_Logger.isTraceEnabled()) {
			return;
		}
		if (inArguments.length == 0) {
			writeTraceLog("Argument Information : No Argument");
			return;
		}
		// Each argument becomes its own line numbered from 0, e.g. {"-m","hi"} gives "[arg:0]-m"
		// and "[arg:1]hi".
		StringBuffer tmpMessage = new StringBuffer();
		tmpMessage.append("Argument Information :");
		tmpMessage.append(AbstractCLI.LINE_SEPARATOR);
		int tmpIndex = 0;
		for (String tmpArgument:inArguments) {
			tmpMessage.append("[arg:");
			tmpMessage.append(tmpIndex);
			tmpMessage.append("]");
			tmpMessage.append(tmpArgument);
			tmpMessage.append(AbstractCLI.LINE_SEPARATOR);
			tmpIndex++;
		}
		writeTraceLog(tmpMessage.toString());
	}
}
