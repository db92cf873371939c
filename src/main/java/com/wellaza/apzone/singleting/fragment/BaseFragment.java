/*
 * Base for fragments that wires a shared title bar once the host activity exists. Back goes
 * through MainTabActivity.onBack or the activity's own back handling, and the play button starts
 * playback. A hide request made before the view exists is applied afterwards. The class also
 * provides view lookup, titles, toasts and fragment replacement with a back stack.
 */
package com.wellaza.apzone.singleting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.MainTabActivity;
import com.wellaza.apzone.singleting.service.play.PlayTools;
import com.wellaza.apzone.singleting.util.CustomToast;
import com.wellaza.apzone.singleting.view.listview.PullToRefreshListView;

/**
 * Fragment基类：标题栏、播放按钮、列表和页面切换
 */
public class BaseFragment extends Fragment {
	/**
	 * Subclasses must set this in onCreateView. If it is null, onActivityCreated wires nothing and
	 * findViewById returns null.
	 */
	protected View fragmentBaseContainerView;
	protected Context mCon;
	protected PullToRefreshListView mListView;
	protected ImageView retButton;
	protected ImageView homeButton;
	protected TextView topTextView;
	/** 标题栏右侧的播放按钮 */
	private ImageView playButton;
	/** 可能在视图创建前设置，视图创建后生效 */
	private boolean isPlayButtonHidden = false;

	/** 列表底部加载提示的状态 */
	public enum FooterView {
		MORE, LOADING, NO_CONNECTION, HIDE_ALL, NO_DATA
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mCon is set before the view check, so it is available even to fragments without a title
		// bar.
		mCon = getActivity();
		if (fragmentBaseContainerView == null) {
			return;
		}
		retButton = (ImageView) fragmentBaseContainerView.findViewById(R.id.back_img);
		homeButton = (ImageView) fragmentBaseContainerView.findViewById(R.id.home_img);
		topTextView = (TextView) fragmentBaseContainerView.findViewById(R.id.top_tv);
		playButton = (ImageView) fragmentBaseContainerView.findViewById(R.id.next_img);
		if (retButton != null) {
			retButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 主界面内按主界面的返回逻辑回退，其他页面按返回键处理
					if (getActivity() instanceof MainTabActivity) {
						((MainTabActivity) getActivity()).onBack();
					} else if (getActivity() != null) {
						getActivity().onBackPressed();
					}
				}
			});
		}
		if (playButton != null) {
			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click can arrive after the fragment is detached, when getActivity returns
					// null.
					if (getActivity() != null) {
						PlayTools.startPlay(getActivity());
					}
				}
			});
			if (isPlayButtonHidden) {
				playButton.setVisibility(View.GONE);
			}
		}
	}

	public View findViewById(int id) {
		return fragmentBaseContainerView == null ? null : fragmentBaseContainerView.findViewById(id);
	}

	/**
	 * Does nothing before onActivityCreated has found the title view.
	 */
	public void setTitleText(String title) {
		if (topTextView != null) {
			topTextView.setText(title);
		}
	}

	public void showToast(String message) {
		if (getActivity() != null) {
			CustomToast.showToast(getActivity(), message, CustomToast.SHOW_TIME_NORMAL);
		}
	}

	/**
	 * 在 containerId 中显示 fragment，并加入返回栈
	 */
	public void pushFragments(BaseFragment fragment, FragmentManager manager, int containerId) {
		// The caller chooses the manager, so the fragment goes onto that manager's back stack and
		// pressing back pops it. commitAllowingStateLoss does not throw after state has been
		// saved.
		FragmentTransaction ft = manager.beginTransaction();
		ft.replace(containerId, fragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	/**
	 * 隐藏播放按钮；视图尚未创建时先记下，创建后隐藏
	 */
	public void hidePlayButton() {
		isPlayButtonHidden = true;
		if (playButton != null) {
			playButton.setVisibility(View.GONE);
		}
	}
}
