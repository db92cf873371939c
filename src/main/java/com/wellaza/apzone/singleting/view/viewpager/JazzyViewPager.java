/*
 * A ViewPager that stores a chosen transition effect and a map from page position to an object the
 * adapter registers for that page, so a page can be found by its position.
 */
package com.wellaza.apzone.singleting.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;

/**
 * 带切换效果的ViewPager；适配器通过 setObjectForPosition 登记每页的对象，供切换效果按位置找到页面
 */
public class JazzyViewPager extends ViewPager {

	/** 页面切换效果；Standard 为普通的左右滑动 */
	public enum TransitionEffect {
		Standard
	}

	/**
	 * This stays Standard until setTransitionEffect is called.
	 */
	private TransitionEffect mEffect = TransitionEffect.Standard;
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	/**
	 * Registering a second object at the same position replaces the first one.
	 */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}
}
