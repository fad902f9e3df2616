/*
 * Registration screen that checks three text fields locally and then posts an account request over
 * HTTP. onCreate binds the views, sets the title and wires two click handlers. The back icon
 * closes the screen. The submit button validates the input, then sends a username and password map
 * through HttpUtilsNew, and the callback reports the outcome by toast. A result code of "0" counts
 * as success and closes the screen, while any other code shows the server's message; the inner
 * TimeCount countdown drives the label and enabled state of the verification-code button.
 */
package com.weltenex.sh.fx.mvp.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltenex.sh.fx.R;
import com.weltenex.sh.fx.base.BaseCallback;
import com.weltenex.sh.fx.bean.ResultBean;
import com.weltenex.sh.fx.utils.HttpUtilsNew;
import com.weltenex.sh.fx.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class RegisterActivity extends Activity implements View.OnClickListener {

    TextView tv_title_text;
    ImageView iv_title_left;
    ConstraintLayout constraintLayout;
    EditText et_phone;
    EditText et_verification_code;
    Button bt_verification_code;
    Button bt_login;
    EditText et_pwd2;

    private String mCode;
    private TimeCount mTimeCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        tv_title_text = findViewById(R.id.tv_title_text);
        iv_title_left = findViewById(R.id.iv_title_left);
        constraintLayout = findViewById(R.id.constraintLayout);
        et_phone = findViewById(R.id.et_phone);
        et_verification_code = findViewById(R.id.et_verification_code);
        bt_verification_code = findViewById(R.id.bt_verification_code);
        bt_login = findViewById(R.id.bt_login);
        et_pwd2 = findViewById(R.id.et_pwd2);

        tv_title_text.setText("注册");

        iv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field named et_phone supplies the value sent as the username, and
                // et_verification_code supplies the password; et_pwd2 is read only to confirm that
                // password.
                String email = et_phone.getText().toString();
                String password = et_verification_code.getText().toString();
                String confirmPassword = et_pwd2.getText().toString();

                // ToastUtils is initialized with this activity on every click, before any of the
                // toasts below can be shown.
                ToastUtils.init(RegisterActivity.this);

                // Checks run in order and stop at the first failure, so one click shows one toast;
                // for example an empty email with an empty password shows only the email prompt.
                // The final equality test is exact and case-sensitive.
                if (TextUtils.isEmpty(email)) {
                    ToastUtils.showShortToast("请输入邮箱号");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.showShortToast("请输入密码");
                } else if (TextUtils.isEmpty(confirmPassword)) {
                    ToastUtils.showShortToast("请输入确认密码");
                } else if (!password.equals(confirmPassword)) {
                    ToastUtils.showShortToast("两次密码输入不一致");
                } else {
                    // Only username and password go into the request body; the confirmation value
                    // is not sent.
                    Map<String, String> map = new HashMap<>();
                    map.put("username", email);
                    map.put("password", password);
                    HttpUtilsNew.getInstance().post("https://api.example/client/user/register.do", map, new BaseCallback<ResultBean>() {
                        @Override
                        public void onRequestBefore() {

                        }

                        // A failed request and an error response both end in a toast only, so the
                        // screen stays open and the user can submit again.
                        @Override
                        public void onFailure(Request request, Exception e) {
                            ToastUtils.showShortToast("网络错误");
                        }

                        @Override
                        public void onSuccess(Response response, ResultBean result) {
                            // A code of "0" is treated as success, and finish() then returns to
                            // the previous screen; any other code shows the message carried in the
                            // result.
                            if (result.getCode().equals("0")) {
                                ToastUtils.showShortToast("注册成功");
                                finish();
                            } else {
                                ToastUtils.showShortToast(result.getMsg());
                            }

                        }

                        @Override
                        public void onError(Response response, int code, Exception e) {
                            ToastUtils.showShortToast("注册失败");
                        }
                    }, "");
                }

            }
        });
    }


    /**
     * The bt_login case performs no action here; the submit logic lives in the anonymous listener
     * set on that button in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                break;
        }
    }

    /**
     * Countdown that temporarily replaces the verification-code button's label; the constructor
     * takes the total duration and the tick interval, both in milliseconds.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the original label returns and the button is enabled again
            // for another request.
            bt_verification_code.setText("获取验证码");
            bt_verification_code.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59,500 ms remaining displays as "59s".
            bt_verification_code.setText(millisUntilFinished / 1000 + "s");
        }
    }

}
