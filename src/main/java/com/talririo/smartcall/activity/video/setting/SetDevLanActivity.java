/*
 * Shows and changes a device's language, stored as data point 573 for the cid passed in the
 * intent. onCreate builds the choice list from the language codes the device's os supports,
 * mapping each 1-based code to a name in the show_languages array, then queries the current value.
 * queryLanguge puts that value's name on screen and records its position in preIndex. Tapping the
 * row opens a wheel dialog at index; confirm reads the wheel, shows the name and writes the chosen
 * code back only when the position differs from preIndex.
 */
package com.talririo.smartcall.activity.video.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.DP;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.utils.DPManager;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.widget.wheel.OnWheelChangedListener;
import com.talririo.smartcall.widget.wheel.OnWheelClickedListener;
import com.talririo.smartcall.widget.wheel.WheelView;
import com.talririo.smartcall.widget.wheel.adapters.MyWheelViewAdapter;
import com.lordario.SLog;

import io.reactivex.functions.Consumer;

import java.io.IOException;

public class SetDevLanActivity extends BaseActivity implements View.OnClickListener {
    private String mCid;
    /**
     * Names the device offers, in the same order as itemList. Being static, it is shared by every
     * instance, and it stays null when the os yields no list, which makes pickupLanuage return
     * early.
     */
    static String[] sLanguage;
    private WheelView language;
    /**
     * index is the wheel position the dialog opens at and is updated on confirm; preIndex is the
     * position of the value read from the device, or -1 when the device has none.
     */
    private int index = 0;
    private int preIndex = 0;
    String[] languageArr;
    TextView mLanguageText;
    /**
     * Language codes matching sLanguage by position; a code c names languageArr[c - 1].
     */
    private int[] itemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ly_set_dev_lan);
        setTitle(R.string.greenpass_lanswitching);
        mCid = getIntent().getStringExtra("cid");
        // Only an empty cid stops setup here; the layout and title are already set by then.
        if ("".equals(mCid)) {
            return;
        }
        this.languageArr = getResources().getStringArray(R.array.show_languages);
        int os = DevicePropsManager.getInstance().getOsByCid(mCid);
        setBackBtnOnClickListener(SetDevLanActivity.this);
        mLanguageText = (TextView) findViewById(R.id.language_text);
        String version = DeviceParamUtil.getGreenLanguageType(os);
        if (!TextUtils.isEmpty(version)) {
            // The supported list is numeric codes joined by "、"; for example "1、3" gives itemList
            // {1, 3} and sLanguage {languageArr[0], languageArr[2]}.
            String[] str = version.split("、");
            sLanguage = new String[str.length];
            itemList = new int[str.length];
            for (int i = 0; i < str.length; i++) {
                sLanguage[i] = languageArr[Integer.valueOf(str[i]) - 1];
                itemList[i] = Integer.valueOf(str[i]);
            }
        }
        findViewById(R.id.set_dev_lan_ly).setOnClickListener(this);
        queryLanguge();
    }

    private void queryLanguge() {
        addDisposable(DPManager.get().getTargetObservable(DPManager.get().querySingleDP(mCid, 573L, now()))
                .subscribe(new Consumer<DP.MHeader>() {
                    @Override
                    public void accept(DP.MHeader mHeader) throws Exception {
                        DP.QueryDPRsp queryDPRsp = MsgPackUtils.unpack(mHeader.source, DP.QueryDPRsp.class);
                        Log.i("DHG测试", "comeinthere" + DP.hasDpById(queryDPRsp.map, 573));
                        // With no stored value the first name is shown and preIndex becomes -1, so
                        // any confirmed position counts as a change and is written.
                        if (!DP.hasDpById(queryDPRsp.map, 573)) {
                            preIndex = -1;
                            mLanguageText.setText(languageArr[0]);
                            return;
                        }
                        int res = -1;
                        DP.MapArray mapArray = queryDPRsp.map.get(573);
                        // Only the first value in the returned array is read; -1 stands for no
                        // value and ends the handler.
                        if (mapArray != null && mapArray.size() != 0)
                            res = MsgPackUtils.unpackInt(((DP.DPValue) mapArray.get(0)).value);
                        if (res == -1) return;
                        // Codes outside 1..languageArr.length leave the text, index and preIndex
                        // unchanged.
                        if (res > 0 && res <= languageArr.length) {
                            mLanguageText.setText(languageArr[res - 1]);
                        } else
                            return;
                        if (itemList != null) {
                            // Walks itemList for the stored code, adding one to index per
                            // non-matching item and wrapping it to 0 at the end; on a match
                            // preIndex takes index. From 0, with itemList {1, 3} and code 3, index
                            // becomes 1 and preIndex becomes 1.
                            for (int i : itemList) {
                                if (i == res) {
                                    preIndex = index;
                                    break;
                                }
                                index++;
                                if (index >= itemList.length)
                                    index = 0;
                            }
                        }
                    }
                }, throwable -> SLog.e(throwable.toString())));
    }

    private void setLanguageDP(int language) {
        try {
            // The code is msgpack-packed as the value for data point 573; a packing IOException is
            // only printed.
            DPManager.get().getTargetObservable(DPManager.get().setSingleDP(mCid, 573L, MsgPackUtils.pack(language)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ico_back:
                this.onBackPressed();
                break;
            case R.id.set_dev_lan_ly: {
                pickupLanuage(index);
                break;
            }
            case R.id.confirm: {
                // The wheel position becomes the new index, so the dialog reopens where it was
                // confirmed; writing is skipped when no codes were loaded or the position equals
                // preIndex.
                index = language.getCurrentItem();
                mLanguageText.setText(sLanguage[index]);
                if (itemList != null && index != preIndex) {
                    setLanguageDP(itemList[index]);
                }
                mLanguageDialog.dismiss();
                break;
            }
        }
    }

    public void onError(String msg) {
        ToastUtil.showFailToast(SetDevLanActivity.this, msg);
    }

    private Dialog mLanguageDialog;

    void pickupLanuage(int index) {
        // Without a supported-language list there is nothing to pick, so no dialog opens.
        if (sLanguage == null) return;
        if (mLanguageDialog == null) {
            mLanguageDialog = new Dialog(this, R.style.func_custom_dialog);
            // The view is built only on the first open; cancel just dismisses, while confirm is
            // routed to this activity's onClick, where the R.id.confirm case applies the choice.
            View view = View.inflate(this, R.layout.dialog_pickup_language, null);
            ((TextView) view.findViewById(R.id.cancle)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLanguageDialog.dismiss();
                }
            });
            ((TextView) view.findViewById(R.id.confirm)).setOnClickListener(this);

            language = (WheelView) view.findViewById(R.id.picker_lan);
            // 增加change事件
            language.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Keeps the adapter's highlighted item in step with the wheel's current item
                    // as it changes.
                    if (language.getViewAdapter() != null) {
                        ((MyWheelViewAdapter) language.getViewAdapter()).setCurrent(newValue);
                        ((MyWheelViewAdapter) language.getViewAdapter()).notifyDataSetChanged();
                    }
                }
            });
            language.setViewAdapter(new MyWheelViewAdapter(this, sLanguage));
            // 增加点击事件
            OnWheelClickedListener click = new OnWheelClickedListener() {
                public void onItemClicked(WheelView wheel, int itemIndex) {
                    // Tapping an item scrolls the wheel to it with animation.
                    wheel.setCurrentItem(itemIndex, true);
                }
            };
            language.addClickingListener(click);
            mLanguageDialog.setContentView(view);
            mLanguageDialog.setOwnerActivity(this);
            mLanguageDialog.setCanceledOnTouchOutside(true);
        }
        // Set on every open, so the wheel starts at the last confirmed or loaded position.
        language.setCurrentItem(index);
        try {
            mLanguageDialog.show();
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = mLanguageDialog.getWindow().getAttributes();
            // Width is set after show so the dialog spans the full display width; any failure here
            // is only logged.
            lp.width = display.getWidth(); // 设置宽度
            mLanguageDialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
            SLog.e(e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
