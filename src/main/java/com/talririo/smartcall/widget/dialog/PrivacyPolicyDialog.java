/*
 * A non-cancelable dialog asking the user to accept the privacy policy and the terms of use. The
 * agree and disagree buttons only forward to an optional DialogClickListener set through
 * setListener; the dialog never dismisses itself, so the listener decides what happens next. The
 * two link texts each open WebViewActivity, with URLs from HtmlUrlGetter and OEMConf respectively.
 * onStart sizes the window to 80% of the screen width and dims the screen behind it.
 */
package com.talririo.smartcall.widget.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.websupport.WebViewActivity;
import com.talririo.smartcall.utils.HtmlUrlGetter;
import com.talririo.smartcall.utils.OEMConf;

public class PrivacyPolicyDialog extends DialogFragment {


    private Button DisAgree;
    private TextView tvUserPrivacy;
    private TextView tvPrivacyPolicy;
    private Button btnConfirm;
    /**
     * May be null: button taps are then ignored, so it should be set before the user can press
     * anything.
     */
    DialogClickListener listener;

    public PrivacyPolicyDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置Dialog为无标题的样式
        setStyle(STYLE_NO_TITLE, R.style.loading_Dialog);

    }

    /**
     * Neither callback closes the dialog; the implementer must dismiss it if needed.
     */
    public interface DialogClickListener {
        void onAgree();

        void disAgree();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.home_privacy_policy_dialog, null);
        // Back press and outside touches cannot close it, which leaves the two buttons as the only
        // way out.
        setCancelable(false);
        DisAgree = view.findViewById(R.id.btn_disgree);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        tvPrivacyPolicy = view.findViewById(R.id.tv_privacy_policy);
        // The title is wrapped in 《》 brackets to mark it as a document name.
        tvPrivacyPolicy.setText("《" + getString(R.string.Privacy_Policy) + "》");

        tvUserPrivacy = view.findViewById(R.id.tv_user_policy);
        tvUserPrivacy.setText("《" + getString(R.string.TERM_OF_USE) + "》");


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onAgree();
            }
        });
        DisAgree.setOnClickListener(v -> {
            if (listener != null)
                listener.disAgree();
        });
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPrivacyPolicyBySYS();
            }
        });
        tvUserPrivacy.setOnClickListener(v -> {
            openUserPolicy();
        });

        return view;
    }

    private void openUserPolicy() {
        // Passes the URL with a cache flag and a page title, and starts it from the fragment.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        String urlPrivacyPolicy = HtmlUrlGetter.getUserPrivacy();
        intent.putExtra("load_from_cache", true);
        intent.putExtra("web_url", urlPrivacyPolicy);
        intent.putExtra("page_title", getString(R.string.TERM_OF_USE));
        startActivity(intent);
        Log.e("AAAAA", "onClick: agreement:" + getString(R.string.TERM_OF_USE));
    }

    /**
     * 在应用内网页中查看隐私策略
     */
    private void openPrivacyPolicyBySYS() {
        // Unlike openUserPolicy, this sends no page_title extra and starts the activity through
        // getActivity().
        String browserUrl = OEMConf.showPrivacyUrl();
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("web_url", browserUrl);
        intent.putExtra("load_from_cache", true);
        getActivity().startActivity(intent);
    }

    /**
     * 改变dialog大小
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() returns null when the fragment is not shown as a dialog, and then no sizing
        // is done.
        if (dialog != null) {
            int width = getResources().getDisplayMetrics().widthPixels;
            Window window = dialog.getWindow();
            // For example, a 1080px-wide screen gives a window width of (int)(1080 × 0.80) =
            // 864px, with the height wrapping the content.
            window.setLayout((int) (width * 0.80), ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.4f;
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // The modified attributes only apply once they are written back here.
            window.setAttributes(lp);
        }
    }

    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }
}
