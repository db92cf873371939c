/*
 * Shows one album's introduction. The album name and intro text come from the launching intent's
 * "name" and "intro" extras. The name goes, shortened, into the inherited title view, and the
 * intro goes into album_intro. getParentInfo must run before initUI because initUI reads the two
 * fields it fills. The home button is also made visible.
 */
package com.wellaza.apzone.singleting.activity.sound;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.BaseActivity;

public class AlbumIntroActivity extends BaseActivity {
	private String albumName;
	private String albumIntro;
	
     @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_album_intro_layout);
		initCommon();
		getParentInfo();
		initUI();
	}
     
     private void getParentInfo(){
    	 Intent intent=getIntent();
		 albumIntro = intent.getStringExtra("intro");
		 albumName = intent.getStringExtra("name");
     }
     
     private void initUI(){
    	 // Names over eight characters are cut to their first eight plus an ellipsis, so
    	 // "ABCDEFGHIJ" becomes "ABCDEFGH...". Names of eight or fewer are shown unchanged.
    	 if(albumName.length()>8){
    		 albumName = albumName.substring(0,8) +"...";
    	 }
    	topTextView.setText(albumName);
    	homeButton.setVisibility(View.VISIBLE);
    	
    	TextView introTextView = (TextView) findViewById(R.id.album_intro);
    	introTextView.setText(albumIntro);
     }
     
   

}
