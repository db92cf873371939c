package com.wellaza.apzone.singleting.model.setting;

/**
 * One row of a setting list: its name, its description and whether it is on.
 */
public class SettingInfo {
	/**
	 * Plain holder: the strings start null and setting starts false until the setters run. Nothing
	 * here checks values.
	 */
	private String nameWake;
	private String textWake;
	private boolean setting;

	public String getNameWake() {
		return nameWake;
	}

	public void setNameWake(String nameWake) {
		this.nameWake = nameWake;
	}

	public String getTextWake() {
		return textWake;
	}

	public void setTextWake(String textWake) {
		this.textWake = textWake;
	}

	public boolean isSetting() {
		return setting;
	}

	public void setSetting(boolean setting) {
		this.setting = setting;
	}
}
