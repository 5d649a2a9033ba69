/*
 * Keeps a process-wide list of previously used account and password pairs in an ObjectBox box and
 * offers them in a picker dialog on the login screen. bindEdittext must run first: it opens the
 * box, holds the two input fields weakly, and makes a tap on the given view show a dialog that
 * fills both fields. A login flow then calls onAccountSubmit to stage a record and apply to write
 * it. onAccountSubmit updates the stored record for the same account or creates a new one.
 * releaseView drops the view references and the cached dialog.
 */
package com.talririo.smartcall.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.talririo.smartcall.entity.AccountRecord;
import com.talririo.smartcall.entity.AccountRecord_;

import io.objectbox.Box;
import com.talririo.smartcall.base.MyApp;

import io.objectbox.BoxStore;
import io.objectbox.query.QueryBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountRecordManager {

    private WeakReference<EditText> accoutw;
    private WeakReference<EditText> passwordw;
    /**
     * Account names in the same order as the records the dialog was built from, so a tapped item
     * index maps straight back to its record.
     */
    private ArrayList<String> accountList = new ArrayList<>();
    private Box<AccountRecord> accoutRecordBox;
    /**
     * Record staged by onAccountSubmit and written by apply; null when nothing is pending.
     */
    private AccountRecord tempAccountInfo;
    private Dialog listDialog;

    /**
     * Lazy holder: the single instance is created when getInstance first touches this class.
     */
    private static class RecordManagerHolder {
        public static AccountRecordManager instance = new AccountRecordManager();
    }

    public static AccountRecordManager getInstance() {
        return RecordManagerHolder.instance;
    }

    public void bindEdittext(View right, EditText accoutw, EditText passwordw) {
        // When no store is available the box stays null, so submit and apply do nothing and no
        // dialog is ever shown.
        if (MyApp.boxStore() != null)
            accoutRecordBox = BoxStore.getDefault().boxFor(AccountRecord.class);
        this.accoutw = new WeakReference<>(accoutw);
        this.passwordw = new WeakReference<>(passwordw);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null result means there are no saved records, so the tap does nothing.
                if (getDialog(view.getContext()) != null)
                    getDialog(view.getContext()).show();
            }
        });

    }

    private Dialog getDialog(Context context) {
        // Built once and reused until releaseView; records saved after that are not listed until
        // the dialog is rebuilt.
        if (listDialog == null) {
            List<AccountRecord> records = accoutRecordBox != null ? accoutRecordBox.getAll() : new ArrayList<>();
            if (records == null || records.size() == 0) {
                return null;
            }
            accountList.clear();
            for (AccountRecord record : records) {
                accountList.add(record.account);
            }
            listDialog = new AlertDialog.Builder(context)
                    .setTitle("选择缓存账号")
                    .setItems(Arrays.copyOf(accountList.toArray(), accountList.size(), String[].class), new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (accoutw.get() != null)
                                        accoutw.get().setText(records.get(which).account);
                                    if (passwordw != null)
                                        passwordw.get().setText(records.get(which).password);
                                    dialog.dismiss();
                                }
                            })
                    .create();
        }
        return listDialog;
    }

    public void onAccountSubmit(String account, String password) {
        if (accoutRecordBox != null) {
            // Exact, case-sensitive match, so "Bob" and "bob" are kept as separate records.
            tempAccountInfo = accoutRecordBox.query().equal(AccountRecord_.account,
                    account, QueryBuilder.StringOrder.CASE_SENSITIVE).build().findFirst();
            if (tempAccountInfo != null)
                tempAccountInfo.password = password;
            else {
                tempAccountInfo = new AccountRecord();
                tempAccountInfo.account = account;
                tempAccountInfo.password = password;
            }
        }
    }


    public void apply() {
        if (tempAccountInfo != null) {
            if (accoutRecordBox != null) {
                accoutRecordBox.put(tempAccountInfo);
            }
            // Cleared even when the box is null, so a second apply without a new submit writes
            // nothing.
            tempAccountInfo = null;
        }
    }

    public void releaseView() {
        if (accoutw != null) {
            accoutw.clear();
            accoutw = null;
        }
        if (passwordw != null) {
            passwordw.clear();
            passwordw = null;
        }
        if (listDialog != null) {
            // Dismissed and dropped because it was built with the caller's context; the next tap
            // builds a fresh one.
            listDialog.dismiss();
            listDialog = null;
        }
    }
}
