/*
 * Shows a web page in a WebView chosen by the "flag" intent extra: 0 or no extra loads the help
 * page, and 1 and 2 load the two official microblog pages that AboutActivity links to. The title
 * shows the help string only for flag 0, and the loading bar is hidden when a page finishes.
 */
package com.wellaza.apzone.singleting.activity.setting;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.BaseActivity;

/**
 * 帮助 / 关注官方微博
 * @class HelpActivity
 *
 */
public class HelpActivity extends BaseActivity {
	
	/**
	 * Also used for flag values the switch does not list.
	 */
	private String url = "http://support.example/";
	private WebView mWebView;
	private ProgressBar loadBar;
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		flag = getIntent().getIntExtra("flag", 0);
		switch(flag) {
		case 0:
			url = "http://support.example/";
			break;
		case 1:
			url = "http://weibo.example/u/1000000001";
			break;
		case 2:
			url = "http://microblog.example/touch/index.jsp#guest_home/u=officialaccount";
			break;
		default:
			break;
		}
		initUI();
	}
	
	/**
	 * 初始化UI
	 * @return void
	 */
	private void initUI() {
		retButton = (ImageView) this.findViewById(R.id.back_img);
		topTextView = (TextView) this.findViewById(R.id.top_tv);
		nextButton = (ImageView) this.findViewById(R.id.next_img);
		nextButton.setVisibility(View.INVISIBLE);
		retButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Any non-zero flag gets the microblog title, including unlisted values such as 3, which
		// still load the help page.
		if(flag==0){
			topTextView.setText(getString(R.string.setting_help));
		}else{
			topTextView.setText("关注官方微博");
		}
		loadBar = (ProgressBar) findViewById(R.id.load_progressBar);
		setUpWebView();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        /**
         * 设置是否显示滚动条
         */
        mWebView = (WebView) findViewById(R.id.help);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Set before loadUrl so the first load already reports to this client and hides the bar.
        mWebView.setWebViewClient(new WeiboWebViewClient());
        mWebView.loadUrl(url);
	}
	
    private class WeiboWebViewClient extends WebViewClient {
        /*
         * 点击网页里面的链接继续在当前的WebView中跳转，而不是重新打开一个浏览器
         */
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view,String url) {
    		return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bar is never shown again in this class, so later link loads run without it.
            loadBar.setVisibility(View.INVISIBLE);
        }

    }
}
