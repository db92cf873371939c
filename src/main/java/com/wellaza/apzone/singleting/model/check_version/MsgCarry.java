package com.wellaza.apzone.singleting.model.check_version;

/**
 * Carries an upgrade message to the UI handler: the new version and its download URL, or the
 * download progress in percent.
 */
public class MsgCarry {
	private String serverVersion;
	private String downloadUrl;
	private int percent;

	/**
	 * Immutable after construction because there are no setters. A message uses either the version
	 * and URL or the percent.
	 */
	public MsgCarry(String serverVersion, String downloadUrl, int percent) {
		this.serverVersion = serverVersion;
		this.downloadUrl = downloadUrl;
		this.percent = percent;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getPercent() {
		return percent;
	}
}
