/*
 * Splash screen that uses a stored "agreement" flag to decide whether to ask for privacy consent
 * before opening MainActivity. When the flag is true it forwards after a one-second delay;
 * otherwise it shows PrivacyPolicyDialog. Declining opens a second, non-cancelable dialog that
 * either reopens the policy dialog or finishes the activity. The mPrivacyPolicyDialog field keeps
 * policy dialogs from stacking and is cleared after each choice, so that the dialog can be built
 * again.
 */
package com.weltenex.sh.fx.mvp.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.weltenex.sh.fx.R;
import com.weltenex.sh.fx.mvp.view.dialog.CenterDialog;
import com.weltenex.sh.fx.mvp.view.dialog.PrivacyPolicyDialog;
import com.weltenex.sh.fx.utils.SpUtils;

public class WelcomeActivity extends Activity {

    private PrivacyPolicyDialog mPrivacyPolicyDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // SpUtils is initialized with this activity before the flag is read below.
        SpUtils.getInstance().init(WelcomeActivity.this);

        // 未同意隐私协议时先弹窗，否则直接进入应用
        if (!SpUtils.getInstance().getBoolean("agreement")) {
            showFirstDialog();
        } else {
            goToMain();
        }
    }

    /**
     *  弹出第一个Dialog
     */
    private void showFirstDialog() {
        // A new dialog is created only when none is held, so repeated calls while one is open do
        // nothing.
        if (mPrivacyPolicyDialog == null) {
            mPrivacyPolicyDialog = new PrivacyPolicyDialog(this);
            mPrivacyPolicyDialog.show();
            // The listener is attached after show() and still takes effect, because the dialog's
            // buttons read it at click time. PrivacyPolicyDialog has already stored the flag
            // before this callback runs, so the writes here repeat the same value.
            mPrivacyPolicyDialog.setOnCenterClickListener(new PrivacyPolicyDialog.OnCenterItemClickListener() {
                @Override
                public void OnCenterItemClick(PrivacyPolicyDialog dialog, View view) {
                    switch (view.getId()) {
                        case R.id.sa_disagree:
                            // 选择不同意时弹出第二个Dialog
                            showSecondDialog();
                            // 设置为false，下次进入应用时弹窗
                            SpUtils.getInstance().putBoolean("agreement", false);
                            // Clearing the reference lets showFirstDialog build a fresh dialog
                            // when the user comes back from the second dialog.
                            mPrivacyPolicyDialog = null;
                            break;

                        case R.id.sa_agree:
                            // 选择同意，进入应用首页
                            SpUtils.getInstance().putBoolean("agreement", true);
                            goToMain();
                            mPrivacyPolicyDialog = null;
                        // Falling through into default only reaches its break, so nothing else
                        // runs after goToMain().
                        default:
                            break;
                    }
                }
            });
        }
    }

    private void showSecondDialog() {
        int[] listenedItems = {R.id.dialog_tv_agree, R.id.dialog_tv_back};
        final CenterDialog dialog = new CenterDialog(this, R.layout.dialog_second, listenedItems, false);
        dialog.setOnCenterClickListener(new CenterDialog.OnCenterItemClickListener() {

            @Override
            public void OnCenterItemClick(CenterDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.dialog_tv_agree:
                        // 点击同意再次进入第一个弹框
                        showFirstDialog();
                        // 通过判断activity是否在运行的状态去关闭第二个Dialog，
                        if (!isFinishing()) {
                            dialog.dismiss();
                        }
                        break;
                    case R.id.dialog_tv_back:
                        // 选择退出应用
                        if (!isFinishing()) {
                            dialog.dismiss();
                        }
                        // Finishing here closes the welcome screen without ever starting
                        // MainActivity.
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

        // The dialog is shown only while the activity is not finishing. Touch-outside and back
        // cancellation are both disabled, so the dialog can be closed only through its two listed
        // items.
        if (!isFinishing()) {
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }

    }

    /**
     * 进入应用首页
     */
    private void goToMain() {
        // The Handler posts to the calling thread's looper, the main thread here. After 1000 ms it
        // starts MainActivity and finishes this screen, so the welcome screen is not left in the
        // back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
            }
        }, 1000);
    }
}
