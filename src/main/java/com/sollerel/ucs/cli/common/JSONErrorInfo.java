/*
 * Error payload for writeStandardErrorJSON: a message code and its text, with the annotations
 * fixing ErrorCD before ErrorDescription.
 */
package com.sollerel.ucs.cli.common;

import com.sollerel.bridge.common.JSONStringOrder;

public class JSONErrorInfo
{
	@JSONStringOrder(1)
	public String	ErrorCD;
	@JSONStringOrder(2)
	public String	ErrorDescription;

	public JSONErrorInfo(String inErrorCD, String inErrorDescription)
	{
		this.ErrorCD = inErrorCD;
		this.ErrorDescription = inErrorDescription;
	}
}
