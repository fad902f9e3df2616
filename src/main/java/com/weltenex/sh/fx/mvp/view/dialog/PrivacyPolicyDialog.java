/*
 * Consent dialog whose onCreate, run when show() is called, builds and shows a separate
 * non-cancelable AlertDialog from the dialog_privacy_policy layout. The message text carries two
 * clickable, colored titles, and each opens WebActivity with a page address and a title. The
 * disagree and agree buttons store the "agreement" flag in SpUtils and notify the registered
 * OnCenterItemClickListener with the clicked view. Both buttons then dismiss the AlertDialog and
 * this dialog; callers tell the buttons apart by view id.
 */
package com.weltenex.sh.fx.mvp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weltenex.sh.fx.R;
import com.weltenex.sh.fx.mvp.view.activity.WebActivity;
import com.weltenex.sh.fx.utils.SpUtils;

public class PrivacyPolicyDialog extends Dialog {

    /**
     * Context passed at construction and used for the AlertDialog builder, for layout inflation
     * and for starting WebActivity.
     */
    private Context mContext;
    /**
     * The AlertDialog that onCreate shows. Both buttons dismiss it.
     */
    private AlertDialog dialog;

    public PrivacyPolicyDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.dialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_privacy_policy, null);

        TextView textView = view.findViewById(R.id.sa_content);
        SpannableStringBuilder style = new SpannableStringBuilder();

        String contentstr = "亲爱的用户，欢迎使用本软件!!!\n为了保护您的隐私和个人信息，\n在您使用本软件前请认真阅读\n《隐私政策》和《用户协议》，\n在您同意并接受全部条款后\n方可使用本软件，\n谢谢您的合作!!!";
        // Both indexOf results must be non-negative: if either title is removed from contentstr,
        // its start becomes -1 and setSpan throws. Each title is six characters including its
        // brackets, so a span runs from privacyStart to privacyStart + 6.
        int privacyStart = contentstr.indexOf("《隐私政策》");
        int agreementStart = contentstr.indexOf("《用户协议》");

        //第一个点击内容
        style.append(contentstr);
        // Tapping the privacy title opens WebActivity with the page address under "pass_data" and
        // its display title under "pass_name"; the second span does the same for the user
        // agreement.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("pass_data", "https://docs.example/privacy_policy.html");
                intent.putExtra("pass_name", "隐私政策");
                mContext.startActivity(intent);
            }

            //代表是否显示下划线 true显示 false不显示
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        //第二个点击内容
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("pass_data", "https://docs.example/user_agreemen.html");
                intent.putExtra("pass_name", "用户协议");
                mContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps each span from expanding to cover text inserted at either
        // edge of its title.
        style.setSpan(clickableSpan, privacyStart, privacyStart + "《隐私政策》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(clickableSpan2, agreementStart, agreementStart + "《用户协议》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(style);

        // Each title gets its own ForegroundColorSpan instance, because setting one span object
        // twice on the same text keeps only its last range.
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#ff6222"));
        ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(Color.parseColor("#ff6222"));

        // 设置文案显示颜色
        style.setSpan(foregroundColorSpan2, privacyStart, privacyStart + "《隐私政策》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(foregroundColorSpan3, agreementStart, agreementStart + "《用户协议》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what delivers taps to the ClickableSpans, and the transparent
        // highlight avoids a colored block behind a pressed title. The final setText applies the
        // text carrying both the click and the color spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(style);

        builder.setView(view);
        // With cancelable set to false, back presses and outside touches do not close the
        // AlertDialog, so only the two buttons can end it.
        builder.setCancelable(false);
        // Builder.show() creates the AlertDialog, shows it and returns it; the reference is kept
        // so both button handlers can dismiss it.
        dialog = builder.show();

        final TextView sa_disagree = view.findViewById(R.id.sa_disagree);
        sa_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before the listener runs, so a listener that reads SpUtils
                // already sees the new value.
                SpUtils.getInstance().putBoolean("agreement", false);
                if (listener != null) {
                    listener.OnCenterItemClick(PrivacyPolicyDialog.this, sa_disagree);
                }
                // Both the AlertDialog and this Dialog are dismissed here.
                dialog.dismiss();
                PrivacyPolicyDialog.this.dismiss();

            }
        });

        final TextView sa_agree = view.findViewById(R.id.sa_agree);
        sa_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpUtils.getInstance().putBoolean("agreement", true);
                // The listener is read at click time, so one set after show() is still called;
                // when none is set, the button only dismisses both dialogs.
                if (listener != null) {
                    listener.OnCenterItemClick(PrivacyPolicyDialog.this, sa_agree);
                }
                dialog.dismiss();
                PrivacyPolicyDialog.this.dismiss();
            }
        });
    }

    private OnCenterItemClickListener listener;

    public void setOnCenterClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the two buttons. It receives this dialog and the clicked view, whose id is
     * R.id.sa_disagree or R.id.sa_agree.
     */
    public interface OnCenterItemClickListener {
        void OnCenterItemClick(PrivacyPolicyDialog dialog, View view);
    }
}
