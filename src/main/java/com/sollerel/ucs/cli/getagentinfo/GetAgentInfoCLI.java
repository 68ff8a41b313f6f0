/*
 * Command-line tool that checks the agent installation and node settings, then prints this agent's
 * details as a JSON string on standard output. check stops with an error JSON and the abort exit
 * code if the agent is not installed or its node type is neither 110 nor 111. On a multi-instance
 * node it also stops if the instance ID is empty or the instance's node ID differs from the
 * agent's.
 */
package com.sollerel.ucs.cli.getagentinfo;

import com.sollerel.bridge.common.JSONStringBuilder;
import com.sollerel.ucs.cli.common.AbstractCLI;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.INIInstanceENV;

public class GetAgentInfoCLI extends AbstractCLI {
	
	@Override
	public void init(String[] args) {
	    // no op
	}

	@Override
	public int check(String[] args) {
		// エージェントインストール確認
		if (!checkAgentInstalled()) {
			writeStandardErrorJSON("C900");
			return EXITCODE_ABORT_ERROR;
		}
		INIAgentENV tmpINIAgentENV = INIAgentENV.getInstance();
		// 対応するノードタイプ（110, 111）のみ許可
		if ((tmpINIAgentENV.getAgentNodeType() != 110)
				&& (tmpINIAgentENV.getAgentNodeType() != 111)) {
			writeStandardErrorJSON("C920");
			return EXITCODE_ABORT_ERROR;
		}
		INIInstanceENV tmpINIInstanceENV = INIInstanceENV.getInstance(); 
		if (tmpINIAgentENV.isMultiInstanceNode()) {
			// インスタンス未指定
			if (tmpINIInstanceENV.getNodeInstanceID().length() == 0) {
				writeStandardErrorJSON("C910");
				return EXITCODE_ABORT_ERROR;
			}
			// インストール環境指定
			if (!tmpINIAgentENV.getNodeID().equals(tmpINIInstanceENV.getNodeID())) {
				writeStandardErrorJSON("C910");
				return EXITCODE_ABORT_ERROR;
			}

		}
		return 0;
	}

	@Override
	public int execute(String[] args) {
		// Every value is read in the JSONAgentInfo constructor, so this step only serializes it.
		JSONAgentInfo tmpAgentInfo = new JSONAgentInfo();
		writeStandardOutput(JSONStringBuilder.getJSONString(tmpAgentInfo));
		return 0;
	}

	/**
	 * getagentinfoツールのエントリーポイントです。
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		int tmpExitCode = 0;
		GetAgentInfoCLI tmpCLI = new GetAgentInfoCLI();
		tmpExitCode = tmpCLI.run(args);
		// The value returned by run becomes the process exit status.
		System.exit(tmpExitCode);
	}
}
