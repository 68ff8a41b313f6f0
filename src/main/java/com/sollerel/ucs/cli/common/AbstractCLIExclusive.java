/*
 * Fixes execute for commands that run under an INICommandExclusive: the subclass creates it,
 * execBefore runs, and exec runs only if execBefore returned 0. Whatever the outcome, a non-null
 * instance is released in the finally block, even when a step throws.
 */
package com.sollerel.ucs.cli.common;

public abstract class AbstractCLIExclusive extends AbstractCLI
{
	protected static final int		EXITCODE_ABORT_CALLLIMITOVER	= 20;

	private INICommandExclusive		m_INICommandExclusive;

	public AbstractCLIExclusive()
	{
		super();
	}

	@Override
	public int execute(String[] inArguments)
	{
		String tmpStartExclusiveMessage = "Start Exclusive.";
		try {
			// Exclusive control START
			m_INICommandExclusive = createINICommandExclusive();
			// A null instance means no exclusive control; both hooks then receive null and nothing
			// is released.
			if (m_INICommandExclusive == null) {
				tmpStartExclusiveMessage = "Start Exclusive unused.";
			}
			writeTraceLog(tmpStartExclusiveMessage);
			int tmpExitCode = execBefore(m_INICommandExclusive);
			if (tmpExitCode == AbstractCLI.EXITCODE_NORMAL_END) {
				tmpExitCode = exec(m_INICommandExclusive);
			}
			return tmpExitCode;
		} finally {
			if (m_INICommandExclusive != null) {
				writeTraceLog("Finished Exclusive.");
				m_INICommandExclusive.release();
			}
		}
	}

	protected abstract INICommandExclusive createINICommandExclusive();

	protected abstract int execBefore(INICommandExclusive inINICommandExclusive);

	protected abstract int exec(INICommandExclusive inINICommandExclusive);
}
