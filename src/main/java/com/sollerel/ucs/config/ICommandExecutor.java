/*
 * Each subcommand runs on its argument words and supplies its help text.
 */
package com.sollerel.ucs.config;

import java.util.List;

public interface ICommandExecutor {
	public void execute(List<String> command);
	public String getHelpMessage();
}
