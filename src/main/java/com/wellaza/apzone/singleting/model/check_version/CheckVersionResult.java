/*
 * Version-check response: new version string, error code, download address and a forced-update
 * flag.
 */
package com.wellaza.apzone.singleting.model.check_version;

import com.wellaza.apzone.singleting.model.BaseModel;

public class CheckVersionResult extends BaseModel {
	// 新的版本号
	public String version;
	public String errorCode;
	// 下载地址
	public String download;
	public boolean forceUpdate;
}
