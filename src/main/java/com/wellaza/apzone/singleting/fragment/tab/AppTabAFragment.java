package com.wellaza.apzone.singleting.fragment.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.fragment.BaseFragment;
import com.wellaza.apzone.singleting.fragment.sound.AlbumAllFragment;
import com.wellaza.apzone.singleting.fragment.sound.PeopleListFragment;
import com.wellaza.apzone.singleting.fragment.sound.SoundInAlbumFragment;
import com.wellaza.apzone.singleting.modelmanage.AppDataModelManage;

/**
 * Shows one child list picked by the type held in AppDataModelManage, inside
 * R.id.container_layout.
 */
public class AppTabAFragment extends BaseFragment {
	private BaseFragment fragment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		fragmentBaseContainerView = inflater.inflate(R.layout.app_tab_a_first_screen, container, false);
		return fragmentBaseContainerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The child is pushed once; when only the view is made again it is still in the child
		// manager.
		if(fragment!=null)
			return;
		// Types 1, 2 and 3 pick a child; any other value pushes nothing and leaves fragment null.
		int type= AppDataModelManage.getInstance().getType();
		if(type==1)
		{
			fragment=new PeopleListFragment();
			pushFragments(fragment,getChildFragmentManager(),R.id.container_layout);
		}else if(type==2)
		{
			fragment=new AlbumAllFragment();
			pushFragments(fragment,getChildFragmentManager(),R.id.container_layout);
		}else if(type==3)
		{
			fragment=new SoundInAlbumFragment();
			pushFragments(fragment,getChildFragmentManager(),R.id.container_layout);
		}
		// Runs only after a child was pushed, so the play button is hidden on that child alone.
		if(fragment!=null)
			fragment.hidePlayButton();

	}

	@Override
	public void onResume() {
		 super.onResume();
		// Passes this tab's resume on to the child, which stays null when no type matched, only
		// while the child is resumed, i.e. when the tab host calls this on a tab switch; in the
		// fragment lifecycle the child manager resumes the child itself.
		if(fragment!=null&&fragment.isResumed())
		{
			fragment.onResume();
		}
	}
}
