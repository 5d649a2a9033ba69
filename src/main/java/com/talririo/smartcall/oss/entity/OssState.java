/*
 * Keeps a process-wide record of the OSS session: the server address, region type and bound
 * account, plus a token with its expiry in seconds. A holder class creates the single instance
 * lazily. The instance fills its fields from OssHelper and the stored binding phone on first
 * access, and again after a logout clears them. Each getInstance call triggers that refill if
 * needed. A session listener registered in the constructor clears the state whenever the session
 * reports logged out.
 */
package com.talririo.smartcall.oss.entity;

import android.text.TextUtils;
import android.util.Log;

import com.talririo.smartcall.oss.OssHelper;
import com.talririo.smartcall.utils.AppConnector;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.PreferenceUtil;

public class OssState {
  private static final String TAG = "OssState";
  /**
   * True until reloadIfNeeded fills the fields. clearOssState sets it back, so the next
   * getInstance reloads.
   */
  private boolean isCleaned = true;
  public String  account;
  public String  server;
  public int     ossType;
  private String osstoken;
  private long   expireTime;
  public  String cid;

  private OssState() {
    AppConnector.getInstance().addSessionListener(this::onSessionStatusChanged);
    reloadIfNeeded();
  }

  @Override
  public String toString() {
    return "OssState{" + "account='" + account + '\'' + ", server='" + server + '\'' + ", ossType=" + ossType + ", osstoken='" + osstoken + '\'' + ", expireTime=" + expireTime + ", cid='" +
        cid + '\'' + ", isCleaned=" + isCleaned + '}';
  }

  public void clearOssState() {
    Log.e(TAG, "clearOssState: ");
    osstoken = "";
    expireTime = 0;
    ossType = -1;
    server = "";
    account = "";
    cid = "";
    // Set last, so that the next reloadIfNeeded refills server, ossType and account. Token and cid
    // stay empty until saveOssToken and setCid are called again.
    isCleaned = true;
  }

  private void onSessionStatusChanged(String token, boolean login, int error, String errorMsg) {
    if (!login) {
      clearOssState();
    }
  }


  public static OssState getInstance() {
    OssState.OssStateHolder.instandce.reloadIfNeeded();
    return OssState.OssStateHolder.instandce;
  }

  public void setCid(String cid) {
    this.cid = cid;
  }

  private void reloadIfNeeded() {
    if (isCleaned) {
      // Double-checked: the outer test skips the lock on the common path, and the inner test stops
      // two threads that both saw true from reloading twice.
      synchronized (OssState.class) {
        if (isCleaned) {
          ossType = OssHelper.getPrimaryRegionType();
          server = "http://" + OssHelper.getServerAddress() + ":8082";
          account = PreferenceUtil.getBindingPhone(ContextUtils.getContext());
          isCleaned = false;
        }
      }
    }
  }


  private boolean isOssTokenExpired() {
    // Treats the token as expired five minutes early. With now at 1000 s and expireTime 1200, 1000
    // + 300 > 1200, so getOssToken already returns empty.
    return (System.currentTimeMillis() / 1000 + 5 * 60 > expireTime);
  }

  /**
   * expireTime is an epoch time in seconds, since isOssTokenExpired compares it with the clock
   * divided by 1000.
   */
  public void saveOssToken(String osstoken, int expireTime) {
    this.osstoken = osstoken;
    this.expireTime = expireTime;
  }


  public String getOssToken() {
    if (TextUtils.isEmpty(this.osstoken) || isOssTokenExpired()) {
      // An empty string, not null, signals a missing or near-expiry token.
      return "";
    } else {
      return this.osstoken;
    }
  }

  public String getCid() {
    return cid;
  }

  private static class OssStateHolder {
    public static OssState instandce = new OssState();
  }


}
