/*
 * Shows a SoundInAlbumFragment in the main_layout container of the shared act_album_all layout.
 * The fragment gets the launching intent's "bundle" extra as its arguments. The layout is set
 * before the fragment is pushed.
 */
package com.wellaza.apzone.singleting.activity.sound;

import android.os.Bundle;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.BaseFragmentActivity;
import com.wellaza.apzone.singleting.fragment.sound.SoundInAlbumFragment;

public class SoundInAlbumActivity extends BaseFragmentActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_album_all);
		initUI();
	}
	
	private void initUI(){
		SoundInAlbumFragment mFragment =  new SoundInAlbumFragment();
		mFragment .setArguments(getIntent().getBundleExtra("bundle"));
		pushFragments(mFragment, R.id.main_layout);
	}

}
