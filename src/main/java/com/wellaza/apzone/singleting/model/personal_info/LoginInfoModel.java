/*
 * Login result data: credentials, login source, first-login flag, token and third-party binding
 * list on top of the user info fields.
 */
package com.wellaza.apzone.singleting.model.personal_info;

import com.wellaza.apzone.singleting.model.personal_setting.ThirdPartyUserInfo;

import java.util.List;

public class LoginInfoModel extends UserInfoModel {
	public String password;
	public String loginFrom;
	public int loginFromId;//登录来源 0：直接登录 1：新浪微博 2：qq 3：微信 4：豆瓣
	public boolean isFirst;//该账号登录是不是第一次
	public String token;
	public List<ThirdPartyUserInfo> bindStatus;
}
