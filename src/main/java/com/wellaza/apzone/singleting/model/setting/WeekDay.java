package com.wellaza.apzone.singleting.model.setting;

/**
 * One row of a choice list (repeat days, sleep delays): its name and whether it is chosen. In the
 * delay list the first row also holds the switch and the index of the chosen row.
 */
public class WeekDay {
	private String name;
	/**
	 * getRepeatDays reads this flag: each selected row sets the bit of its position.
	 */
	private boolean selected;
	/**
	 * switchOn and indexSelected count only on the first row of the delay list. On other rows they
	 * keep false and 0 unless set.
	 */
	private boolean switchOn;
	private int indexSelected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSwitchOn() {
		return switchOn;
	}

	public void setSwitchOn(boolean switchOn) {
		this.switchOn = switchOn;
	}

	public int getIndexSelected() {
		return indexSelected;
	}

	public void setIndexSelected(int indexSelected) {
		this.indexSelected = indexSelected;
	}
}
