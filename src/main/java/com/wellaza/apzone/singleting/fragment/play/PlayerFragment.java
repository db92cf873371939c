/*
 * Shows one sound as a page of the player screen: its small cover, title and play count, a large
 * cover from the sound's details, and a seek bar with play progress, buffering progress and a
 * floating position label. newInstance stores the playlist index and the sound (as fastjson text)
 * both in fields and in the arguments, and onResume rebuilds the sound from the arguments when the
 * field is empty, fills the UI and loads details. Details come from the shared
 * PlayListControl.details cache keyed by trackId, or from LoadSoundDetailTask, which fetches them
 * over HTTP and adds them to that cache. The public on* callbacks update the bar, label and seek
 * lock, and each does nothing unless the fragment is added. Releasing the bar locks seeking and
 * asks LocalMediaService to seek; onPlayStarted or onBuffering(false) unlocks it again.
 */
package com.wellaza.apzone.singleting.fragment.play;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.play.PlayerActivity;
import com.wellaza.apzone.singleting.constants.PlayerConstants;
import com.wellaza.apzone.singleting.constants.UrlConstants;
import com.wellaza.apzone.singleting.fragment.BaseFragment;
import com.wellaza.apzone.singleting.model.sound.SoundDetailModel;
import com.wellaza.apzone.singleting.model.sound.SoundDetails;
import com.wellaza.apzone.singleting.model.sound.SoundInfo;
import com.wellaza.apzone.singleting.service.play.LocalMediaService;
import com.wellaza.apzone.singleting.service.play.PlayListControl;
import com.wellaza.apzone.singleting.util.HttpUtil;
import com.wellaza.apzone.singleting.util.ImageManager2;
import com.wellaza.apzone.singleting.util.Logger;
import com.wellaza.apzone.singleting.util.ModelHelper;
import com.wellaza.apzone.singleting.util.ToolUtil;
import com.wellaza.apzone.singleting.util.Utilities;
import com.wellaza.apzone.singleting.view.seekbar.MySeekBar;

import java.util.HashMap;

public class PlayerFragment extends BaseFragment {

    /**
     * Highest buffering percent shown so far; updateBufferingProgress drops any lower value, so
     * the secondary bar never moves back until this is reset to 0.
     */
    private int bufferPercent = 0;

    private Context mContext;
    private int screenWidth;
    private static final String FRAGMENT_ARGS_KEY_INDEX = "sound_index";
    /**
     * Holds the SoundInfo serialized to JSON with fastjson, so it can travel in the Bundle.
     */
    private static final String FRAGMENT_ARGS_KEY_INFO = "sound_info";
    /**
     * Shared playlist manager; its details map caches SoundDetails by trackId for every page, so
     * each track's details are fetched at most once per successful load.
     */
    private PlayListControl playlistManager = PlayListControl.getPlayListManager();
    /**
     * Position of this sound in the playlist, -1 until set; it keys favorite updates and this
     * page's entry in the activity adapter's fragmentMap.
     */
    public int mIndex = -1;
    public SoundInfo mSoundInfo = null;
    /**
     * Fills both the fields and the arguments: a fragment the system recreates gets only the
     * arguments back, and onResume rebuilds mSoundInfo from them.
     */
    public static PlayerFragment newInstance(int index, SoundInfo info) {
        PlayerFragment fragment = new PlayerFragment();
        fragment.mSoundInfo = info;
        fragment.mIndex = index;
        Bundle bundle = new Bundle();
        bundle.putInt(FRAGMENT_ARGS_KEY_INDEX, index);
        bundle.putString(FRAGMENT_ARGS_KEY_INFO, JSON.toJSONString(info));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared so a reused instance does not ignore buffer percents below those of an earlier
        // sound.
        bufferPercent = 0;
        super.onCreate(savedInstanceState);
        // Application context, used for image loading, HTTP and building the position label.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View lookups must come before initListener (which needs playerProgressBar);
        // resetCustomData clears the cached duration text so a new view formats the duration
        // again.
        fragmentBaseContainerView = inflater.inflate(R.layout.player_list_viewpage, container, false);
        soundCoverSmall = (ImageView) fragmentBaseContainerView.findViewById(R.id.sounds_image_s);
        soundTitle = (TextView) fragmentBaseContainerView.findViewById(R.id.sounds_name);
        soundTime = (TextView) fragmentBaseContainerView.findViewById(R.id.soundtime);
        sPlayTimes = (TextView) fragmentBaseContainerView.findViewById(R.id.playtimes);
        playingOn = (RelativeLayout) fragmentBaseContainerView.findViewById(R.id.playing_on);
        soundCoverLarge = (ImageView) fragmentBaseContainerView.findViewById(R.id.playing_sounds_image);
        comment = (ViewFlipper) fragmentBaseContainerView.findViewById(R.id.comment);
        playing_bottom = (RelativeLayout) fragmentBaseContainerView.findViewById(R.id.playing_bottom);
        moveTime = (LinearLayout) fragmentBaseContainerView.findViewById(R.id.movetime);
        waitingProgressIcon=(ProgressBar)fragmentBaseContainerView.findViewById(R.id.waiting_progress_icon);
        playerProgressBar = (MySeekBar) fragmentBaseContainerView.findViewById(R.id.play_progress_bar);
        player_comment_line = (TextView) fragmentBaseContainerView.findViewById(R.id.player_comment_line);
        initListener();
        resetCustomData();
        return fragmentBaseContainerView;
    }
    private void resetCustomData(){
        bufferPercent = 0;
        durationFormatText=null;
    }
    private void initListener(){
        playerProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Shows the spinner and locks the bar before seeking; it stays locked until
            // onPlayStarted or onBuffering(false) calls unForbidSeek.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 允许滑动后，首先置灰
                forbidSeek();
                LocalMediaService mediaService = LocalMediaService.getInstance(getActivity());
                if (null != mediaService) {
                    // Passes both progress and max so the service can convert the bar position to
                    // a time.
                    mediaService.seekToProgress(seekBar.getProgress(), seekBar.getMax());
                }
                ((MySeekBar) seekBar).setCanSeek(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user move the label; setProgress calls from updatePlayProgress
                // arrive with fromUser false. Long math stops progress * duration from overflowing
                // int; e.g. progress at half of PLAYER_PROGRESS_MAX with duration 200000 ms gives
                // 100000 ms.
                if (fromUser) {
                    LocalMediaService mediaService = LocalMediaService.getInstance(getActivity());
                    if (null != mediaService) {
                        int duration = mediaService.getDuration();
                        long prog = (long) progress * (long) duration / PlayerConstants.PLAYER_PROGRESS_MAX;
                        updateMoveTime((int) prog, duration);
                    }
                }
            }
        });
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With duration 0 getDurationFormatText returns "00:00", so the label starts as
        // "00:00/00:00" until onSoundPrepared supplies the real length.
        initMoveTime(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = getArguments();
        // Restores from arguments only when the field is empty, as after recreation; mIndex is
        // read only when both keys exist.
        if (mSoundInfo==null && bundle!=null) {
            if (bundle.containsKey(FRAGMENT_ARGS_KEY_INDEX)) {
                if (bundle.containsKey(FRAGMENT_ARGS_KEY_INFO)) {
                    mIndex = bundle.getInt(FRAGMENT_ARGS_KEY_INDEX);
                }
            }
            mSoundInfo = JSON.parseObject(bundle.getString(FRAGMENT_ARGS_KEY_INFO), SoundInfo.class);
        }
        // Basic info first, then details; if playback is paused, the current position is read once
        // from the service so the label and bar show it.
        updateSoundInfoUI();
        goLoadSoundDetails();
        LocalMediaService mediaService = LocalMediaService.getInstance(getActivity());
        if(null != mediaService && mediaService.isMediaPlayerPaused()){
            int pos = mediaService.getCurPosition();
            int duration = mediaService.getDuration();
            updateMoveTime(pos, duration);
            updatePlayProgress(pos, duration);
        }
        if (null != mediaService) {
            updateBufferingProgress(mediaService.getBufferredPercent());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentActivity activity = getActivity();
        // Removes this page from the activity adapter's fragmentMap under its index, re-read from
        // the arguments, so the adapter does not keep a page whose view is gone.
        if (activity!=null && activity instanceof PlayerActivity) {
            PlayerActivity pa = (PlayerActivity) getActivity();
            Bundle bundle = getArguments();
            if (bundle!=null && bundle.containsKey(FRAGMENT_ARGS_KEY_INDEX)) {
                mIndex = bundle.getInt(FRAGMENT_ARGS_KEY_INDEX);
                if (pa.mPlayerAdapter!=null && pa.mPlayerAdapter.fragmentMap!=null){
                    pa.mPlayerAdapter.fragmentMap.remove(Integer.valueOf(mIndex));
                }
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the current sound, with any favorite changes, under the same key the arguments
        // use.
        if (mSoundInfo!=null) {
            outState.putString(FRAGMENT_ARGS_KEY_INFO, JSON.toJSONString(mSoundInfo));
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 在onResume()中执行
     */
    private void goLoadSoundDetails() {
        // A cache hit updates the large cover at once; a miss starts the task. If mSoundInfo or
        // the details map is null, nothing is loaded.
        if(null != mSoundInfo && null != playlistManager && playlistManager.details != null){
            if(playlistManager.details.containsKey(mSoundInfo.trackId)){
                updateSoundDetailUI(playlistManager.details.get(mSoundInfo.trackId));
            }else{
                LoadSoundDetailTask loadSoundDetailTask = new LoadSoundDetailTask();
                loadSoundDetailTask.execute(mSoundInfo.trackId);
            }
        }
    }

    /**
     * Shows the waiting spinner and stops drags; unForbidSeek undoes both. Null checks allow calls
     * before the view exists.
     */
    private void forbidSeek() {
        if (waitingProgressIcon != null) {
            waitingProgressIcon.setVisibility(View.VISIBLE);
        }
        if (playerProgressBar != null) {
            playerProgressBar.setCanSeek(false);
        }
    }

    private void unForbidSeek() {
        if (waitingProgressIcon != null) {
            waitingProgressIcon.setVisibility(View.INVISIBLE);
        }
        if (playerProgressBar != null) {
            playerProgressBar.setCanSeek(true);
        }
    }

    /**
     * View references filled in onCreateView; they point at the views of the latest inflated
     * layout.
     */
    private ImageView soundCoverSmall = null;
    TextView soundTitle = null;
    /*
     * 时长
     */
    TextView soundTime = null;
    /*
     * 播放次数
     */
    TextView sPlayTimes = null;

    RelativeLayout playingOn = null;
    ImageView soundCoverLarge = null;
    ViewFlipper comment = null;
    RelativeLayout playing_bottom = null;
    LinearLayout moveTime = null;
    /**
     * Built in code by initMoveTime, not inflated, and added as the only child of moveTime.
     */
    TextView moveTextView = null;
    ProgressBar waitingProgressIcon = null;
    MySeekBar playerProgressBar = null;
    TextView player_comment_line=null;

    private void updateSoundInfoUI() {
        // 有声的简单信息
        if (null != mSoundInfo && mSoundInfo!=null) {
            ImageManager2.from(mContext).displayImage(soundCoverSmall, mSoundInfo.coverSmall, R.drawable.image_default);
            soundTitle.setText(mSoundInfo.title);

            // A play count of zero or less hides the view instead of showing "0".
            if(mSoundInfo.plays_counts > 0){
                sPlayTimes.setText(mSoundInfo.plays_counts+"");
            }else{
                sPlayTimes.setVisibility(View.GONE);
            }
        }
    }
    /**
     * 更新有声的详细信息
     */
    private void updateSoundDetailUI(SoundDetails soundDetail) {
        if (soundDetail != null) {
            if (null != soundCoverLarge) {
                // Measures the large cover with screenWidth as the spec for both width and height.
                soundCoverLarge.measure(screenWidth, screenWidth);
            }

            // A blank coverLarge leaves the current image unchanged.
            if(Utilities.isNotBlank(soundDetail.coverLarge)){
                ImageManager2.from(mContext).displayImage(soundCoverLarge, soundDetail.coverLarge, -1);
            }
        }
    }
    /**
     * Cached text for the total duration, so the duration is formatted once instead of on every
     * progress tick; cleared by resetCustomData.
     */
    private String durationFormatText=null;
    /**
     * 初始化最大播放时长
     * @param duration 毫秒
     */
    private void initDurationFormatText(int duration) {
        if (duration > 0) {
            // Milliseconds are turned into whole seconds before formatting, e.g. 185400 ms becomes
            // 185 s.
            durationFormatText = ToolUtil.formatTime(duration / 1000);
        }
    }
    /**
     * 获取播放时长
     * @param duration 毫秒
     * @return String
     */
    private String getDurationFormatText(int duration) {
        // Zero or negative durations give "00:00". Once cached, the first formatted duration is
        // returned even if a different duration is passed later, until onSoundPrepared or
        // resetCustomData replaces it.
        String text = "00:00";
        if (duration > 0) {
            if (Utilities.isBlank(durationFormatText)) {
                initDurationFormatText(duration);
            }
            text = durationFormatText;
        }
        return text;
    }

    private void initMoveTime(int duration) {
        if (moveTime != null) {
            // Reuses the label when it already exists and only resets its text; otherwise clears
            // moveTime and builds a white, 10sp label with its own background.
            if (moveTime.getChildCount() > 0 && moveTextView != null) {
                moveTextView.setText("00:00/" + getDurationFormatText(duration));
                soundTime.setText("" + getDurationFormatText(duration));
            } else {
                moveTime.removeAllViews();
                moveTextView = new TextView(mContext);
                moveTextView.setTextColor(getResources().getColor(R.color.white));
                moveTextView.setBackgroundResource(R.drawable.bg_move_time);
                moveTextView.setTextSize(10);
                moveTextView.setText("00:00/" + getDurationFormatText(duration));
                moveTime.addView(moveTextView);
            }
        }
    }

    private void updateMoveTime(int position, int duration) {
        // Ignores out-of-range positions. The local screenWidth hides the field of the same name.
        if (position >= 0 && duration >= 0 && position <= duration) {
            int screenWidth = ToolUtil.getScreenWidth(getActivity());
            if (duration > 0 && moveTime != null && moveTextView != null) {
                String text = ToolUtil.formatTime(position / 1000) + "/" + getDurationFormatText(duration);
                moveTextView.setText(text);
                soundTime.setText("" + getDurationFormatText(duration));
                // Width is 0 before layout, so the label is not moved until it has been measured.
                // Example: position 30000, duration 120000 gives 0.25; with screen 1080 and label
                // 80 the left padding becomes 250, keeping the label inside the screen.
                if (moveTextView.getWidth() > 0) {
                    float radio = (float) position / (float) duration;
                    if (moveTime.getPaddingLeft() == 0 || moveTime.getPaddingLeft() < screenWidth - moveTextView.getWidth()) {
                        moveTime.setPadding((int) (radio * (float) (screenWidth - moveTextView.getWidth())), 0, 0, 0);
                    }
                }
            }
        }
    }

    /**
     * 更新播放进度
     * @param position 毫秒
     * @param duration 毫秒
     */
    private void updatePlayProgress(int position, int duration) {
        // Zero duration is skipped to avoid dividing by zero.
        if (playerProgressBar != null && duration > 0) {
            if (playerProgressBar.getMax() != PlayerConstants.PLAYER_PROGRESS_MAX) {
                playerProgressBar.setMax(PlayerConstants.PLAYER_PROGRESS_MAX);
            }
            // Position equal to duration maps straight to PLAYER_PROGRESS_MAX; otherwise a long
            // product keeps precision, e.g. 45000 of 180000 ms gives a quarter of the max.
            long prog = position != duration ? (long) PlayerConstants.PLAYER_PROGRESS_MAX * (long) position / (long) duration : PlayerConstants.PLAYER_PROGRESS_MAX;
            playerProgressBar.setProgress((int) prog);
        }
    }

    /**
     * 更新缓冲进度
     * @param percent 百分比
     */
    private synchronized void updateBufferingProgress(int percent) {
        // Synchronized so two updates cannot both pass this check and then write out of order.
        if (percent < bufferPercent) {
            return;
        }
        if (playerProgressBar != null) {
            if (playerProgressBar.getMax() != PlayerConstants.PLAYER_PROGRESS_MAX) {
                playerProgressBar.setMax(PlayerConstants.PLAYER_PROGRESS_MAX);
            }
            // Percent is scaled into the bar's range, e.g. 40 gives 40% of PLAYER_PROGRESS_MAX;
            // bufferPercent is stored only when the bar exists.
            int secondaryProgRate =  (percent * PlayerConstants.PLAYER_PROGRESS_MAX / 100);
            playerProgressBar.setSecondaryProgress(secondaryProgRate);
            bufferPercent = percent;
        }
    }


    // 声音播放准备好后更新面板
    public void onSoundPrepared(int duration) {
        // Recomputes the cached duration text directly, replacing any earlier value, then
        // refreshes the label and the total time.
        if (isAdded() && duration > 0) {
            initDurationFormatText(duration);
            initMoveTime(duration);
        }
    }

    // 播放过程中更新进度条
    public void onUpdatePlayProgress(int position, int duration) {
        // Positions past the duration are dropped so the label and bar never go past the end.
        if (isAdded() && position<=duration) {
            updateMoveTime(position, duration);
            updatePlayProgress(position, duration);
        }
    }

    /**
     * Every public callback checks isAdded so no view or resource is touched after the fragment is
     * detached.
     */
    public void onUpdateBufferingProgress(int percent) {
        if (isAdded()) {
            updateBufferingProgress(percent);
        }
    }

    // 开始播放后允许拖动进度条
    public void onPlayStarted() {
        if (isAdded()) {
            unForbidSeek();
        }
    }

    // 正在缓存
    public void onBuffering(boolean isBuffering) {
        if (isAdded()) {
            if (isBuffering) {
                forbidSeek();
            } else {
                unForbidSeek();
            }
        }
    }

    /**
     * Each call changes favorites_counts by exactly one whatever is_favorited was before, then
     * sends the same modified object to the playlist manager and the service under mIndex.
     */
    public void onSoundInfoUpdated(boolean isFavorite) {
        if (isAdded()) {
            if (null != mSoundInfo) {
                if (isFavorite) {
                    mSoundInfo.is_favorited = true;
                    mSoundInfo.favorites_counts++;
                } else {
                    mSoundInfo.is_favorited = false;
                    mSoundInfo.favorites_counts--;
                }
                PlayListControl.getPlayListManager().updateCurSoundInfo(mIndex, mSoundInfo);
                LocalMediaService mediaService = LocalMediaService.getInstance(getActivity());
                if (null != mediaService) {
                    mediaService.updateOnSoundInfoModified(mIndex, mSoundInfo);
                }
            }
        }
    }
    // 加载声音的详细信息
    private class LoadSoundDetailTask extends AsyncTask<Object, Void, SoundDetails > {
        SoundDetailModel soundDetailModel = null;
        SoundDetails mSoundDetails = null;
        long mTrackId = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoundDetails  doInBackground (Object... objArgs)  {
            // The argument must be a Long; goLoadSoundDetails passes the trackId boxed.
            mTrackId = (Long) objArgs[0];
            if(null != playlistManager && playlistManager.details != null){
                // Checks the cache again, since another page may have stored this track while the
                // task waited.
                if(playlistManager.details.containsKey(mTrackId)){
                    mSoundDetails = playlistManager.details.get(mTrackId);
                }else{
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("trackId", String.valueOf(mTrackId));

                    StringBuffer urlBuffer = new StringBuffer();
                    // The trackId is both appended to the path and sent as a query parameter.
                    urlBuffer.append(UrlConstants.url_sound_detail).append('/').append(mTrackId);
                    String myUrl = urlBuffer.toString();

                    HttpUtil httpUtil = new HttpUtil(mContext);
                    String result = httpUtil.executeGet(myUrl, params);
                    Logger.log("result:" + result);

                    try {
                        JSONObject jsonObject = JSON.parseObject(result);
                        // Only ret "0" is accepted. Any exception, such as a null result or a
                        // missing ret field, is logged and leaves the model null, so the task
                        // returns null.
                        if ("0".equals(jsonObject.get("ret").toString())) {
                            soundDetailModel = JSON.parseObject(result, SoundDetailModel.class);
                        }
                    } catch (Exception e) {
                        Logger.log("解析json异常：" + e.getMessage() + Logger.getLineInfo());
                    }

                    mSoundDetails = (soundDetailModel == null) ? null : ModelHelper.toSoundDetail(soundDetailModel);
                }
            }

            return mSoundDetails;
        }

        @Override
        protected void onPostExecute(SoundDetails  soundDetails ) {
            // Only stores and shows results while attached; a null result changes nothing, so the
            // next onResume tries the load again. An existing cache entry is kept rather than
            // replaced.
            if(PlayerFragment.this.isAdded()){
                if(null == playlistManager || playlistManager.details == null){
                    return;
                }
                if(soundDetails != null){
                    if( !playlistManager.details.containsKey(mTrackId)){
                        playlistManager.details.put(mTrackId, soundDetails);
                    }
                    updateSoundDetailUI(soundDetails);
                }
            }
        }

    }

}
