/*
 * A click listener that holds a list row position, readable through getPos and changeable through
 * setPos; its own onClick does nothing.
 */
package com.wellaza.apzone.singleting.adapter.setting;

import android.view.View;

/**
 * 携带列表位置的点击监听器
 * 
 */
class ExtOnClickListener implements View.OnClickListener {

	private int pos;
	public ExtOnClickListener(int pos) {
		this.pos = pos;
	}

	@Override
	public void onClick(View v) {
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

}
