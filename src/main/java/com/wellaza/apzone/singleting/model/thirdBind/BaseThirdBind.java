/*
 * Third-party binding data on top of BaseModel; boxed Long and Boolean let uid and expiry stay
 * null when absent.
 */
package com.wellaza.apzone.singleting.model.thirdBind;

import com.wellaza.apzone.singleting.model.BaseModel;

public class BaseThirdBind extends BaseModel
{

	public String homePage;
	public Long thirdpartyUid;
	public String thirdpartyName;
	public String thirdpartyNickname;
	public String thirdpartyId;
	public Boolean isExpired;
	
}
