/*
 * Shows the installed version name and a fixed three-entry list whose first entry checks the
 * server for a newer release. UpgradeTask fetches and parses the version info off the main thread,
 * then posts a message to uphandler. The handler either toasts that the app is current or opens a
 * dialog that starts UpdateService with the apk name and download URL. The same handler takes
 * progress, download-complete and download-error messages, which act on m_pDialog and, once done,
 * hand the downloaded file to the package installer. The second and third entries open
 * HelpActivity with flag 1 or 2.
 */
package com.wellaza.apzone.singleting.activity.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.BaseActivity;
import com.wellaza.apzone.singleting.model.check_version.CheckVersionResult;
import com.wellaza.apzone.singleting.model.check_version.MsgCarry;
import com.wellaza.apzone.singleting.service.UpdateService;
import com.wellaza.apzone.singleting.util.ApiUtil;
import com.wellaza.apzone.singleting.util.HttpUtil;
import com.wellaza.apzone.singleting.util.UpgradeFileUtil;
import com.wellaza.apzone.singleting.view.setting.CornerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关于
 * @class AboutActivity
 *
 */
public class AboutActivity extends BaseActivity{
	
    private CornerListView aboutCornerListView;
    private Context mCt;
    /**
     * Progress, install and error messages all check this for null first, so they have no effect
     * while it is unset.
     */
    public ProgressDialog m_pDialog;
    
	private TextView txt_version;//当前版本
	
	/**
	 * 更新消息处理
	 */
	final Handler uphandler = new Handler(){
		// msg.obj is cast before the switch; messages sent without an object give a null carry,
		// which is read only in the ask and percent cases.
		public void handleMessage(Message msg){
			MsgCarry carry = (MsgCarry) msg.obj;
			switch (msg.what) {
			case AppConstants.UPGRADE_FORCE: //强制升级
			// UPGRADE_FORCE falls through here, so a forced upgrade shows the same dialog, with
			// the same dismiss button, as an optional one.
			case AppConstants.UPGRADE_ASK: //有新版本
				askVersionUpdate(carry.getServerVersion(), carry.getDownloadUrl());
				break;
			case AppConstants.UPGRADE_PERCENT: //下载进度
				updateProgressDialog(carry.getPercent());
				break;
			case AppConstants.DOWN_OK: //下载完成
				if(m_pDialog!=null){
					m_pDialog.dismiss();  
					// Installs the file held in UpgradeFileUtil.updateFile by viewing it with the
					// Android package MIME type.
					Uri uri = Uri.fromFile(UpgradeFileUtil.updateFile);
	    			Intent intent = new Intent(Intent.ACTION_VIEW);
	    			intent.setDataAndType(uri, "application/vnd.android.package-archive");
	    			startActivity(intent);
				}
				break;
			case AppConstants.UPGRADE_NORMAL: //已是最新版本
	    		Toast.makeText(getApplicationContext(), "当前已是最新版本", Toast.LENGTH_LONG).show();
	    		break;
			case AppConstants.DOWN_ERROR: //关闭对话框
				if(m_pDialog!=null){
					m_pDialog.dismiss();  
				}
				break;
			default:
				break;
			}
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		// Application context kept for the HttpUtil built in UpgradeTask's background thread.
		mCt = getApplicationContext();
		initUI();
	}
	
	/**
	 * 初始化UI
	 * @return void
	 */
	private void initUI() {
		txt_version = (TextView) this.findViewById(R.id.txt_version);
		try {
			// Reads versionName for this package; if the lookup fails, the text view keeps its
			// layout text.
			PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(), 0);
			txt_version.setText(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		retButton = (ImageView) this.findViewById(R.id.back_img);
		topTextView = (TextView) this.findViewById(R.id.top_tv);
		nextButton = (ImageView) this.findViewById(R.id.next_img);
		nextButton.setVisibility(View.INVISIBLE);
		retButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onBackPressed();
			}
		});
		topTextView.setText(getString(R.string.setting_about));
		aboutCornerListView = (CornerListView) findViewById(R.id.about_list);

        List<Map<String, String>> aboutList = new ArrayList<Map<String,String>>();
        // Each entry of R.array.about_list becomes one map under the key "aboutName", which the
        // adapter binds to R.id.about_name.
        String[] aboutName = this.getResources().getStringArray(R.array.about_list);
        for (int i = 0; i < aboutName.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("aboutName", aboutName[i]);
            aboutList.add(map);
        }
        SimpleAdapter aboutAdapter = new SimpleAdapter(this,aboutList,R.layout.about_list,
                new String[] {"aboutName"},new int[] {R.id.about_name});
        aboutCornerListView.setAdapter(aboutAdapter);
        aboutCornerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Positions follow the order of R.array.about_list: 0 runs the version check, 1
                // and 2 open HelpActivity with that flag, and any other position does nothing.
                switch (position) {
                case 0: //版本升级
                    // A new task is created per tap because an AsyncTask instance can be executed
                    // only once.
                    new UpgradeTask().execute();
                    break;
                case 1: //关注新浪
                    intent.setClass(AboutActivity.this, HelpActivity.class);
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                    break;
                case 2: //关注腾讯
                    intent.setClass(AboutActivity.this, HelpActivity.class);
                    intent.putExtra("flag", 2);
                    startActivity(intent);
                    break;
                }
            }
        });
	}   
        
	//升级前询问
	private void askVersionUpdate(String version, String url){
	     // Final copies let the positive-button listener read them after this method returns.
	     final String apkName = getApkName(version);
		 final String downloadUrl = url;
	     AlertDialog.Builder builder = new AlertDialog.Builder(this);
	     builder.setTitle("重要升级").setMessage(version+"版已经发布,快去体验新功能吧.") 
	      .setPositiveButton("升级新版", new DialogInterface.OnClickListener() {                       
	        public void onClick(DialogInterface dialog, int which) {
	        	Intent intent = new Intent(AboutActivity.this,UpdateService.class);
	        	intent.putExtra("apk_name", apkName);
	        	intent.putExtra("download_url", downloadUrl);
	        	// UpdateService gets the file name and source through the "apk_name" and
	        	// "download_url" extras.
	        	startService(intent);
	        } 
	      })
	     .setNegativeButton("下次再说", new DialogInterface.OnClickListener() {                   
	      public void onClick(DialogInterface dialog, int which) {
	    	dialog.dismiss();     
	      } 
	     });     
	     AlertDialog noticeDialog = builder.create();
	     noticeDialog.show();
	  }
	
    //获取存储的apk文件名称
	private String getApkName(String version) {
		// The name is the apk_name_prefix string followed directly by the version; version "2.1"
		// yields the prefix plus "2.1".
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.apk_name_prefix));
		sb.append(version);
		return sb.toString();
	}
	
	private void updateProgressDialog(int percent){
		if(m_pDialog!=null){
			// Values outside 0..100 are ignored; exactly 100 also posts DOWN_OK, so the handler
			// dismisses the dialog and launches the installer.
			if(percent>=0&&percent<=100){
				m_pDialog.setProgress(percent);
				if(100==percent)uphandler.sendEmptyMessage(AppConstants.DOWN_OK);
			}
		}
	}
	
    /**
     * 检测是否有新版本
     */
    public class UpgradeTask extends AsyncTask<Void, Void, CheckVersionResult>{

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected CheckVersionResult doInBackground(Void... s) {
			// GET to the API host plus "mobile/version" with no extra headers.
			String url = ApiUtil.getApiHost()+"mobile/version";
			HashMap<String, String> header = new HashMap<String, String>();
			HttpUtil httpUtil = new HttpUtil(mCt);
			String sResult = httpUtil.executeGet(url, header);
			CheckVersionResult checkVersionResult = null;
			if(sResult!=null) {
				try {
					// Returns the result only when ret is 0; a null response, a parse exception or
					// any other ret value all end in null.
					checkVersionResult = JSON.parseObject(sResult,CheckVersionResult.class);
					if (checkVersionResult.ret == 0) {
						return checkVersionResult;
					}
				} catch (Exception e) {
				}				
			}			
			return null;
		}
		
		@Override
		protected void onPostExecute(CheckVersionResult result) {
			// Skips posting when the activity is finishing, so no dialog is shown on a closing
			// screen.
			if(AboutActivity.this==null||AboutActivity.this.isFinishing()) return ;
			Message msg = new Message();
			// Example: version "2.1" with forceUpdate false posts UPGRADE_ASK carrying ("2.1",
			// download URL, 0). A null result or an empty version, including a failed request,
			// posts UPGRADE_NORMAL and the "already latest" toast.
			if(result!=null&&result.version!=null&&!"".equalsIgnoreCase(result.version)){
				if(result.forceUpdate) msg.what = AppConstants.UPGRADE_FORCE; //强制升级
				else msg.what = AppConstants.UPGRADE_ASK;
				MsgCarry carry = new MsgCarry(result.version, result.download, 0); 
				msg.obj = carry;
			}else msg.what = AppConstants.UPGRADE_NORMAL;
			uphandler.sendMessage(msg);
		}
    }
}
