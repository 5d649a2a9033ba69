/*
 * Holds at most one LoadingDialog for an activity. Each show dismisses any held dialog and adds a
 * fresh one through the activity's support fragment manager. dismissDialog drops the reference, so
 * isShow and setIsCancelable do nothing until the next show.
 */
package com.talririo.smartcall.utils;

import androidx.fragment.app.FragmentActivity;

import com.talririo.smartcall.widget.dialog.LoadingDialog;
import com.lordario.SLog;

/**
 * 带有Dialog对象的util工具类.
 */
public class ProgressDialogUtil {
    /**
     * 进度对话框.
     */
    private LoadingDialog mProgressDlg = null;
    /** Activity的对象.*/
    private FragmentActivity mContext = null;

    /**
     * The dialog made here is not shown, so isShow stays false until showDialog is called.
     */
    public ProgressDialogUtil(FragmentActivity context) {
        mProgressDlg = new LoadingDialog();
        this.mContext = context;
    }

    public boolean isShow() {
        if (mProgressDlg == null) {
            return false;
        }
        // Reports true only while the fragment is attached and not in the middle of being removed.
        if (mProgressDlg.isAdded() && !mProgressDlg.isRemoving()) {
            return true;
        }
        return false;
    }

    /**
     * 描述：销毁自定义对话框.
     */
    public void dismissDialog() {
        if (mProgressDlg == null) {
            return;
        }
        try {
            // dismissAllowingStateLoss still works after the activity has saved state. Any
            // exception is ignored so that the reference is always cleared.
            mProgressDlg.dismissAllowingStateLoss();
        } catch (Exception e) {

        }
        mProgressDlg = null;
    }

    public void showDialog(String title) {
        showDialog(title, true);
    }

    /**
     * 显示加载对话框.
     *
     * @param title 标题内容.
     */
    public void showDialog(String title, boolean cancel) {
        showDialog(title,cancel,"loading");

    }
    public void showDialog(String title, boolean cancel,String tag) {
        try {
            // The old dialog is dismissed before a new one is built, so repeated calls never stack
            // dialogs.
            LoadingDialog previvious = mProgressDlg;
            if (previvious != null) {
                try {
                    previvious.dismissAllowingStateLoss();
                } catch (Exception e) {

                }
                mProgressDlg = null;
            }
            mProgressDlg = new LoadingDialog();
            mProgressDlg.setText(title);
            mProgressDlg.setCancelable(cancel);
            // The tag defaults to "loading" through the shorter overloads. A caller-given tag lets
            // the fragment manager tell dialogs apart.
            if(!mProgressDlg.isAdded())
            mProgressDlg.show(mContext.getSupportFragmentManager(), tag);

        } catch (Exception e) {
            SLog.e(e.toString());
        }
    }

    /**
     * 显示加载对话框.
     *
     * @param resId 标题内容.
     */
    public void showDialog(int resId) {
        // Resolves the text from the activity, and the dialog stays cancelable by default.
        showDialog(mContext.getString(resId));
    }

    /**
     * setIsCancelable:描述:设置是否可以取消弹出框.
     */
    public void setIsCancelable(boolean isCanel) {
        if (mProgressDlg == null) {
            return;
        }

        mProgressDlg.setCancelable(isCanel);
    }
}
