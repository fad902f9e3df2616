/*
 * Screen that the splash opens once the agreement is accepted; its one behaviour is the register
 * button.
 */
package com.weltenex.sh.fx.mvp.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.weltenex.sh.fx.R;

/**
 * 应用首页, opened by the splash. Its button leads to the register screen.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.bt_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is explicit and carries no extras, and this activity does not finish,
                // so Back from the register screen returns here.
                startActivity(new Intent(MainActivity.this, RegisterActivity.class));
            }
        });
    }
}
