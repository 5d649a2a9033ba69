/*
 * Lists phone numbers or email addresses, each followed by the matching contact's name in
 * parentheses when the device contacts hold one. getView asks getContactNameByPhoneNumber, which
 * queries the email or phone data table by exact match and returns the first row's display name or
 * null.
 */
package com.talririo.smartcall.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.utils.StringUtils;

import java.util.List;

public class ShareAdapter extends BaseAdapter {
    private Activity mContext;
    public List<String> mList;

    public ShareAdapter(Activity mContext, List<String> list_data) {
        this.mContext = mContext;
        this.mList = list_data;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and the layout root is used as the TextView itself,
        // so convertView is never reused.
        convertView = View.inflate(mContext, R.layout.near_share_list_item, null);
        TextView text1 = (TextView) convertView;
        try {
            // The lookup runs twice per row when a name exists; for entry "5550100" and contact
            // "Front Desk" the row reads "5550100(Front Desk)".
            String name =
                    StringUtils.isEmptyOrNull(getContactNameByPhoneNumber(mContext, mList.get(position))) ?
                            "" :
                            ("(" + getContactNameByPhoneNumber(mContext, mList.get(position)) + ")");
            text1.setText(mList.get(position) + name);
        } catch (Exception e) {
            text1.setText(mList.get(position));
        }
        return convertView;
    }

    /**
     * 通过电话号码或邮箱获取联系人姓名
     * <p>
     * 实现原理：
     * 在电话号码或邮箱数据中查找匹配项，返回 display_name。
     *
     * @param context     上下文
     * @param phoneNumber 电话号码或邮箱
     * @return 联系人姓名，未找到时返回 null
     */
    public static String getContactNameByPhoneNumber(Context context, String phoneNumber) {
        // 联系人名字
        String name = null;
        // 返回 display_name
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.NUMBER,};
        ContentResolver cr = context.getContentResolver();
        Cursor cursor;
        String[] selectionArgs = {String.valueOf(phoneNumber)};
        // The address form decides the table, and the match uses "=", so "555-0100" will not find
        // a contact stored as "5550100".
        if (StringUtils.isEmail(phoneNumber)) {
            cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
                    ContactsContract.CommonDataKinds.Email.DATA + " = ?", selectionArgs, null);

        } else {
            cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", selectionArgs, null);
        }
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() > 0) {
            // With several matches only the first row's name is used.
            cursor.moveToPosition(0);
            // 取得联系人名字
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            name = cursor.getString(nameFieldColumnIndex);
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return name;
        }
        // Reached when no row matched; the cursor is closed here too before returning null.
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return null;
    }
}
