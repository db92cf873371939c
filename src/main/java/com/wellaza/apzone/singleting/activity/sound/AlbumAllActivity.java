/*
 * Shows an AlbumAllFragment in the main_layout container. The fragment gets the launching intent's
 * "bundle" extra as its arguments. initUI runs after setContentView has inflated act_album_all,
 * the layout that holds that container.
 */
package com.wellaza.apzone.singleting.activity.sound;

import android.os.Bundle;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.BaseFragmentActivity;
import com.wellaza.apzone.singleting.fragment.sound.AlbumAllFragment;

public class AlbumAllActivity extends BaseFragmentActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_album_all);
		initUI();
	}
	
	private void initUI(){
		AlbumAllFragment mFragment =  new AlbumAllFragment();
		mFragment.setArguments(getIntent().getBundleExtra("bundle"));
		pushFragments(mFragment, R.id.main_layout);
	}

}
