/*
 * Shows one of two bundled HTML pages in a WebView, picked by the int extra "flag": 1 loads
 * about.html and 2 loads guild.html.
 */
package com.quavaria.bluetoothcommunication.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.quavaria.bluetoothcommunication.R;

public class AboutVersionActivity extends Activity{    
    private WebView mWebView;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        setContentView(R.layout.wbview);
        Intent intent =getIntent();
        // A missing extra gives 0. For 0 or any other value besides 1 and 2, the layout shows but
        // no page loads and mWebView stays null.
        int flag=intent.getIntExtra("flag",0);
        Log.v("liujw","##############flag "+flag);
        if(flag==1)
        {
        mWebView = findViewById(R.id.wbView);  
          
        mWebView.loadUrl("file:///android_res/raw/about.html");
        }else if (flag==2)
        {
        	  mWebView = findViewById(R.id.wbView);  
              
              mWebView.loadUrl("file:///android_res/raw/guild.html");
		}
    }  
 
 
}
