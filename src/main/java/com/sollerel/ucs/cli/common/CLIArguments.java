/*
 * Defines expected keyword arguments, each optionally with a default, and fills them from a
 * command line. loadCLIArguments walks the tokens: a defined keyword becomes the current one, and
 * every following non-keyword token is appended to its value with single spaces. After the walk
 * every defined argument must have a value, either read or default, or loading fails.
 */
package com.sollerel.ucs.cli.common;

import java.util.HashMap;

public class CLIArguments
{
	public CLIArguments()
	{
		m_ArgumentsMap = new HashMap<String, CLIArguments.CLIArgument>();
	}

	/**
	 * Holds all arguments with id and value
	 */
	private HashMap<String, CLIArgument>	m_ArgumentsMap	= null;

	public void AddArgument(String id)
	{
		// Re-adding an id replaces the earlier definition along with its found state and value.
		m_ArgumentsMap.put(id, new CLIArgument(id));
	}

	public void AddArgument(String id, String defaultValue)
	{
		m_ArgumentsMap.put(id, new CLIArgument(id, defaultValue));
	}

	public boolean isArgument(String id)
	{
		if (!contains(id)) {
			return false;
		}
		return true;
	}

	public CLIArgument getCLIArgument(String id)
	{
		if (!contains(id)) {
			return null;
		}
		return m_ArgumentsMap.get(id);
	}

	/**
	 * All arguments defined are returned.
	 */
	public CLIArgument[] getCLIArguments()
	{
		// Order follows the HashMap key set, so callers must not rely on definition order.
		CLIArgument[] tmpResult = new CLIArgument[m_ArgumentsMap.size()];
		int index = 0;
		for (String tmpId:m_ArgumentsMap.keySet()) {
			CLIArgument tmpArgument = m_ArgumentsMap.get(tmpId);
			tmpResult[index] = tmpArgument;
			index++;
		}
		return tmpResult;
	}

	public boolean contains(String id)
	{
		if (m_ArgumentsMap.containsKey(id)) {
			return true;
		}
		return false;
	}

	public void loadCLIArguments(String[] args) throws CLIArgumentsErrorException
	{
		CLIArgument tmpCurrentArgument = null;
		for (String tmpArg:args) {
			if (contains(tmpArg)) {
				// tmpArgument is Argument's Keyword.
				tmpCurrentArgument = getCLIArgument(tmpArg);
				// Found flags are never cleared, so loading a second token list into the same
				// instance rejects any keyword already seen.
				if (tmpCurrentArgument.isFound()) {
					throw new CLIArgumentsErrorException("Argument Keyword duplicated : " + tmpCurrentArgument.getId());
				}
				tmpCurrentArgument.found();
			} else {
				// tmpArgument is Argument's Value.
				if (tmpCurrentArgument == null) {
					// A value token before any keyword, e.g. the "hello" in {"hello", "-m"}, has
					// no owner and fails.
					throw new CLIArgumentsErrorException("Invalid Argument : " + tmpArg);
				}
				// Set Value.
				String tmpValue = tmpCurrentArgument.m_RealValue;
				if (tmpValue == null) {
					// Not Value. First String
					tmpCurrentArgument.setValue(tmpArg);
				} else if (tmpValue.length() == 0) {
					// Not Value. First String
					tmpCurrentArgument.setValue(tmpArg);
				} else {
					// Exists Value. Append to now Value.
					tmpCurrentArgument.setValue(tmpValue + " " + tmpArg);
				}
			}
		}
		// check all defined Argument's Value is not null.
		for (CLIArgument tmpCLIArgument:getCLIArguments()) {
			// A keyword given with no following value, or never given, falls back to its default
			// and fails here only if it has none.
			if (tmpCLIArgument.getValue() == null) {
				throw new CLIArgumentsErrorException("Argument Keyword Not Found : " + tmpCLIArgument.getId());
			}
		}
	}

	public class CLIArgument
	{
		public CLIArgument(String id)
		{
			this.m_Id = id;
		}

		public CLIArgument(String id, String defaultValue)
		{
			this.m_Id = id;
			this.m_DefaultValue = defaultValue;
		}

		private String	m_Id			= null;
		private String	m_DefaultValue	= null;
		private String	m_RealValue		= null;
		private boolean	m_IsFound		= false;
		private boolean	m_SetRealValue	= false;

		public void setValue(String value)
		{
			m_RealValue = value;
			m_SetRealValue = true;
		}

		public String getId()
		{
			return m_Id;
		}

		public String getDefaultValue()
		{
			return m_DefaultValue;
		}

		public String getValue()
		{
			// A read value wins once set, even if empty; otherwise the default is returned, which
			// may be null.
			if (m_SetRealValue) {
				return m_RealValue;
			} else {
				return m_DefaultValue;
			}
		}

		void found()
		{
			this.m_IsFound = true;
		}

		public boolean isFound()
		{
			return this.m_IsFound;
		}
	}

	public class CLIArgumentsErrorException extends Exception
	{
		public CLIArgumentsErrorException(String message)
		{
			super(message);
		}
	}
}
