/*
 * Shows an upgrade prompt that closes on the close button. Tapping upgrade launches a fixed other
 * package if it is installed. Otherwise, if an earlier download is recorded and its APK file still
 * exists, it offers to install that file. If neither holds, it starts the download through
 * UpdateService or redirects to it. Analytics events tagged "id :: title" mark the open, launch
 * and install steps.
 */
package com.wellaza.apzone.singleting.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.modelmanage.AppDataModelManage;
import com.wellaza.apzone.singleting.service.UpdateService;
import com.wellaza.apzone.singleting.util.SharedPreferencesUtil;
import com.wellaza.apzone.singleting.util.UpgradeFileUtil;
import com.umeng.analytics.MobclickAgent;

public class UpgradeActivity extends BaseActivity {

	private RelativeLayout closeUpgradeButton;
	private ImageView upgradeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_upgrade);
		// Records that the upgrade screen was opened, labeled with the current app's id and title.
		MobclickAgent.onEvent(UpgradeActivity.this, "upgrade_ting_click", AppDataModelManage.getInstance().getId() + " :: " + AppDataModelManage.getInstance().getTitle());
		initView();
		initListener();
	}

	private void initView() {
		closeUpgradeButton = (RelativeLayout) findViewById(R.id.close_upgrade_button);
		upgradeButton = (ImageView) findViewById(R.id.upgrade_button);
	}

	private void initListener() {
		closeUpgradeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		upgradeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PackageInfo pinfo = null;
				PackageManager pm = null;
				// getPackageInfo throws when the package is not installed; the empty catch leaves
				// pinfo null, which routes to the download branch.
				try {
					pm = getPackageManager();
					pinfo = pm.getPackageInfo("com.duotin.fm", 0);
				} catch (Exception e) {
				}
				if (pinfo != null & pm != null) {
					// The package is installed: it is launched through its launch intent, and this
					// screen closes.
					Intent it = pm.getLaunchIntentForPackage(pinfo.packageName);
					startActivity(it);

					finish();

					MobclickAgent.onEvent(UpgradeActivity.this, "open_ting", AppDataModelManage.getInstance().getId() + " :: " + AppDataModelManage.getInstance().getTitle());
				} else {
					// The "hasDownTingNew" flag marks an earlier download. If the file is still
					// there, a dialog that cannot be cancelled forces a choice between installing
					// now and later, and the return skips the download below. If the file is gone,
					// the flag is reset and the code falls through to download.
					if (SharedPreferencesUtil.getInstance(UpgradeActivity.this).getBoolean("hasDownTingNew")) {
						if (UpgradeFileUtil.existFile("SingleTing2.0")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(UpgradeActivity.this);
							builder.setTitle("重要升级")
									.setMessage("本应用有重大更新，更多你想听的内容、更加好用的功能、全新的使用界面，马上尝鲜？")
									.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent it = new Intent(Intent.ACTION_VIEW);
											it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											String sdcardPath = AppConstants.UPDATE_DIR + "/SingleTing2.0.apk";
		
											// Opens the saved APK from UPDATE_DIR through a file
											// URI with the package-archive MIME type, which hands
											// it to the system installer.
											it.setDataAndType(Uri.parse("file://" + sdcardPath), "application/vnd.android.package-archive");
											startActivity(it);
		
											MobclickAgent.onEvent(UpgradeActivity.this, "install_ting", AppDataModelManage.getInstance().getId() + " :: " + AppDataModelManage.getInstance().getTitle());
		
											finish();
										}
									})
									.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
		
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											finish();
										}
									});
							builder.setCancelable(false);
							builder.create().show();
							return;
						} else {
							SharedPreferencesUtil.getInstance(UpgradeActivity.this).saveBoolean("hasDownTingNew", false);
						}
					}
					
					//点击跳转升级
					String url = "http://www.vendor.example/download?&tag=childapp-" + AppDataModelManage.getInstance().getId();
					//下载之前,配置好下载后台的参数
					if(!UpdateService.isDowning){//若不在下载，则下载2.0
						
						// When nothing is downloading, the service is started for this APK in
						// foreground mode.
						UpdateService.isDownloadBg = false;
						
						Intent intent =new Intent(UpgradeActivity.this,UpdateService.class);
						intent.putExtra("apk_name", "SingleTing2.0");
						intent.putExtra("download_url",url);
						startService(intent);
					}else{//若正在下载，判断是否为2.0
						//若不是2.0，跳转下载
						if(!"SingleTing2.0".equals(UpdateService.apk_name)){
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						}else{//若是2.0,则前台下载
							UpdateService.isDownloadBg = false;
						}
					}
					
					
					
				}
				
			}
		});
	}
	
	
}
