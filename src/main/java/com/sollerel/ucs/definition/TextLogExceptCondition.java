/*
 * Text log condition that behaves exactly like TextLogErrorCondition, differing only in its type
 * code of 200.
 */
package com.sollerel.ucs.definition;

public class TextLogExceptCondition extends TextLogErrorCondition
{
	public static final int TYPECODE = 200;
	
	public TextLogExceptCondition(
			String inBase64,
			String inStartTime,
			String inEndTime)
	{
		super(inBase64, inStartTime, inEndTime);
	}
	
	public TextLogExceptCondition(String inBase64)
	{
		super(inBase64);
	}
}
