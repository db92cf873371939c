/*
 * Shows the playlist as swipeable pages and drives playback through a bound LocalMediaService.
 * onCreate leaves at once on an empty playlist; otherwise it builds the views, the pager adapter
 * and the button handlers. Each onResume binds the service and syncs the pager, prev/next buttons
 * and mode label from PlayListControl.getPlayListManager() and stored preferences. Once connected,
 * the service reports player and playlist events through the two listener interfaces, which update
 * the buttons and pass progress, buffering and prepared events to the fragment on the current
 * page. Swiping a page schedules a delayed play of that index; onDestroy cancels it, drops the
 * listeners and unbinds.
 */
package com.wellaza.apzone.singleting.activity.play;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.BaseFragmentActivity;
import com.wellaza.apzone.singleting.adapter.PlayerAdapter;
import com.wellaza.apzone.singleting.communication.DownLoadTools;
import com.wellaza.apzone.singleting.constants.NetworkConstants;
import com.wellaza.apzone.singleting.constants.PlayerConstants;
import com.wellaza.apzone.singleting.fragment.play.PlayerFragment;
import com.wellaza.apzone.singleting.model.download.DownloadTask;
import com.wellaza.apzone.singleting.model.sound.SoundInfo;
import com.wellaza.apzone.singleting.service.play.LocalMediaService;
import com.wellaza.apzone.singleting.service.play.PlayListControl;
import com.wellaza.apzone.singleting.service.play.TingMediaPlayer;
import com.wellaza.apzone.singleting.util.CustomToast;
import com.wellaza.apzone.singleting.util.Logger;
import com.wellaza.apzone.singleting.util.NetworkUtils;
import com.wellaza.apzone.singleting.util.SharedPreferencesUtil;
import com.wellaza.apzone.singleting.view.viewpager.JazzyViewPager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>音频播放Activity</p>
 * <p>在此Activity中集成了播放控制的几个操作，<br/>
 * 这些操作大都是由另外一个Service实现。</p>
 * <p>值得注意的是，此Activity用到了一个播放管理器<code>PlayListManager</code>，<br/>
 * 播放列表的状态由这个播放管理器提供。</p>
 * @see com.wellaza.apzone.singleting.service.play.LocalMediaService LocalMediaService
 * @see com.wellaza.apzone.singleting.service.play.PlayListControl PlayListControl
 */
public class PlayerActivity extends BaseFragmentActivity
        implements TingMediaPlayer.OnPlayerStatusUpdateListener,
        LocalMediaService.OnPlayServiceUpdateListener, ViewPager.OnPageChangeListener {
    /**
     * Application context used for preferences, network checks, toasts and downloads.
     */
    private Context mAppContext;
    /**
     * Supplies the PlayerFragment pages for mPager; getCurrentFragmentInPager looks up the shown
     * page's fragment through it.
     */
    public PlayerAdapter mPlayerAdapter;
    private JazzyViewPager mPager;
    /**
     * Holds the pending delayed play from onPageSelected; a new selection replaces it and
     * onDestroy cancels it.
     */
    private Timer delayTimer;
    private TextView topTextView;
    private ImageView backButton, downloadButton;

    private Button playBtn, nextBtn, prevBtn;
    private TextView modeTV;

    /**
     * Null until onServiceConnected sets it and again after a disconnect; the click handlers check
     * it, so taps before the connection arrives do nothing.
     */
    public LocalMediaService mBoundService = null;
    /**
     * Set both when binding is requested and when the connection arrives; only doUnbindService
     * clears it.
     */
    private boolean mIsBound = false;

    /**
     * The same connection object is passed to every bind and to unbindService, which is what lets
     * the unbind match the bind.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast assumes the binder is the LocalBinder of LocalMediaService running in this
            // process.
            mBoundService = ((LocalMediaService.LocalBinder) service).getService();
            // Registering here, rather than in onCreate, is needed because the service object only
            // exists once the connection arrives.
            mBoundService.setOnPlayerStatusUpdateListener(PlayerActivity.this);
            mBoundService.setOnPlayServiceUpdateListener(PlayerActivity.this);
            mIsBound = true;
            // Playback may already be running when the activity binds, so the play button is
            // refreshed right away.
            updatePlayPauseSwitchButton();
        }

        public void onServiceDisconnected(ComponentName className) {
            // Only the reference is dropped; mIsBound stays true so onDestroy still calls
            // unbindService.
            mBoundService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = getApplicationContext();
        // With an empty or null playlist the activity finishes and returns at once, so no layout,
        // adapter or service binding is set up for it.
        if (PlayListControl.getPlayListManager().playlist == null
                || PlayListControl.getPlayListManager().playlist.size() == 0) {
            showToast("没有播放内容");
            this.finish();
            return;
        }
        mAppContext = getApplicationContext();
        // initUi must run first: initData needs mPager and initListener needs the buttons it
        // finds.
        setContentView(R.layout.playernew_layout);
        initUi();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding is requested on every resume; the service reference arrives later through
        // mConnection, not here.
        doBindService();
        // Moves the pager to the playlist's current index; if the page changes while the service
        // is already connected, onPageSelected schedules doPlay for that index.
        mPager.setCurrentItem(PlayListControl.getPlayListManager().curIndex);
        updateTopBar();
        updatePlayControlBar();
        updateModeView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending delayed doPlay from running after the activity is gone.
        if (delayTimer != null) {
            delayTimer.cancel();
        }
        // Listeners are removed before unbinding so the service keeps no reference to this
        // activity.
        if (mBoundService != null) {
            mBoundService.removeOnPlayerUpdateListener(this);
            mBoundService.removeOnPlayServiceUpdateListener(this);
        }
        doUnbindService();
    }

    /**
     * Listeners are removed here as well as in onDestroy so that no status callback reaches a
     * finishing activity, whose views may already be going away; onDestroy removes them for an
     * activity destroyed without finishing, and releases the service binding itself.
     */
    @Override
    public void finish() {
        if (mBoundService != null) {
            mBoundService.removeOnPlayerUpdateListener(this);
            mBoundService.removeOnPlayServiceUpdateListener(this);
        }
        super.finish();
    }

    /**
     * <p>
     * 初始化界面布局
     * </p>
     */
    private void initUi() {
        mPager = (JazzyViewPager) findViewById(R.id.player_vp);
        mPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);//动画
        mPager.setPageMargin(0);
        // The activity itself receives page events, so a swipe reaches onPageSelected.
        mPager.setOnPageChangeListener(this);

        topTextView = (TextView) findViewById(R.id.top_tv);
        backButton = (ImageView) findViewById(R.id.back_img);
        downloadButton = (ImageView) findViewById(R.id.next_img);

        modeTV = (TextView) findViewById(R.id.mode_tv);

        prevBtn = (Button) findViewById(R.id.preced_btn);
        playBtn = (Button) findViewById(R.id.player_btn);
        nextBtn = (Button) findViewById(R.id.pnext_btn);
    }

    /**
     * <p>创建<code>PlayerAdapter</code>适配器对象<code>mPlayerAdapter</code>，<br/>
     * 并将其与ViewPager关联</p>
     * @see com.wellaza.apzone.singleting.adapter.PlayerAdapter PlayerAdapter
     */
    private void initData() {
        // The adapter is given the pager as well as the fragment manager.
        mPlayerAdapter = new PlayerAdapter(getSupportFragmentManager(), mPager);
        mPager.setAdapter(mPlayerAdapter);
    }

    private void initListener() {
        // 播放模式：0 列表，1 单曲，2 随机
        modeTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap moves the stored mode one step: list to single, single to random,
                // random or any unknown value to list. Example: stored PLAY_MODE_SINGLE saves
                // PLAY_MODE_RANDOM and shows the random icon and label.
                int mode = PlayerConstants.PLAY_MODE_LIST;
                int playmode = SharedPreferencesUtil.getInstance(mAppContext).getInt(
                        "play_mode", PlayerConstants.PLAY_MODE_LIST);
                switch (playmode) {
                    case PlayerConstants.PLAY_MODE_LIST:
                        mode = PlayerConstants.PLAY_MODE_SINGLE;
                        modeTV.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.bg_mode_single_on, 0, 0);
                        modeTV.setText(R.string.label_play_mode_single);
                        break;
                    case PlayerConstants.PLAY_MODE_SINGLE:
                        mode = PlayerConstants.PLAY_MODE_RANDOM;
                        modeTV.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.bg_mode_random_on, 0, 0);
                        modeTV.setText(R.string.label_play_mode_random);
                        break;
                    case PlayerConstants.PLAY_MODE_RANDOM:
                    default:
                        mode = PlayerConstants.PLAY_MODE_LIST;
                        modeTV.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_mode_list_on,
                                0, 0);
                        modeTV.setText(R.string.label_play_mode_list);
                        break;
                }
                // The new mode is not handed to mBoundService here; it is only persisted under
                // "play_mode".
                SharedPreferencesUtil.getInstance(null).saveInt("play_mode",
                        mode);
            }
        });

        // 上一首按钮
        prevBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mBoundService != null) {
                    // updatePlayControlBar disables this button at index 0.
                    mBoundService.playPrev(true);
                }
            }
        });
        // 暂停和播放按钮，按播放器状态切换
        playBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mBoundService != null) {
                    // Maps player state to action: IDLE or STOPPED starts from scratch with
                    // doPlay, PREPARED or PAUSED resumes with start, STARTED pauses, FAILED
                    // restarts, and any other state is ignored. The button image is not changed
                    // here but by the onPlayStarted and onPlayPaused callbacks.
                    int state = mBoundService.getMediaPlayerState();
                    switch (state) {
                        case PlayerConstants.IDLE:
                        case PlayerConstants.STOPPED:
                            mBoundService.doPlay();
                            break;
                        case PlayerConstants.PREPARED:
                        case PlayerConstants.PAUSED:
                            mBoundService.start();
                            break;
                        case PlayerConstants.STARTED:
                            mBoundService.pause();
                            break;
                        case PlayerConstants.FAILED:
                            mBoundService.restart();
                            break;
                    }
                }
            }
        });
        // 下一首按钮
        nextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mBoundService != null) {
                    mBoundService.playNext(true);
                }
            }
        });
        // 返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // 下载按钮
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Downloads the playlist manager's current sound, not necessarily the page on
                // screen; with no current sound the tap does nothing.
                SoundInfo soundInfo = PlayListControl.getPlayListManager()
                        .getCurSound();
                if(null!=soundInfo){
                    DownloadTask downloadTask = new DownloadTask(soundInfo);
                    DownLoadTools downloadTools = DownLoadTools.getInstance();
                    downloadTools.goDownload(downloadTask, mAppContext);
                    downloadTools.release();
                }
            }
        });
    }
    /**
     * <p>
     * 更新顶部标题文字和下载按钮图片
     * </p>
     */
    private void updateTopBar() {
        // The title is fixed, and the top bar's right image view (found by next_img) is given the
        // download icon.
        topTextView.setText("正在播放");
        downloadButton.setImageResource(R.drawable.next_btn_selector_download);
    }

    /**
     * Shows the stored mode without changing it; an unknown stored value is shown as list mode,
     * matching where the click handler's cycle sends it.
     */
    private void updateModeView() {
        int playmode = SharedPreferencesUtil.getInstance(mAppContext).getInt(
                "play_mode", PlayerConstants.PLAY_MODE_LIST);
        switch (playmode) {
            case PlayerConstants.PLAY_MODE_LIST:
                modeTV.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_mode_list_on, 0, 0);
                modeTV.setText(R.string.label_play_mode_list);
                break;
            case PlayerConstants.PLAY_MODE_SINGLE:
                modeTV.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.bg_mode_single_on, 0,
                        0);
                modeTV.setText(R.string.label_play_mode_single);
                break;
            case PlayerConstants.PLAY_MODE_RANDOM:
                modeTV.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.bg_mode_random_on, 0, 0);
                modeTV.setText(R.string.label_play_mode_random);
                break;
            default:
                modeTV.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_mode_list_on, 0, 0);
                modeTV.setText(R.string.label_play_mode_list);
                break;
        }
    }

    /**
     * <p>
     * 更新播放或者暂停按钮状态
     * </p>
     */
    private void updatePlayPauseSwitchButton() {
        if (this != null && !this.isFinishing()) {
            // Only the playing image is set here; for any other state the background is left as it
            // is, and the stopped image comes from onPlayPaused.
            if (mBoundService != null && mBoundService.getMediaPlayerState() == PlayerConstants.STARTED) {
                playBtn.setBackgroundResource(R.drawable.player_playing_btn_selector);
            }
        }
    }

    /**
     * <p>
     * 更新播放器控制条的上一首和下一首按钮
     * </p>
     */
    private void updatePlayControlBar() {
        // Prev is disabled at index 0 and next is disabled at index size - 1. With size 1 both are
        // disabled.
        int index = PlayListControl.getPlayListManager().curIndex;
        int size = PlayListControl.getPlayListManager().getSize();
        if (index == 0) {
            prevBtn.setEnabled(false);
            prevBtn.setBackgroundResource(R.drawable.bg_preced_end_btn);
            if (size == 1) {
                nextBtn.setEnabled(false);
                nextBtn.setBackgroundResource(R.drawable.bg_pnext_end_btn);
            } else {
                nextBtn.setEnabled(true);
                nextBtn.setBackgroundResource(R.drawable.pnext_btn_selector);
            }
        } else if (index == size - 1) {
            nextBtn.setEnabled(false);
            nextBtn.setBackgroundResource(R.drawable.bg_pnext_end_btn);
            prevBtn.setEnabled(true);
            prevBtn.setBackgroundResource(R.drawable.preced_btn_selector);
        } else {
            prevBtn.setEnabled(true);
            nextBtn.setEnabled(true);
            prevBtn.setBackgroundResource(R.drawable.preced_btn_selector);
            nextBtn.setBackgroundResource(R.drawable.pnext_btn_selector);
        }
        // Refreshes the play button too, so one call brings the whole control bar up to date.
        updatePlayPauseSwitchButton();
    }

    /**
     * <p>
     * 绑定播放服务，如果成功，mConnection中的函数就会执行。
     * </p>
     */
    private void doBindService() {
        Intent intent = new Intent();
        intent.setClass(this, LocalMediaService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the connection is delivered
        // later, so mBoundService is still unset when this returns.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * <p>
     * 解绑播放服务
     * </p>
     */
    private void doUnbindService() {
        // mIsBound is set on bindService, so a binding whose service never connected is
        // released too.
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * <p>
     * 获取PlayerAdapter中的当前页Fragment实例。
     * </p>
     *
     * @return 当前页Fragment实例
     */
    private final PlayerFragment getCurrentFragmentInPager() {
        // Can return null when the adapter holds no fragment for the current position; every
        // caller here checks for that.
        return mPlayerAdapter.getFragment(mPager.getCurrentItem());
    }

    private boolean isFirstLike() {
        // Reads true until saveFirstLike has stored false.
        return SharedPreferencesUtil.getInstance(mAppContext).getBoolean("isFirstLike", true);
    }

    private void saveFirstLike() {
        SharedPreferencesUtil.getInstance(mAppContext).saveBoolean("isFirstLike", false);
    }

    @Override
    public void onPlayStarted() {
        if (this != null && !this.isFinishing()) {
            // Switching to the playing image happens on this service callback, not on the button
            // tap.
            playBtn.setBackgroundResource(R.drawable.player_playing_btn_selector);
        }
        // The current page's fragment is told too so it can update its own display.
        PlayerFragment fragment = getCurrentFragmentInPager();
        if (fragment != null) {
            fragment.onPlayStarted();
        }
    }

    @Override
    public void onPlayPaused() {
        if (this != null && !this.isFinishing()) {
            // Shows the stopped image, the counterpart of the playing image set in onPlayStarted.
            playBtn.setBackgroundResource(R.drawable.player_stopped_btn_selector);
        }
    }

    @Override
    public void onSoundChanged(int soundIndex) {
        if (this != null && !this.isFinishing()) {
            // 网络连接验证
            if (soundIndex >= 0) {
                // With no network and a current source URL containing "http", the track cannot
                // stream, so the activity shows a toast and closes instead of moving the pager.
                if (mAppContext != null
                        && NetworkUtils.getNetType(mAppContext) == NetworkConstants.NETWORK_TYPE_NONE && PlayListControl.getPlayListManager().curPlaySrc.contains("http")) {
                    CustomToast.showToast(mAppContext, "网络不给力", CustomToast.SHOW_TIME_NORMAL);
                    this.finish();
                    return;
                }
                // Keeps the shown page in step with the service; if the page actually changes,
                // onPageSelected fires and schedules doPlay for the same index.
                mPager.setCurrentItem(soundIndex);
                updatePlayControlBar();
            }

        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(final int position) {
        // The page position is only logged here; the play request below depends on mBoundService
        // being set.
        Logger.log("OnPageChangeListener", "onPageSelected===" + position);

        // If the service is not yet connected when a page is selected, no play is scheduled.
        if (mBoundService != null) {
            // Debounces swipes: selecting page 2 and then page 3 within 500 ms cancels the first
            // timer, so only doPlay(3) runs.
            if (delayTimer != null) {
                delayTimer.cancel();
            }
            delayTimer = new Timer();
            delayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on a background thread, so the service call is posted to the
                    // UI thread.
                    PlayerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBoundService.doPlay(position);
                        }
                    });
                }
            }, 500);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // Scroll-state changes are only logged; playback is driven by onPageSelected.
        Logger.log("OnPageChangeListener", "onPageScrollStateChanged===" + arg0);
    }

    @Override
    public void onSoundPrepared(int duration) {
        if (this != null && !this.isFinishing()) {
            // Duration, buffering and progress events go only to the fragment on the shown page.
            PlayerFragment fragment = getCurrentFragmentInPager();
            if (fragment != null) {
                fragment.onSoundPrepared(duration);
            }
        }
    }

    /**
     * Changes to a sound's details are not reflected in this screen.
     */
    @Override
    public void onSoundInfoChanged(int soundIndex, SoundInfo info) {
        // Nothing to be done here

    }

    /**
     * Passes the buffering percent to the current page's fragment while the activity is not
     * finishing.
     */
    @Override
    public void onBufferUpdated(int percent) {
        if (this != null && !this.isFinishing()) {
            PlayerFragment fragment = getCurrentFragmentInPager();
            if (fragment != null) {
                fragment.onUpdateBufferingProgress(percent);
            }
        }
    }

    /**
     * Progress and total come from the service and are passed through unchanged.
     */
    @Override
    public void onPlayProgressUpdate(int progress, int total) {
        if (this != null && !this.isFinishing()) {
            PlayerFragment fragment = getCurrentFragmentInPager();
            if (fragment != null) {
                fragment.onUpdatePlayProgress(progress, total);
            }
        }
    }

    /**
     * The flag tells the fragment whether buffering has started or ended.
     */
    @Override
    public void onPlayerBuffering(boolean start) {
        if (this != null && !this.isFinishing()) {
            PlayerFragment fragment = getCurrentFragmentInPager();
            if (fragment != null) {
                fragment.onBuffering(start);
            }
        }
    }

    @Override
    public void onPlayCanceled() {
        // A cancelled playback closes the player screen; finish also removes the service
        // listeners.
        if (this != null && !this.isFinishing()) {
            this.finish();
        }
    }

}
