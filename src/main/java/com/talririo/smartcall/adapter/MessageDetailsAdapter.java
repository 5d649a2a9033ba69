/*
 * Renders one device's message history as a multi-type list of DPHeader rows. Each row picks a
 * layout by item type, then fills its text, icon, time and preview image from the msgpack payload
 * chosen by msgId. setData must run before any bind, because it supplies the Activity used for
 * every string lookup and every screen launch. convert binds nothing until a LoadmoreCallback is
 * set. Binding points shared view fields at the current row in initView, and the per-message
 * helpers then write through those fields. The adapter also keeps a delete mode with per-row check
 * state, and ad rows that can be added until the first removal.
 */
package com.talririo.smartcall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talririo.ad.AdInfo;
import com.talririo.jiafeigou.R;
import com.talririo.publicApi.Constants;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.activity.main.WebPlayerActivity;
import com.talririo.smartcall.activity.message.MessagePicturesActivity;
import com.talririo.smartcall.activity.message.MessageProvider;
import com.talririo.smartcall.activity.message.PanoramicActivity;
import com.talririo.smartcall.activity.video.HistoryVideoActivity;
import com.talririo.smartcall.activity.video.setting.DeviceSettingActivity;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.entity.JFGDevices;
import com.talririo.smartcall.entity.msg.MessageMapper.DPAlarm;
import com.talririo.smartcall.entity.msg.MessageMapper.DPCameraAIWarmMsg;
import com.talririo.smartcall.entity.msg.MessageMapper.DPHeader;
import com.talririo.smartcall.entity.msg.MessageMapper.DPIDBellCallMsg;
import com.talririo.smartcall.entity.msg.MessageMapper.DPPair;
import com.talririo.smartcall.entity.msg.MessageMapper.DPSdcardSummary;
import com.talririo.smartcall.entity.msg.MessageMapper.DevAccountShare;
import com.talririo.smartcall.entity.msg.MessageMapper.HumanDetectAlarm;
import com.talririo.smartcall.entity.msg.MessageMapper.NewSdcardMsg;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgData;
import com.talririo.smartcall.listener.LoadmoreCallback;
import com.talririo.smartcall.oss.OssHelper;
import com.talririo.smartcall.utils.DecimalUtil;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.widget.SmartPlayer;
import com.talririo.smartcall.widget.view.AdLayout;
import com.lordario.SLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.msgpack.type.Value;

/**
 * Rows are DPHeader items whose getItemType value picks one of the four layouts registered in the
 * constructor.
 */
public class MessageDetailsAdapter extends BaseMultiItemQuickAdapter<DPHeader, BaseViewHolder> {

    /**
     * Derived from cid in the constructor; it drives the panoramic and face-recognition checks and
     * is passed to SmartPlayer.
     */
    int os;
    /**
     * Device id used in every image path, device lookup and launched screen.
     */
    String cid = "";
    /**
     * Upper limit on images per alarm; each alarm uses the smaller of this and the payload's
     * fileIndex.
     */
    int picnumber = 1;
    Context mContext;
    Activity activity;
    /**
     * Reset to -1 whenever setData reloads from version 0.
     */
    private int fistMsgposition = -1;
    LoadmoreCallback callback;
    /**
     * Rebuilt as a new list on each panoramic bind, so a click listener captured for an earlier
     * row keeps that row's URLs.
     */
    private List<String> urlList = new ArrayList<>();
    /**
     * The view fields below do not belong to any one row: initView reassigns them on every bind,
     * and they are valid only during the current convert call.
     */
    TextView monthTv;
    TextView tvMsgItem;
    TextView itemMsgdetailTime;
    RelativeLayout picLayout;
    TextView tempDegree;
    ImageButton look;
    SmartPlayer smartPlayer;
    ImageView itemMsgdetailPic;
    CheckBox select;
    View timeLine;
    View devideView;
    /**
     * Set from os in the constructor; setData uses it to choose between the AI and JFG device
     * types.
     */
    boolean hasFaceDetect = false;
    private boolean isDeleteMode = false;
    /**
     * Shows only the time of day, because the month is carried by the month header row.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm");
    /**
     * Stored by setData and forwarded to SmartPlayer and to both picture screens.
     */
    private boolean isCloudOpened;

    public MessageDetailsAdapter(List<DPHeader> data, String cid, int picnumber) {
        super(data);
        this.cid = cid;
        // os must be resolved before the next line, which derives hasFaceDetect from it.
        os = DevicePropsManager.getInstance().getOsByCid(cid);
        hasFaceDetect = DeviceParamUtil.hasFaceRecognitionSwitch(os);
        this.picnumber = picnumber;
        // item types: 1 alarm, 2 text, 3 sd card, 4 ad
        addItemType(1, R.layout.message_alarm_item_layout);
        addItemType(2, R.layout.message_text_item_layout);
        addItemType(3, R.layout.message_text_item_sd_layout);
        addItemType(4, R.layout.message_ad_layout);


        // Takes the close-button flag from the first ad whose page is "msg_flow" and stops there;
        // with no match the flag keeps its false initializer, which runs before this constructor
        // body.
        for (AdInfo adInfo : MyApp.ads) {
            if (adInfo.getPage().equals("msg_flow")) {
                isShowCloseButton = adInfo.getClose_button();
                break;
            }
        }
    }

    /**
     * Has to be called before rows can render, since convert returns early while the callback is
     * null.
     */
    public void setLoadmoreCallback(LoadmoreCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void convert(BaseViewHolder helper, DPHeader item) {
        // Without a callback no row is bound at all, so the text and images of a recycled view are
        // left as they are.
        if (callback == null) return;
        // Binding the last position asks for the next page. A full rebind that reaches the last
        // row asks again.
        if (helper.getAdapterPosition() == getItemCount() - 1) {
            callback.loadmore();
        }
        mContext = helper.itemView.getContext();
        // Dispatches first by item type and then by msgId. A msgId with no case keeps only what
        // initView set.
        switch (item.getItemType()) {
            case 4:
                initAdView(helper, item);
                break;
            case 1:
                initView(helper, item, 1);
                // 505, 544, 565 and 566 first get the generic warning text, and alarmDetect may
                // replace it for 544, 565 and 566. 545 takes all its text from alarmDetect, and
                // 556 keeps its Crying text.
                switch (item.msgId) {
                    case 401:
                        // A bell payload that cannot be unpacked is only logged; the row keeps
                        // what initView drew.
                        try {
                            bellMsg(helper, item);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 505:
                    case 544:
                    case 565:
                    case 566:
                        tvMsgItem.setText(activity.getString(R.string.MSG_WARNING));
                        alarmDetect(helper, item);
                        break;
                    case 545:
                        alarmDetect(helper, item);
                        break;
                    case 556:
                        tvMsgItem.setText(activity.getString(R.string.Crying));
                        alarmDetect(helper, item);
                        break;
                    case 558:
                    case 563:
                    case 564:
                        humanDetect(helper, item);
                        break;
                    case 526:
                        aiFaceDetect(helper, item);
                        break;
                }
                break;
            case 2:
                initView(helper, item, 2);
                // Unpack failures for text rows are logged and swallowed, so one bad payload
                // cannot stop the list from binding.
                try {
                    switch (item.msgId) {
                        case 219:
                            tvMsgItem.setText(activity.getString(R.string.MSG_BIND));
                            break;
                        case 527:
                            // The 527 payload is a bare msgpack string, used as the format
                            // argument of the success text.
                            String s = MsgPackUtils.unpack(item.bytes, String.class);
                            tvMsgItem.setText(activity.getString(R.string.SUCCESS_REGFACE, s));
                            break;
                        case 603:
                            DevAccountShare devAccountShare = MsgPackUtils.unpack(item.bytes, DevAccountShare.class);
                            // isShare chooses between the share and unshare texts, and account
                            // fills the placeholder in either one.
                            tvMsgItem.setText(activity.getString(devAccountShare.isShare ? R.string.MSG_SHARE : R.string.MSG_UNSHARE, devAccountShare.account));
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // Type 3 binds only the look button among the extra views, and sdCardMsg needs it.
                initView(helper, item, 3);
                sdCardMsg(helper, item);
                break;
        }
    }

    /**
     * A View can have only one parent, so the shared ad view is first detached from its previous
     * AdLayout; adding it while it is still attached would throw IllegalStateException.
     */
    private void initAdView(BaseViewHolder helper, DPHeader item) {
        AdLayout adLayout = helper.getView(R.id.ad_layout);
        if (item.adView.getParent() != null) {
            ((AdLayout) item.adView.getParent()).removeView(item.adView);
        }
        SLog.w("添加广告View 到列表: " + item.adView);
        adLayout.addView(item.adView);
        // Closing any ad runs removeAd, which drops every ad row, not just this one.
        adLayout.setOnCloseListener(closeAdListener);
    }

    /**
     * Filled by the constructor from the msg_flow ad entry.
     */
    private boolean isShowCloseButton = false;
    /**
     * The argument is null because removeAd removes by the adView field, not by identity.
     */
    private View.OnClickListener closeAdListener = (v) -> {
        SLog.e("关闭广告！");
        removeAd(null);
    };

    /**
     * Appends the ad row at the end and rebinds everything; it does nothing once removeAd has run.
     */
    public void addAd(DPHeader alarmItem) {
        if (unAddAd) return;
        mData.add(alarmItem);
        notifyDataSetChanged();
    }

    /**
     * One-way latch: set by removeAd and never cleared, so no ad can come back while this adapter
     * exists.
     */
    private boolean unAddAd = false;

    /**
     * Ignores its argument and removes every row that has a non-null adView. Iterator.remove is
     * used because removing from mData inside a for-each loop would throw
     * ConcurrentModificationException.
     */
    public void removeAd(DPHeader nativeAd) {
        Iterator<DPHeader> delIt = mData.iterator();
        while (delIt.hasNext()) {
            DPHeader next = delIt.next();
            if (next.adView != null) {
                delIt.remove();
            }
        }
        notifyDataSetChanged();
        unAddAd = true;
    }

    /**
     * Type 1 rows also bind the look button, the player, the picture layout and the temperature
     * view, and type 3 rows bind only the look button. The helpers that follow write through these
     * fields, so this method must run first.
     */
    private void initView(BaseViewHolder helper, DPHeader p2, int messageNormal) {
        switch (messageNormal) {
            case 1:
                look = helper.getView(R.id.look);
                smartPlayer = helper.getView(R.id.smart_player);
                picLayout = helper.getView(R.id.piclayout);
                tempDegree = helper.getView(R.id.temp_degree);
                break;
            case 3:
                look = helper.getView(R.id.look);
                break;
        }
        tvMsgItem = helper.getView(R.id.tv_msg_item);
        monthTv = helper.getView(R.id.month_tv);
        itemMsgdetailTime = helper.getView(R.id.item_msgdetail_time);
        itemMsgdetailPic = helper.getView(R.id.item_msgdetail_pic);
        select = helper.getView(R.id.select);
        timeLine = helper.getView(R.id.time_line);
        devideView = helper.getView(R.id.device_view);
        // Icon comes from getIconByid, and some helpers replace it later, for example bellMsg for
        // answered or missed calls.
        itemMsgdetailPic.setImageResource(getIconByid(p2.msgId));
        int position = helper.getAdapterPosition();
        // In delete mode the checkbox takes the icon's place; INVISIBLE rather than GONE keeps the
        // space reserved, so the text does not shift between modes.
        itemMsgdetailPic.setVisibility(isDeleteMode ? View.INVISIBLE : View.VISIBLE);
        select.setVisibility(isDeleteMode ? View.VISIBLE : View.INVISIBLE);
        if (isDeleteMode) {
            // A recycled checkbox still carries the previous row's listener. Clearing it before
            // setChecked stops the restored state from flipping the wrong item.
            select.setOnCheckedChangeListener(null);
            select.setChecked(p2.isChecked);
            // Writes the new state back to the item and then recounts the selection, so the
            // listeners see every change.
            select.setOnCheckedChangeListener((buttonView, isChecked) -> {
                p2.isChecked = isChecked;
                checkSelect(isChecked);
            });
        }
        // Header appears on row 0 and wherever the month differs from the row above. For months A,
        // A, B the header shows on rows 0 and 2.
        if (position == 0 || !TextUtils.equals(p2.getMonthStr(activity), mData.get(position - 1).getMonthStr(activity))) {
            monthTv.setVisibility(View.VISIBLE);
            monthTv.setText(p2.getMonthStr(activity));
        } else {
            monthTv.setVisibility(View.GONE);
        }

        // The time line joins a row to the next when both share a month; otherwise a divider is
        // shown, except on the last row. With months A, A, B, row 0 gets the line, row 1 gets the
        // divider, and row 2 gets neither change.
        if (position != getItemCount() - 1 && TextUtils.equals(p2.getMonthStr(activity), mData.get(position + 1).getMonthStr(activity))) {
            timeLine.setVisibility(View.VISIBLE);
            devideView.setVisibility(View.GONE);
        } else {
            timeLine.setVisibility(View.INVISIBLE);
            if (position != getItemCount() - 1) {
                devideView.setVisibility(View.VISIBLE);
            }
        }
        // version is read by Date as milliseconds and shown as HH:mm.
        itemMsgdetailTime.setText(mSimpleDateFormat.format(new Date(p2.version)));
        itemMsgdetailPic.setImageResource(getIconByid(p2.msgId));
    }

    /**
     * Both SD-card payload formats are reduced to one DPSdcardSummary, so a single branch decides
     * the text for either.
     */
    private void sdCardMsg(BaseViewHolder helper, DPHeader p2) {

        try {
            DPSdcardSummary data = null;
            // For 204 only the error code and the card flag are copied into a new summary; every
            // other id is unpacked as a summary directly.
            if (p2.msgId == 204) {
                NewSdcardMsg newSdcardMsg = MsgPackUtils.unpack(p2.bytes, NewSdcardMsg.class);
                data = new DPSdcardSummary();
                data.errCode = newSdcardMsg.sd_error;
                data.hasSdcard = newSdcardMsg.hasSdcard;
            } else {
                data = MsgPackUtils.unpack(p2.bytes, DPSdcardSummary.class);
            }
            // Three outcomes. A card with a nonzero error shows MSG_SD_ON_1 and a look button that
            // opens device settings. A card without an error shows MSG_SD_ON, and no card shows
            // MSG_SD_OFF; in both of those the button is hidden.
            if (data.hasSdcard == true) {
                if (data.errCode != 0) {
                    tvMsgItem.setText(activity.getResources().getString(R.string.MSG_SD_ON_1));
                    look.setImageResource(R.drawable.message_init_sdcard);
                    look.setVisibility(View.VISIBLE);
                    look.setOnClickListener(v -> {
                        // The device is looked up at click time; if it is no longer known, the
                        // click does nothing.
                        MsgCidData info = JFGDevices.getInstance().getDeviceInfoByCid(cid);
                        if (info == null) return;
                        activity.startActivity(new Intent(activity, DeviceSettingActivity.class).putExtra("CIDINFO", info.cid));
                    });
                } else {
                    tvMsgItem.setText(activity.getResources().getString(R.string.MSG_SD_ON));
                    look.setVisibility(View.GONE);
                }
            } else {
                tvMsgItem.setText(activity.getResources().getString(R.string.MSG_SD_OFF));
                look.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs the image path with the payload's regionType, wires the look button and the player,
     * then sets text and icon from isOk. Only 0 and 1 change the text and icon; other values keep
     * initView's icon.
     */
    private void bellMsg(BaseViewHolder helper, DPHeader p2) throws IOException {
        int position = helper.getAdapterPosition();
        DPIDBellCallMsg data = MsgPackUtils.unpack(p2.bytes, DPIDBellCallMsg.class);
        // A payload that unpacks to null leaves the row as initView drew it.
        if (data == null) return;
        // data is already non-null here, so ossType is always the payload's regionType, which is
        // passed with the path to OssHelper.applySinger.
        int ossType = data == null ? -1 : data.regionType;
        // Bell images use the short path form, for example cid "c1" and time 500 give
        // "c1/500.jpg".
        String imagePath = getImagePathForT02(cid, String.valueOf(data.time));
        GlideUrl glideUrl = OssHelper.applySinger(ossType, imagePath);
        // The look button depends on the device's SD card and cloud state, not on the call result.
        setLookListener(p2); //设置查看按钮
        initSmartPlayer(picLayout, smartPlayer, glideUrl, position, p2, null);
        SLog.i("401 glideurl is:" + glideUrl.toStringUrl());
        switch (data.isOk) {
            case 0:
                // 未接通
                tvMsgItem.setText(activity.getString(R.string.DOOR_UNCALL));
                itemMsgdetailPic.setImageResource(R.drawable.message_icon_notanswer);
                break;
            case 1:
                // 已接通
                tvMsgItem.setText(activity.getString(R.string.DOOR_CALL));
                itemMsgdetailPic.setImageResource(R.drawable.message_icon_answer);
                break;
            default:
                break;
        }
    }

    /**
     * Unpacks the payload as a generic msgpack Value, fills the warm message from it, then builds
     * the text from the detected persons.
     */
    private void aiFaceDetect(BaseViewHolder helper, DPHeader p2) {
        Value value = MsgPackUtils.unpackValue(p2.bytes);
        DPCameraAIWarmMsg aiWarmMsg = new DPCameraAIWarmMsg();
        // Starts from the AI alarm text with an empty argument, so person names can be appended
        // after it.
        StringBuilder stringBuilder = new StringBuilder(activity.getString(R.string.DETECTED_AI_alarm, ""));
        aiWarmMsg.unpack(value);
        int position = helper.getAdapterPosition();
        setLookListener(p2); //设置查看按钮
        GlideUrl glideUrl = OssHelper.applySinger(aiWarmMsg.regionType, getImagePath(cid, String.valueOf(aiWarmMsg.time)));
        // With no persons the prefix is replaced by the generic warning text.
        if (aiWarmMsg.persons.size() == 0) {
            stringBuilder.delete(0, stringBuilder.length());
            stringBuilder.append(activity.getString(R.string.MSG_WARNING));
        } else {
            float temperature = aiWarmMsg.persons.get(0).Temperature;
            // A temperature of exactly 0 means there is no reading, so the text is cleared and a
            // recycled row does not show an older value.
            if (temperature != 0) {
                // The unit preference decides the format: true gives decimalformatFahrenheit with
                // ℉, false gives decimalformat with ℃.
                if (PreferenceUtil.getTempeartureUnit()) {
                    tempDegree.setText("(" + activity.getResources().getString(R.string.temperature) + ":" + DecimalUtil.decimalformatFahrenheit(temperature) + "℉)");
                } else {
                    tempDegree.setText("(" + activity.getResources().getString(R.string.temperature) + ":" + DecimalUtil.decimalformat(temperature) + "℃)");
                }
                // The threshold is checked on the raw reading, inclusive of 37.3: a reading of
                // 37.3 is red and 37.2 is green, whichever unit is shown.
                if (temperature > 37.3F || temperature == 37.3F) {
                    tempDegree.setTextColor(activity.getResources().getColor(R.color.red));
                } else {
                    tempDegree.setTextColor(activity.getResources().getColor(R.color.light_green));
                }
            } else tempDegree.setText("");
            // Only the first person supplies the temperature, but every person supplies a name.
            String name = aiWarmMsg.persons.get(0).name;
            stringBuilder.append(TextUtils.isEmpty(name) ? activity.getString(R.string.MESSAGES_STRANGER) : name);
            // Starts at 1 because the first name is already appended. Names "" and "n2" give the
            // prefix followed by "<stranger>,n2".
            for (int i = 1; i < aiWarmMsg.persons.size(); i++) {
                stringBuilder.append(",");
                String targetName = aiWarmMsg.persons.get(i).name;
                if (TextUtils.isEmpty(targetName)) {
                    targetName = activity.getString(R.string.MESSAGES_STRANGER);
                }
                stringBuilder.append(targetName);
            }
        }
        tvMsgItem.setText(stringBuilder.toString());
        initSmartPlayer(picLayout, smartPlayer, glideUrl, position, p2, null);
        SLog.i(" 526 glideurl is:" + glideUrl);
    }

    /**
     * Builds the preview URL for every device and, for panoramic devices, a list of up to three
     * URLs for the full-screen viewer.
     */
    private void alarmDetect(BaseViewHolder helper, DPHeader p2) {
        try {
            GlideUrl glideUrl;
            DPAlarm dpAlarm = MsgPackUtils.unpack(p2.bytes, DPAlarm.class);
            if (dpAlarm == null) return;
            int position = helper.getAdapterPosition();
            setLookListener(p2); //设置查看按钮
            int type = dpAlarm.dir_type;
            // For example picnumber 3 and fileIndex 2 give 2 images; picnumber 1 always gives the
            // single-image branch.
            int numPic = Math.min(picnumber, dpAlarm.fileIndex);
            // Only panoramic devices rebuild urlList; otherwise the list passed on is whatever the
            // field holds, and initSmartPlayer only reads it for panoramic devices.
            if (DeviceParamUtil.isPanoram(os)) {
                urlList = new ArrayList<>();
                // With two or more images the first is always cid/time_1.jpg. With fewer, one URL
                // is chosen the same way as the preview.
                if (numPic >= 2) {
                    glideUrl = OssHelper.applySinger(dpAlarm.ossType, getImagePathForT02(cid, dpAlarm.time + "_1"));
                    urlList.add(glideUrl.toStringUrl());
                    SLog.i("number=1 glideurl is:" + glideUrl);
                    // dir_type 0 uses the numbered short path time_2; any other value points at
                    // the AI path, which is the same file for the second and third entries.
                    glideUrl = type == 0 ? OssHelper.applySinger(dpAlarm.ossType, getImagePathForT02(cid, dpAlarm.time + "_2")) : OssHelper.applySinger(dpAlarm.ossType, getImagePath(cid, String.valueOf(dpAlarm.time)));
                    SLog.i("number >2 glideurl is:" + glideUrl);
                    urlList.add(glideUrl.toStringUrl());
                    if (numPic >= 3 && dpAlarm != null) {
                        glideUrl = type == 0 ? OssHelper.applySinger(dpAlarm.ossType, getImagePathForT02(cid, dpAlarm.time + "_3")) : OssHelper.applySinger(dpAlarm.ossType, getImagePath(cid, String.valueOf(dpAlarm.time)));
                        SLog.i("number >3 glideurl is:" + glideUrl);
                        urlList.add(glideUrl.toStringUrl());
                    }
                } else {
                    // dir_type 1 selects the AI path "7day/<phone>/AI/<cid>/<time>.jpg"; any other
                    // value selects "<cid>/<time>_1.jpg".
                    glideUrl = dpAlarm.dir_type == 1 ?
                            OssHelper.applySinger(dpAlarm.ossType, getImagePath(cid, String.valueOf(dpAlarm.time)))
                            : OssHelper.applySinger(dpAlarm.ossType, getImagePathForT02(cid, dpAlarm.time + "_1"));
                    urlList.add(glideUrl.toStringUrl());
                }
            }
            // The preview URL is chosen the same way whether or not the device is panoramic.
            glideUrl = dpAlarm.dir_type == 1 ?
                    OssHelper.applySinger(dpAlarm.ossType, getImagePath(cid, String.valueOf(dpAlarm.time)))
                    : OssHelper.applySinger(dpAlarm.ossType, getImagePathForT02(cid, dpAlarm.time + "_1"));
            // Passes the list built above; the viewer only reads it when the device is panoramic.
            initSmartPlayer(picLayout, smartPlayer, glideUrl, position, p2, urlList);
            // Only these four ids replace the text; 505 and 556 keep the text convert set before
            // this call.
            if (p2.msgId == 544) {
                tvMsgItem.setText(activity.getString(R.string.MESSAGE_HUMAN_DETECTION));
            } else if (p2.msgId == 545) {
                formatCarAiMsg(dpAlarm.objects);
            } else if (p2.msgId == 565) {
                formatAnimalAiMsg(dpAlarm.objects);
            } else if (p2.msgId == 566) {
                tvMsgItem.setText(activity.getString(R.string.larger_sound));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same image and URL scheme as alarmDetect. The text comes from the object counts for 564 and
     * 563, and from the attribute maps for every other id routed here.
     */
    private void humanDetect(BaseViewHolder helper, DPHeader p2) {
        try {
            GlideUrl glideUrl;
            HumanDetectAlarm humanDetectMsg = MsgPackUtils.unpack(p2.bytes, HumanDetectAlarm.class);
            if (humanDetectMsg == null) return;
            int position = helper.getAdapterPosition();
            setLookListener(p2); //设置查看按钮
            int type = humanDetectMsg.dir_type;
            // Same example as for alarms: picnumber 3 and fileIndex 2 give two URLs.
            int numPic = Math.min(picnumber, humanDetectMsg.fileIndex);
            if (DeviceParamUtil.isPanoram(os)) {
                urlList = new ArrayList<>();
                if (numPic >= 2) {
                    glideUrl = OssHelper.applySinger(humanDetectMsg.ossType, getImagePathForT02(cid, humanDetectMsg.time + "_1"));
                    urlList.add(glideUrl.toStringUrl());
                    SLog.i("number=1 glideurl is:" + glideUrl);
                    glideUrl = type == 0 ? OssHelper.applySinger(humanDetectMsg.ossType, getImagePathForT02(cid, humanDetectMsg.time + "_2")) : OssHelper.applySinger(humanDetectMsg.ossType, getImagePath(cid, String.valueOf(humanDetectMsg.time)));
                    SLog.i("number >2 glideurl is:" + glideUrl);
                    urlList.add(glideUrl.toStringUrl());
                    if (numPic >= 3 && humanDetectMsg != null) {
                        glideUrl = type == 0 ? OssHelper.applySinger(humanDetectMsg.ossType, getImagePathForT02(cid, humanDetectMsg.time + "_3")) : OssHelper.applySinger(humanDetectMsg.ossType, getImagePath(cid, String.valueOf(humanDetectMsg.time)));
                        SLog.i("number >3 glideurl is:" + glideUrl);
                        urlList.add(glideUrl.toStringUrl());
                    }
                } else {
                    glideUrl = humanDetectMsg.dir_type == 1 ?
                            OssHelper.applySinger(humanDetectMsg.ossType, getImagePath(cid, String.valueOf(humanDetectMsg.time)))
                            : OssHelper.applySinger(humanDetectMsg.ossType, getImagePathForT02(cid, humanDetectMsg.time + "_1"));
                    urlList.add(glideUrl.toStringUrl());
                }
            }
            // Preview URL: the AI path when dir_type is 1, otherwise "<cid>/<time>_1.jpg".
            glideUrl = humanDetectMsg.dir_type == 1 ?
                    OssHelper.applySinger(humanDetectMsg.ossType, getImagePath(cid, String.valueOf(humanDetectMsg.time)))
                    : OssHelper.applySinger(humanDetectMsg.ossType, getImagePathForT02(cid, humanDetectMsg.time + "_1"));
            SLog.i("humanDetect glideurl is:" + glideUrl);
            initSmartPlayer(picLayout, smartPlayer, glideUrl, position, p2, urlList);
            // 564 reads helmet counts and 563 reads phone counts; 558 and any other id fall
            // through to the attribute summary.
            if (p2.msgId == 564) {
                formatHelmetAttribute(humanDetectMsg.objects);
            } else if (p2.msgId == 563) {
                formatCellphoneAttribute(humanDetectMsg.objects);
            } else {
                String content = formatAttribute(humanDetectMsg.attributes, activity);
                tvMsgItem.setText(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void formatMaskAttribute(int[] objects) {

    }

    /**
     * Null or empty input leaves the text unchanged, for example the warning text convert set for
     * 565.
     */
    private void formatAnimalAiMsg(int[] objects) {
        if (objects != null && objects.length > 0) {
            // A first code of 0 alone decides the "other animals" text, whatever follows it.
            // Otherwise [2,3,2] gives "<detected> 2 <cat> 1 <dog>"; codes other than 2 and 3 are
            // skipped, and if none match only the prefix remains.
            if (objects[0] == 0) {
                tvMsgItem.setText(activity.getString(R.string.DETECTED_AI) + activity.getString(R.string.other_animals));
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(activity.getResources().getString(R.string.DETECTED_AI));
                int cat = 0, dog = 0;
                for (int i = 0; i < objects.length; i++) {
                    int animal = objects[i];
                    // Code 2 counts cats and code 3 counts dogs.
                    if (animal == 2) {
                        cat++;
                    } else if (animal == 3) {
                        dog++;
                    }
                }
                if (cat != 0) {
                    builder.append(" ").append(cat).append(" ").append(activity.getResources().getString(R.string.AI_CAT));
                }
                if (dog != 0) {
                    builder.append(" ").append(dog).append(" ").append(activity.getResources().getString(R.string.AI_DOG));
                }
                tvMsgItem.setText(builder.toString());
            }
        }
    }

    /**
     * objects holds counts by position, and index i names car_types[i]. [0,2] gives "<detected> 2
     * <car_types[1]>", and null or empty input gives the vehicle_detected text.
     */
    private void formatCarAiMsg(int[] objects) {
        if (objects != null && objects.length > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(activity.getResources().getString(R.string.DETECTED_AI));
            String[] cars = activity.getResources().getStringArray(R.array.car_types);
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] != 0) {
                    builder.append(" ").append(objects[i]).append(" ").append(cars[i]);
                }
            }
            tvMsgItem.setText(builder.toString());
        } else {
            tvMsgItem.setText(activity.getString(R.string.vehicle_detected));
        }
    }

    /**
     * objects[0] is a count of phone watchers: 3 gives "<detected> 3 <watch phone>", and 0 or less
     * gives the generic warning. Null or empty input leaves the text unchanged.
     */
    private void formatCellphoneAttribute(int[] objects) {
        if (objects != null && objects.length > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(activity.getResources().getString(R.string.DETECTED_AI));
            if (objects[0] > 0) {
                builder.append(" ").append(objects[0]).append(" ").append(activity.getResources().getString(R.string.Watch_mobile_phone));
                tvMsgItem.setText(builder.toString());
            } else {
                tvMsgItem.setText(activity.getString(R.string.MSG_WARNING));
            }
        }
    }

    /**
     * objects[0] counts helmets and objects[1] counts people without one. [1,2] gives "<detected>
     * 1 <helmet> 2 <no helmet>", and [0,0] gives the generic warning.
     */
    private void formatHelmetAttribute(int[] objects) {
        if (objects != null && objects.length > 0) {
            StringBuilder builder = new StringBuilder();

            if (objects[0] == 0 && objects[1] == 0) {
                tvMsgItem.setText(activity.getString(R.string.MSG_WARNING));
            } else {
                builder.append(activity.getResources().getString(R.string.DETECTED_AI));
                if (objects[0] > 0) {
                    builder.append(" ").append(objects[0]).append(" ").append(activity.getResources().getString(R.string.safety_helmet));
                }
                if (objects[1] > 0) {
                    builder.append(" ").append(objects[1]).append(" ").append(activity.getResources().getString(R.string.no_helmet));
                }
                tvMsgItem.setText(builder.toString());
            }
        }
    }

    /**
     * Builds a summary such as "<human>*2、<smoke>、<no mask>*1、<phone>" without a trailing "、".
     * The keys and values are the device's own Chinese labels and are matched exactly. Smoking is
     * only a flag, while masks and genders are counted.
     */
    private String formatAttribute(ArrayList<Map<String, String>> maps, Context context) {
        // Unknown keys and unmatched values are ignored, so an empty list gives just the
        // "detected" text.
        StringBuilder contents = new StringBuilder();
        StringBuilder phoneNums = new StringBuilder();
        int wearMask = 0, smoke = 0;
        int male = 0, famale = 0;
        // Every entry of every map is checked, so counts add up across all maps in the list.
        for (int i = 0; i < maps.size(); i++) {
            for (Map.Entry<String, String> entrie : maps.get(i).entrySet()) {
                if ("gender".equals(entrie.getKey())) {
                    // Gender only counts when the value is one of the two exact labels; any other
                    // value adds nothing to the person count.
                    if ("男性".equals(entrie.getValue())) {
                        male++;
                    } else if ("女性".equals(entrie.getValue()))
                        famale++;
                } else if ("smoke".equals(entrie.getKey())) {
                    if ("吸烟".equals(entrie.getValue())) {
                        // Smoking is a flag: any number of matches still appends the smoke text
                        // once.
                        smoke = 1;
                    }
                } else if ("cellphone".equals(entrie.getKey())) {
                    if ("看手机".equals(entrie.getValue())) {
                        // Phone texts are appended directly, one per match, with no separator
                        // between them.
                        phoneNums.append(context.getResources().getString(R.string.Watch_mobile_phone));
                    } else if ("打电话".equals(entrie.getValue())) {
                        phoneNums.append(context.getResources().getString(R.string.phone));
                    }
                } else if ("face_mask".equals(entrie.getKey())) {
                    if ("无口罩".equals(entrie.getValue())) {
                        wearMask++;
                    }
                }
            }
        }
        // A nonzero person count adds "<human>*N、". Otherwise only the "detected" text is added,
        // and it carries no separator.
        int sexnum = male + famale;
        if (sexnum > 0) {
            contents.append(context.getResources().getString(R.string.MESSAGE_HUMAN_DETECTION));
            contents.append("*").append(sexnum).append("、");
        } else {
            contents.append(context.getResources().getString(R.string.detected));
        }
        if (smoke != 0) {
            contents.append(context.getResources().getString(R.string.smoke)).append("、");
        }
        if (wearMask > 0) {
            contents.append(context.getResources().getString(R.string.no_mask)).append("*").append(wearMask).append("、");
        }
        // The phone texts come last, after the "、" of any earlier part.
        contents.append(phoneNums);
        // Strips one trailing "、", for example "<human>*2、<smoke>、" becomes "<human>*2、<smoke>".
        String panseString = contents.toString().replaceAll("、$", "");
        return panseString;
    }

    /**
     * Full rebind so that every alarm row recomputes its image count.
     */
    public void setPicnumber(int picnumber) {
        this.picnumber = picnumber;
        notifyDataSetChanged();
    }

    /**
     * A version of 0 starts a fresh list; any other value appends a page. The Activity is stored
     * before the rebind because every bind reads strings through it.
     */
    public void setData(List<DPHeader> data, long ver, boolean isCloudOpened, Activity activity) {
        this.activity = activity;
        if (ver == 0) {
            fistMsgposition = -1;
            mData.clear();
        }
        // Pages are appended in arrival order, with no check for duplicate rows.
        mData.addAll(data);
        SLog.w("消息列表总数: " + mData.size() + "");
        this.isCloudOpened = isCloudOpened;
        // Face-capable devices are registered as AI devices, all others as JFG devices; only the
        // new page is passed along.
        int type = hasFaceDetect ? Constants.AI_DEVICE : Constants.JFG_DEVICE;
        MessageProvider.getInstance().createAIMessageStructHolder(cid, data, isCloudOpened, type);
        notifyDataSetChanged();
    }


    /**
     * 设置查看按钮
     */
    private void setLookListener(DPHeader p2) {
        // The device is looked up once per bind and captured by the click lambda, so a click uses
        // the state from bind time.
        MsgCidData BaseCamIntent = JFGDevices.getInstance().getDeviceInfoByCid(cid);
        if (BaseCamIntent != null) {
            if (BaseCamIntent.sdcard == 1) {
                long time = 0;
                // A version with more than 11 digits is taken as milliseconds: 12345678901234
                // becomes 12345678901 seconds, while a 10-digit value is used as it is.
                if (String.valueOf(p2.version).length() > 11) {
                    time = p2.version / 1000;
                } else {
                    time = p2.version;
                }
                // SD-card devices show the button only for messages older than 600 seconds. With
                // now 10000 s, a message at 9500 is hidden and one at 9000 is shown.
                if (System.currentTimeMillis() / 1000 - time > 600) {
                    look.setVisibility(View.VISIBLE);
                } else {
                    look.setVisibility(View.GONE);
                }
            } else if (DeviceParamUtil.hasCloudStorage(BaseCamIntent.os)) {
                // Without an SD card, cloud storage alone keeps the button visible for any age;
                // with neither, it is hidden. If the device is unknown, visibility is left as it
                // was.
                look.setVisibility(View.VISIBLE);
            } else {
                look.setVisibility(View.GONE);
            }
        }
        // The click is wired even when the device is unknown, and then it only shows the unbind
        // toast.
        look.setOnClickListener(v -> {
            if (BaseCamIntent == null) {
                ToastUtil.showFailToast(activity, activity.getString(R.string.MSG_UNBIND));
                return;
            }
            // SD-card devices open history playback at the raw version. All others open the web
            // player, with "from" 1 and a Date built from the version as milliseconds.
            if (BaseCamIntent.sdcard == 1) {
                activity.startActivity(new Intent(activity, HistoryVideoActivity.class).
                        putExtra("CIDINFO", BaseCamIntent).putExtra("time", p2.version));
            } else {
                Date date = new Date(p2.version);
                Intent intent = new Intent(activity, WebPlayerActivity.class);
                intent.putExtra("from", 1);
                intent.putExtra("dev", BaseCamIntent);
                intent.putExtra("timeFromPrePage", date.getTime());
                activity.startActivity(intent);

            }
        });
    }

    /**
     * 初始化 Smartplayer
     */
    private void initSmartPlayer(RelativeLayout layout, SmartPlayer smartPlayer, GlideUrl smgData, int pos, DPHeader p2, List<String> urlist) {
        // init receives the message time in seconds, from version / 1000.
        smartPlayer.setSlidePlayType(true);
        smartPlayer.init(layout, activity, smgData, pos, cid, os, p2.version / 1000, isCloudOpened);
        // A tap opens the panoramic viewer with the URL list for panoramic devices, and the
        // picture screen otherwise. to2Image is false only for 526, whose image uses the AI path.
        smartPlayer.setOnVideoScreenOnClick(v -> {
            if (DeviceParamUtil.isPanoram(os)) {
                MsgData msgData = new MsgData();
                msgData.os = os;
                msgData.cid = cid;
                msgData.time = p2.version / 1000;
                msgData.urllist = urlist;
                activity.startActivity(new Intent(activity, PanoramicActivity.class)
                        .putExtra("time", msgData)
                        .putExtra("index", 0)
                        .putExtra("isCloudOpen", isCloudOpened)
                );
            } else {
                activity.startActivity(new Intent(activity, MessagePicturesActivity.class).
                        putExtra("time", p2.version / 1000).
                        putExtra("to2Image", p2.msgId != 526).
                        putExtra("sub_index", 0).
                        putExtra("cid", cid)
                        .putExtra("isCloudOpen", isCloudOpened)
                );
            }
        });
    }

    /**
     * Only the listed ids have their own icon; every other id, including unlisted alarm ids, falls
     * back to ydzc.
     */
    private int getIconByid(int msgId) {
        switch (msgId) {
            case 544:
            case 558:
                return R.drawable.message_icon_move;
            case 545:
                return R.drawable.message_car;
            case 526:
                return R.drawable.ai_rl;
            case 222:
                return R.drawable.message_icon_sd;
            case 219:
            case 527:
                return R.drawable.message_icon_system;
            case 204:
                return R.drawable.message_icon_sdcard;
            case 546:
                return R.drawable.message_icon_bike;
        }
        return R.drawable.ydzc;
    }

    //删除模式通知Item状态
    public interface OnItemSelectStateListener {
        /**
         * Called by checkSelect after hasSelected, with true when no non-ad row is unchecked.
         */
        public void hasAllSlected(boolean state);

        /**
         * True when at least one non-ad row is checked.
         */
        public void hasSelected(boolean state);
    }

    private OnItemSelectStateListener onItemSelectStateListener;

    public void setItemSelectStateListener(OnItemSelectStateListener listener) {
        this.onItemSelectStateListener = listener;
    }

    //批量删除模式
    public void updateMode(boolean mode) {
        // Setting the current mode again neither rebinds nor clears anything.
        if (isDeleteMode == mode) return;
        // Leaving delete mode clears every check, so the next delete session starts empty;
        // entering it keeps the existing flags.
        if (mode == false) {
            for (DPHeader entry : mData) {
                entry.isChecked = mode;
            }
        }
        isDeleteMode = mode;
        notifyDataSetChanged();
    }

    public boolean getMode() {
        return isDeleteMode;
    }

    /**
     * Ignores its argument and recounts from mData. A list that holds only ads reports nothing
     * selected and all selected.
     */
    private void checkSelect(boolean data) {
        boolean hasSelect = false, hasAllSelect = true;
        for (DPHeader entry : mData) {
            if (entry.adView != null) {
                continue;
            }
            if (entry.isChecked) {
                hasSelect = true;
            } else {
                hasAllSelect = false;
            }
        }
        // Three rows with one checked report hasSelected true and then hasAllSlected false.
        if (onItemSelectStateListener != null) {
            onItemSelectStateListener.hasSelected(hasSelect);
            onItemSelectStateListener.hasAllSlected(hasAllSelect);
        }
    }

    //全选
    public void selectAll(boolean data) {
        // Ad rows are never checked, so selection and deletion only ever cover messages.
        for (int i = 0; i < mData.size(); i++) {
            DPHeader p = mData.get(i);
            if (p.adView != null) {
                continue;
            }
            p.isChecked = data;
        }
        notifyDataSetChanged();
        // On an empty list the listener is not called, so it is never told that all rows are
        // selected when there are none.
        if (mData.size() == 0) return;
        checkSelect(data);
    }

    //获取删除消息
    public List<DPPair> getDelete() {
        // Returns msgId and version pairs for the checked non-ad rows, in list order; an empty
        // list means nothing was selected.
        List<DPPair> dels = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            DPHeader p2 = mData.get(i);
            if (p2.isChecked) {
                if (p2.adView == null) {
                    dels.add(new DPPair(p2.msgId, p2.version));
                    continue;
                }
            }
        }
        return dels;
    }

    //删除成功
    public boolean deleteSucess() {
        // Clears every row, not only the deleted ones, and always returns true; the caller reloads
        // with setData afterwards.
        mData.clear();
        notifyDataSetChanged();
        return true;
    }

    /**
     * 清空全部消息
     */
    public void clearData() {
        // Also drops ad rows, but it leaves the ad latch and delete mode unchanged.
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Gives "7day/<binding phone>/AI/<cid>/<time>.jpg"; it reads the phone through activity, so
     * setData must have run first.
     */
    private String getImagePath(String cid, String time) {
        StringBuilder sb = new StringBuilder();
        sb.append("7day/").append(PreferenceUtil.getBindingPhone(activity)).append("/").append("AI").append("/").append(cid).append("/").append(time).append(".jpg");
        return sb.toString();
    }

    /**
     * Gives "<cid>/<time>.jpg", for example "c1/500_2.jpg" when time is "500_2".
     */
    private String getImagePathForT02(String cid, String time) {
        StringBuilder sb = new StringBuilder();
        sb.append(cid).append("/").append(time).append(".jpg");
        return sb.toString();
    }
}
