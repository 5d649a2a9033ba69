/*
 * Renders a feedback chat in three row layouts chosen by item type. Type 0 is server text on the
 * left, type 1 is client text on the right with the user's avatar bitmap, and type 2 is a server
 * picture on the left that opens PicDialogFragment when tapped. Each item's time is in seconds and
 * is multiplied by 1000 before formatting.
 */
package com.talririo.smartcall.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.entity.MsgChatItem;
import com.talririo.smartcall.utils.DateFormatSyncUtils;
import com.talririo.smartcall.widget.dialog.PicDialogFragment;

import guide.util.ScreenUtils;

import java.util.List;

public class ChatAdapter extends BaseMultiItemQuickAdapter<MsgChatItem, BaseViewHolder> {
    //left
    private int MSG_SERVER = 0;
    //right
    private int MSG_CLIENT = 1;
    /**
     * convert compares item types against the literals 0, 1 and 2, which match these three
     * registered codes.
     */
    private int MSG_SERVER_PIC = 2;
    Bitmap bmp;
    FragmentActivity activity;

    /**
     * A new bitmap only affects rows bound afterwards, since nothing is notified here.
     */
    public void setAvator(Bitmap bmp) {
        this.bmp = bmp;
    }

    public ChatAdapter(List<MsgChatItem> data, Bitmap bmp, FragmentActivity activity) {
        super(data);
        this.bmp = bmp;
        this.activity = activity;
        addItemType(MSG_CLIENT, R.layout.layout_feedback_chat_right);
        addItemType(MSG_SERVER, R.layout.layout_feedback_chat_left);
        addItemType(MSG_SERVER_PIC, R.layout.layout_feedback_chat_pic_left);
    }

    @Override
    protected void convert(BaseViewHolder helper, MsgChatItem item) {
        // An item type other than 0, 1 or 2 leaves its row unbound.
        if (item.getItemType() == 0) {
            convertTOServer(helper, item);
        } else if (item.getItemType() == 1) {
            convertTOClient(helper, item);
        } else if (item.getItemType() == 2) {
            convertTOServerWithPic(helper, item);
        }
    }


    private void convertTOServer(BaseViewHolder helper, MsgChatItem item) {
        TextView msgRsp = helper.getView(R.id.msg_rsp);
        TextView time = helper.getView(com.bytedance.R.id.time);
        msgRsp.setText(item.getContent());
        // The 1000L factor makes the seconds-to-milliseconds product a long.
        time.setText(DateFormatSyncUtils.format(1000L * item.getTime(), DateFormatSyncUtils.yyyymmddHHmm));
    }


    /***
     * 含图片
     * @param helper
     * @param item
     */
    private void convertTOServerWithPic(BaseViewHolder helper, MsgChatItem item) {
        ImageView view = helper.getView(R.id.pic_msg_req);
        TextView time = helper.getView(com.bytedance.R.id.time);
        // The image is requested at 270 by 180 dp, converted to pixels for the current screen.
        Glide.with(helper.itemView.getContext())
                .asDrawable()
                .load(item.getPicUrl())
                .override(ScreenUtils.dp2px(helper.itemView.getContext(), 270), ScreenUtils.dp2px(helper.itemView.getContext(), 180))
                .into(view);
        time.setText(DateFormatSyncUtils.format(1000L * item.getTime(), DateFormatSyncUtils.yyyymmddHHmm));
        view.setOnClickListener(v -> {
            PicDialogFragment fragment = new PicDialogFragment();
            Bundle b = new Bundle();
            // The dialog receives the picture URL under the key "pic_url".
            b.putString("pic_url", item.getPicUrl());
            fragment.setArguments(b);
            fragment.show(activity.getSupportFragmentManager(), "pic_dialog");
        });

    }


    private void convertTOClient(BaseViewHolder helper, MsgChatItem item) {
        ImageView avator = helper.getView(R.id.avator);
        // With no bitmap set, the avatar keeps whatever the layout or a recycled row left in it.
        if (bmp != null) {
            avator.setImageBitmap(bmp);
        }
        TextView msgReq = helper.getView(R.id.msg_req);
        TextView time = helper.getView(com.bytedance.R.id.time);
        msgReq.setText(item.getContent());
        time.setText(DateFormatSyncUtils.format(1000L * item.getTime(), DateFormatSyncUtils.yyyymmddHHmm));
    }

}
