/*
 * Builds everything once in onCreate from the launching intent, and nothing reloads later; AppTest
 * reaches it through the privacy link in the splash's agreement text.
 */
package com.weltenex.sh.fx.mvp.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.weltenex.sh.fx.R;

/**
 * Shows a web page: the extra "pass_data" is its URL, "pass_name" the title.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        TextView tv_title_text = findViewById(R.id.tv_title_text);
        // A missing extra gives null, which TextView shows as empty text.
        tv_title_text.setText(getIntent().getStringExtra("pass_name"));
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's left icon is the only close action this screen adds; system Back
                // also finishes it.
                finish();
            }
        });

        WebView webView = findViewById(R.id.web_view);
        // No settings are changed, so JavaScript stays disabled as WebView's default.
        webView.loadUrl(getIntent().getStringExtra("pass_data"));
    }
}
