/*
 * Pages through the shared playlist held by the PlayListControl singleton, one PlayerFragment per
 * entry. getItem builds each page from the entry at its position, registers the page with the
 * JazzyViewPager, and stores it in fragmentMap. getFragment later reads pages from that map by
 * position.
 */
package com.wellaza.apzone.singleting.adapter;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.wellaza.apzone.singleting.fragment.play.PlayerFragment;
import com.wellaza.apzone.singleting.service.play.PlayListControl;
import com.wellaza.apzone.singleting.view.viewpager.JazzyViewPager;

import java.util.HashMap;

public class PlayerAdapter extends FragmentStatePagerAdapter {
	private PlayListControl playlistManager;
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, PlayerFragment> fragmentMap=new HashMap<Integer, PlayerFragment>();
	private JazzyViewPager mPager;
	
	public PlayerAdapter(FragmentManager fm,JazzyViewPager pager) {
		super(fm);
		this.mPager=pager;	
		playlistManager = PlayListControl.getPlayListManager();
		
	}

	@Override
	public int getCount() {
		// The page count is read from the playlist on each call, so it tracks the playlist's
		// current size.
		return playlistManager.getSize();
	}

	@Override
	public Fragment getItem(int position) {
		PlayerFragment mFragment =PlayerFragment.newInstance(position, playlistManager.get(position));
		mPager.setObjectForPosition(mFragment, position);
		// A later build for the same position replaces the stored fragment, so the map keeps the
		// newest page for each position.
		fragmentMap.put(position, mFragment);
		return mFragment;
	}
	
	/**
	 * 通过 position 获取Fragment
	 */
	public PlayerFragment getFragment(int pos){
		// Returns null for any position that getItem has not built.
		if(fragmentMap.containsKey(pos)){
			return fragmentMap.get(pos);
		}
		return null;
	}
	
}
