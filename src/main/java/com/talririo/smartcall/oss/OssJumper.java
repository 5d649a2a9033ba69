/*
 * Opens storage-related web pages in WebViewActivity and logs in first when needed.
 * OssJumperBuilder collects the context, cid, title, a URL or page type, and build() keeps either
 * the http(s) URL or a page type. jump() either starts the activity at once or shows a progress
 * dialog, logs in and calls jump() again on success. The status page type first queries status for
 * the cid. The constructor casts the context to FragmentActivity, so the context must be one.
 */
package com.talririo.smartcall.oss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.websupport.WebViewActivity;
import com.talririo.smartcall.utils.HtmlUrlGetter;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.talririo.smartcall.utils.ToastUtil;

import java.lang.ref.WeakReference;

public class OssJumper {
    private String cid;
    private String title;
    private boolean ossLogin = false;
    private String url;
    private int pageType = -1;

    /**
     * Held weakly so a pending login callback does not keep the screen alive; both jump methods
     * return quietly once it is collected.
     */
    WeakReference<Context> contentRefer;
    ProgressDialogUtil progressDialogUtil;

    private OssJumper(Context context) {
        contentRefer = new WeakReference<>(context);
        progressDialogUtil = new ProgressDialogUtil((FragmentActivity) context);
        // Login state is sampled once here and set to true only by a successful loginOss.
        ossLogin = Oss.getInstance().isLogin();
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }


    public void setCid(String strDeviceCid) {
        this.cid = strDeviceCid;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A cid is required for every page type except the activity and device list pages. For
     * example, DEVICE_PRICE_PAGE (3) with an empty cid throws.
     */
    public String getJumpUrl(int pageType) {
        if (pageType != OssJumperBuilder.OSS_ACTIVITY_PAGE && pageType != OssJumperBuilder.DEVICE_LIST_PAGE && TextUtils.isEmpty(cid)) {
            throw new IllegalArgumentException("跳转具体的设备信息的页面，cid不能为空");
        }
        return HtmlUrlGetter.getOssPageUrlByType(pageType, cid);
    }

    /**
     * An empty URL opens nothing. The session string is passed only when non-empty.
     */
    private void jump(final String url, final String title) {
        Context context = contentRefer.get();
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("web_url", url);
        intent.putExtra("page_title", title);
        intent.putExtra("muti_page", true);
        String sessionStr = Oss.get().sessionStr;
        if (!TextUtils.isEmpty(sessionStr)) {
            intent.putExtra("session_str", sessionStr);
        }
        context.startActivity(intent);
    }

    /**
     * A stored URL takes precedence over the page type; only the status page type goes through
     * checkOssStatus.
     */
    public void jump() {
        Context context = contentRefer.get();
        if (context == null) {
            return;
        }
        if (ossLogin) {
            if (TextUtils.isEmpty(url)) {
                if (pageType == OssJumperBuilder.DEVICE_OSS_STATUS_PAGE) {
                    checkOssStatus();
                } else {
                    jump(getJumpUrl(pageType), title);
                }
            } else {
                jump(url, title);
            }
            return;
        }
        // The dialog is dismissed in the login callback.
        progressDialogUtil.showDialog("");
        loginOss(context);
    }

    /**
     * On success, jump() is called again and now takes the logged-in branch. On failure, a toast
     * is posted on the UI thread only when the context is an Activity.
     */
    private void loginOss(Context context) {
        Oss.getInstance().login(new Oss.LoginCallback<CloudToken>() {
            @Override
            public void onLogin(CloudToken cloudToken) {
                progressDialogUtil.dismissDialog();
                if (cloudToken != null) {
                    ossLogin = true;
                    jump();
                } else {
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showFailToast(context, context.getString(R.string.NO_NETWORK_DOOR));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The page opens whether or not the status query succeeded; the result is not read.
     */
    private void checkOssStatus() {
        progressDialogUtil.showDialog("");
        Oss.getInstance().getOssStatus(cid, new Oss.ResultCallback2<CloudStatus>() {
            @Override
            public void onResult(boolean success, CloudStatus resultData, String desc) {
                progressDialogUtil.dismissDialog();
                jump(getJumpUrl(pageType), title);
            }
        });
    }


    public static class OssJumperBuilder {
        public static final int DEVICE_LIST_PAGE = 1;
        public static final int DEVICE_PRICE_PAGE = 3;
        public static final int DEVICE_OSS_STATUS_PAGE = 4;
        public static final int OSS_ACTIVITY_PAGE = 5;

        private Context context;
        //设备cid或sn
        private String sn;
        OssJumper ossJumper;
        private String title;
        private String url;
        private int pageType = -1;
        /**
         * Page type used when the URL is not http or https and no page type was set.
         */
        private int whenUrlErrorDefaultPageType = -1;

        public OssJumperBuilder(Context context) {
            this.context = context;
        }

        public OssJumperBuilder setCid(String sn) {
            this.sn = sn;
            return this;
        }

        public OssJumperBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public OssJumperBuilder setPageType(int pageType) {
            this.pageType = pageType;
            return this;
        }

        public OssJumperBuilder setUrl(String url, int whenUrlErrorDefaultPageType) {
            this.url = url;
            this.whenUrlErrorDefaultPageType = whenUrlErrorDefaultPageType;
            return this;
        }

        private boolean isIlliageUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            return url.startsWith("http://") || url.startsWith("https://");
        }

        public OssJumper build() {
            ossJumper = new OssJumper(context);

            if (!isIlliageUrl(url)) {//url非法，跳转到指定类型的页面
                if (pageType == -1 && whenUrlErrorDefaultPageType == -1) {
                    throw new IllegalArgumentException("跳转页面的类型不能为空");
                } else {
                    ossJumper.setPageType((pageType == -1 ? whenUrlErrorDefaultPageType : pageType));
                }
            } else {
                ossJumper.setUrl(url);
            }

            ossJumper.setCid(sn);
            ossJumper.setTitle(title);
            return ossJumper;
        }

    }
}
