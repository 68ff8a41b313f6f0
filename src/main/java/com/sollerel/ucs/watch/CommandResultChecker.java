package com.sollerel.ucs.watch;

import java.util.List;

/**
 * CommandResultChecker Check validity of result of command.
 **/
public class CommandResultChecker {

	/**
	 * Check exists.
	 * 
	 * @param result
	 *            List : command result
	 * @throws InvalidResultException
	 *             Unexpected command result.
	 **/
	public static void checkExists(List<String> result)
			throws InvalidResultException {
		// Null and empty results are both rejected.
		if (result == null) {
			throw new InvalidResultException();
		} else if (result.size() == 0) {
			throw new InvalidResultException();
		}
	}

	/**
	 * Check column length.
	 * 
	 * @param result
	 *            List : command result
	 * @param columnlength
	 *            int : command result column length
	 * @param start
	 *            int : check start line
	 * @param stop
	 *            int : check end line
	 * @throws InvalidResultException
	 *             Unexpected command result.
	 **/
	public static void checkColumnLength(List<String> result, int columnlength,
			int start, int stop) throws InvalidResultException {
		checkExists(result);
		// start is inclusive and stop exclusive. stop is clamped to the result size, so a large
		// stop checks through the last line.
		int maxlength = stop;
		if (maxlength > result.size()) {
			maxlength = result.size();
		}
		for (int i = start; i < maxlength; i++) {
			// Lines are split untrimmed, so leading whitespace adds a token: "  a b" splits to
			// ["", "a", "b"], which counts as three columns.
			if (result.get(i).split("\\s+").length < columnlength) {
				throw new InvalidResultException();
			}
		}
	}

	/**
	 * Check length (Check number of key items)
	 * 
	 * @param result
	 *            List : command result
	 * @param keyword
	 *            String : one of command result
	 * @param minimumCount
	 *            int : minimum count of command result
	 * @throws InvalidResultException
	 *             Unexpected command result.
	 **/
	public static void checkKeywordExists(List<String> result, String keyword,
			int minimumCount) throws InvalidResultException {
		// Counts lines, not occurrences; a line holding the keyword twice counts once.
		checkExists(result);
		int count = 0;
		for (String line : result) {
			if (line.contains(keyword)) {
				count++;
			}
		}
		if (count < minimumCount) {
			throw new InvalidResultException();
		}
	}
}
