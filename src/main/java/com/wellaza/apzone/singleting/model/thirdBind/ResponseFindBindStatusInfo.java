/*
 * Serializable response holding the list of third-party user entries found for an account.
 */
package com.wellaza.apzone.singleting.model.thirdBind;

import com.wellaza.apzone.singleting.model.BaseModel;
import com.wellaza.apzone.singleting.model.personal_setting.ThirdPartyUserInfo;

import java.io.Serializable;
import java.util.List;

public class ResponseFindBindStatusInfo extends BaseModel implements Serializable {

	/**
	 * A fixed serial id keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -2954786167809597274L;

	public List<ThirdPartyUserInfo> list;
	
}
