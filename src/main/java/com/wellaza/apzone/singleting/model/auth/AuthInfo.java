/*
 * Serializable holder for a login or token response: access token, its lifetime, ids, device id
 * and message fields.
 */
package com.wellaza.apzone.singleting.model.auth;

import java.io.Serializable;

public class AuthInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 7316926330144414404L;

	public int ret;
	/**
	 * 用户请求 token 后访问接口的凭证
	 */
	public String access_token;
	/**
	 * access_token 的生命周期，单位是秒数
	 */
	public String expires_in;
	/** 此用户在本应用内的唯一表示 */
	public String uid;
	public String openid;

	/** 使用refresh_token更新access_token返回值 */
	public String remind_in;

	/**
	 * 登录/注册 deviceId
	 */
	public String deviceId;

	public String errorMsg;
	public String msg;
}
