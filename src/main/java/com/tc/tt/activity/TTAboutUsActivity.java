package com.tc.tt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tc.TCApplication;
import com.tc.db.activity.DBWebviewActivity;
import com.tc.tt.TTActivity;

public class TTAboutUsActivity extends TTActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_activity_aboutus);

        TextView appName = (TextView) findViewById(R.id.tt_fragment_aboutus_app_name);
        appName.setText(TCApplication.appName);
        TextView appVersion = (TextView) findViewById(R.id.tt_fragment_aboutus_app_version);
        // The version name from TCApplication is prefixed with the label "版本" (version).
        appVersion.setText("版本 " + TCApplication.appVersionName);
        final View cpHtml = findViewById(R.id.tt_fragment_aboutus_copyright_html);
        cpHtml.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners send the same two extra keys and differ only in the title and URL
                // values.
                Intent intent = new Intent(getApplicationContext(), DBWebviewActivity.class);
                intent.putExtra("WEBVIEW_TITLE", "版权信息");
                intent.putExtra("WEBVIEW_URL", "http://www.app-maker.example/copyright.html");
                startActivity(intent);
            }
        });
        final View prHtml = findViewById(R.id.tt_fragment_aboutus_private_html);
        prHtml.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DBWebviewActivity.class);
                intent.putExtra("WEBVIEW_TITLE", "隐私信息");
                intent.putExtra("WEBVIEW_URL", "http://www.app-maker.example/privatepolicy.html");
                startActivity(intent);
            }
        });
	}

	@Override
	protected void onInitActionBar() {
		// The action bar gets only a back button on the left and the fixed title "关于我们" (about
		// us).
		setLeftJustBack();
		setTitle("关于我们");
	}
}
