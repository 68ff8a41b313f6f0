/*
 * Collects the agent details that getagentinfo prints as JSON. Every value is read once in the
 * constructor from the agent and instance environment singletons, so an object shows their state
 * at construction time. The seven public fields carry JSONStringOrder indexes 1 to 7. The cloud
 * and instance types are chosen from the agent settings and mapped to the constants declared here.
 */
package com.sollerel.ucs.cli.getagentinfo;

import com.sollerel.bridge.common.JSONStringOrder;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.INIInstanceENV;

/**
 * JSONで出力するエージェント情報を格納する
 * クラスです。
 */
public class JSONAgentInfo {

    /**　LINUX */
    private final static int NODETYPE_LINUX = 200;      
    
    /**　クラウドタイプ（オンプレミス）*/
    private final static int CLOUDTYPE_DEFAULT = 0;
    /** AWS*/
    private final static int CLOUDTYPE_AMAZONEC2 = 100;
    /** Azure*/
    private final static int CLOUDTYPE_AZUREIAAS = 210;
    
    /**　インスタンスタイプ（単一） */
    private final static int INSTANCETYPE_SINGLE = 100;
    /**　インスタンスタイプ（マルチ） */
    private final static int INSTANCETYPE_MULTI = 200;

    /**　OwnerID */
	@JSONStringOrder(1)
	public String    OwnerID           ;
    /**　OwnerCD */
	@JSONStringOrder(2)
	public String    OwnerCD           ;
    /**　NodeID */
	@JSONStringOrder(3)
	public String    NodeID            ;
    /**　NodeType */
	@JSONStringOrder(4)
	public int    NodeType          ;
    /**　CloudType */
	@JSONStringOrder(5)
	public int    CloudType         ;
    /**　InstanceType */
	@JSONStringOrder(6)
	public int    InstanceType      ;
    /**　InstanceID */
	@JSONStringOrder(7)
	public String    InstanceID        ;

    /**
     * JSONAgentInfoクラスのコンストラクタです。
     */
    public JSONAgentInfo() {
    	INIAgentENV tmpINIAgentENV = INIAgentENV.getInstance();
    	INIInstanceENV tmpINIInstanceENV = INIInstanceENV.getInstance(); 
    	OwnerID = tmpINIAgentENV.getOwnerID();
    	OwnerCD = tmpINIAgentENV.getOwnerCD();
    	NodeID = tmpINIAgentENV.getNodeID();
		NodeType = NODETYPE_LINUX;
    	
		//クラウドタイプ
    	if (tmpINIAgentENV.getAgentSalesNodeType() == 230) {
    		CloudType = CLOUDTYPE_AMAZONEC2;
		}
    	//Azureタイプ
    	else if(tmpINIAgentENV.getAgentSalesNodeType() == 220){
    		CloudType = CLOUDTYPE_AZUREIAAS;
		}
    	//それ以外はオンプレ
    	else{
    		CloudType = CLOUDTYPE_DEFAULT;
		}
    	if (tmpINIAgentENV.isMultiInstanceNode()) {
    		InstanceType = INSTANCETYPE_MULTI;
    		InstanceID = tmpINIInstanceENV.getNodeInstanceID();
    	}
    	else {
    		// A single-instance node gets an empty string rather than null, so this branch always
    		// outputs an InstanceID value.
    		InstanceType = INSTANCETYPE_SINGLE;
    		InstanceID = "";
    	}
    }
}
