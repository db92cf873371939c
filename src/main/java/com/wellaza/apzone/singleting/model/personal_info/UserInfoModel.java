package com.wellaza.apzone.singleting.model.personal_info;

import com.wellaza.apzone.singleting.model.BaseModel;

/**
 * A user as the server returns it, with the response's ret and msg from BaseModel.
 */
public class UserInfoModel extends BaseModel {
	/**
	 * Counts stay 0 and isVerified stays false when the response omits them.
	 */
	public int tracks;//声音数
	public int followers;//粉丝数
	public boolean isVerified;//是否认证
	public String personDescribe;//个人简介
	public String backgroundLogo;//主页背景图
}
