/*
 * Builds and drives the left sliding menu of the MyVideos screen. The constructor inflates the
 * menu layout, attaches it to the activity, looks up the entry views and red dots, and sends every
 * entry click to onViewClick. init registers this object as a scene observer with
 * DevicePropsManager, and onDestory removes it, so the two calls must be paired. Each scene list
 * update refills the SceneAdapter with the scenes plus one trailing empty MsgSceneData that serves
 * as the "add scene" cell, which is why every adapter loop stops at count - 1. Tapping a scene
 * only sends an enable request; the switch takes effect when onEnabledSceneChanged arrives, while
 * the other public methods patch the cached device entries in place.
 */
package com.talririo.smartcall.activity.main;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.accesscontrol.AccessControlActivity;
import com.talririo.smartcall.activity.facemanager.FaceManagerActivity;
import com.talririo.smartcall.activity.websupport.WebViewActivity;
import com.talririo.smartcall.adapter.SceneAdapter;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgClientPushSimpleNotice;
import com.talririo.smartcall.entity.msg.MsgDeviceConfig;
import com.talririo.smartcall.entity.msg.MsgSceneData;
import com.talririo.smartcall.entity.msg.req.MsgEnableSceneReq;
import com.talririo.smartcall.oss.Oss;
import com.talririo.smartcall.oss.OssJumper;
import com.talririo.smartcall.utils.CacheUtil;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.HtmlUrlGetter;
import com.talririo.smartcall.utils.MtaManager;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.widget.MyGridView;
import com.talririo.smartcall.widget.slidingmenu.SlidingMenu;

import guide.NewbieGuide;
import guide.listener.OnHighlightDrewListener;
import guide.model.GuidePage;
import guide.model.HighLight;
import guide.model.HighlightOptions;
import guide.model.RelativeGuide;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the grid's item click listener and as the scene observer, so scene data arrives through
 * the observer callbacks rather than from direct calls.
 */
public class SlidingMenuUiManger implements AdapterView.OnItemClickListener,DevicePropsManager.SceneObserver {
    private MyVideos activity;
    /**
     * 左侧设置等界面的容器
     */
    private ViewGroup mSlidingMenuView;
    private SlidingMenu mSlidingMenu;
    /**
     * 场景入口
     */
    LinearLayout sceneView;
    /**
     * OSS服务入口
     */
    TextView ossService;
    /**
     * 显示场景的GridView
     */
    MyGridView mSceneGrid;
    /**
     * Public so the activity can read the scenes. Once a non-empty list has been loaded, its last
     * item is the add-scene placeholder and not a real scene.
     */
    public SceneAdapter mSceneAdapter;
    /**
     * 菜单的遮罩图
     */
    ImageView menuShade;

    // 各个菜单项的红点
    ImageView ossActiviNewReddot;//OSS活动
    ImageView faceMangerReddot;//人脸管理
    ImageView accessMangerReddot;//门禁管理
    ImageView settingReddot;//设置
    ImageView moreServiceReddot;//更多服务

    View moreServiceView;//更多服务的总view

    TextView feedbackAchor;// 反馈的锚点
    ImageView feedbackReddot;   //意见反馈

    TextView moreServiceAchor;

    /**
     * Taken from the value argument of onSceneListChanged and narrowed from long to int. It stays
     * 0 until the first scene list arrives, and the account and setting pages receive it as
     * ACCOUNT_VID.
     */
    private int vid;//记录当前的vid

    /**
     * The menu view has to be inflated and handed to setMenu before any findViewById lookup. init
     * runs last because it dereferences menuShade, ossService and mSceneGrid.
     */
    public SlidingMenuUiManger(MyVideos activity) {
        this.activity = activity;
        mSlidingMenu = new SlidingMenu(activity);
        mSlidingMenu.setMode(0);
        mSlidingMenu.setTouchModeAbove(1);
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        //屏幕剩余110dp
        mSlidingMenu.setBehindOffsetRes(R.dimen.x110);
        mSlidingMenu.setFadeDegree(0.6f);
        mSlidingMenu.attachToActivity(activity, 0);
        mSlidingMenuView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.menu_layout, null);
        mSlidingMenu.setMenu(mSlidingMenuView);
        menuShade = (ImageView) mSlidingMenuView.findViewById(R.id.menu_shade);
        sceneView = (LinearLayout) mSlidingMenuView.findViewById(R.id.scenc);
        ossService = (TextView) mSlidingMenuView.findViewById(R.id.oss_service);
        mSceneGrid = (MyGridView) mSlidingMenuView.findViewById(R.id.scene_grid);

        ossActiviNewReddot= (ImageView) mSlidingMenuView.findViewById(R.id.oss_new_event_hint);
        faceMangerReddot = (ImageView) mSlidingMenuView.findViewById(R.id.face_manager_red_hint);
        accessMangerReddot = (ImageView) mSlidingMenuView.findViewById(R.id.access_manager_red_hint);
        settingReddot = (ImageView) mSlidingMenuView.findViewById(R.id.setting_event_hint);
        moreServiceReddot = (ImageView) mSlidingMenuView.findViewById(R.id.more_service_red_hint);


        moreServiceView = mSlidingMenuView.findViewById(R.id.more_service);
        feedbackAchor = (TextView)mSlidingMenuView.findViewById(R.id.feedback);
        feedbackReddot = (ImageView) mSlidingMenuView.findViewById(R.id.feeback_red_hint);
        moreServiceAchor = (TextView) mSlidingMenuView.findViewById(R.id.more_service_text);

        // All entries share one handler that dispatches on the view id, so a new entry needs both
        // a listener here and a case in onViewClick.
        mSlidingMenuView.findViewById(R.id.scenc).setOnClickListener(this::onViewClick);
        mSlidingMenuView.findViewById(R.id.account).setOnClickListener(this::onViewClick);
        mSlidingMenuView.findViewById(R.id.oss_service).setOnClickListener(this::onViewClick);
        mSlidingMenuView.findViewById(R.id.setting).setOnClickListener(this::onViewClick);
        mSlidingMenuView.findViewById(R.id.feedback_view).setOnClickListener(this::onViewClick);
        mSlidingMenuView.findViewById(R.id.web_help).setOnClickListener(this::onViewClick);
        mSlidingMenuView.findViewById(R.id.oss_activity).setOnClickListener(this::onViewClick);
        mSlidingMenuView.findViewById(R.id.face_manager).setOnClickListener(this::onViewClick);
        mSlidingMenuView.findViewById(R.id.access_control).setOnClickListener(this::onViewClick);
        mSlidingMenuView.findViewById(R.id.more_service).setOnClickListener(this::onViewClick);
        mSlidingMenuView.findViewById(R.id.kaoqin_control).setOnClickListener(this::onViewClick);

        init();
    }

    private void init() {
        // 通过透明度控制阴影 ,0-255 ,0全透明,255不透明
        Drawable drawable = menuShade.getDrawable();
        // mutate gives this ImageView its own drawable state, so the alpha change does not reach
        // other users of the same resource. An alpha of 100 on the 0-255 scale is about 39%
        // opaque.
        drawable.mutate().setAlpha(100);
        menuShade.setImageDrawable(drawable);
        //未开启云存储时不显示OSS入口
        if(!DeviceParamUtil.isEnableCloudStorage()){
            ossService.setVisibility(View.GONE);
        }
        // The adapter starts empty and is not attached to the grid here. The grid only receives it
        // in onSceneListChanged.
        mSceneAdapter = new SceneAdapter(activity,new ArrayList<MsgSceneData>());

        mSceneGrid.setOnItemClickListener(this);

        // From here on, DevicePropsManager holds a reference to this object until onDestory
        // removes it.
        DevicePropsManager.getInstance().addSceneObserver(this);
    }

    /**
     * Highlights the more-service label with a rounded rectangle anchored to the sliding menu and
     * places the ly_guide_view1 layout to its right with an offset of 10. A tap on the guide opens
     * the same page as the more-service entry.
     */
    public void showGuideView(){
        HighlightOptions options = new HighlightOptions.Builder()
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rectF) {
                        // A new Paint is built on each draw callback. The outline is a 5-pixel
                        // dashed stroke, 20 on and 20 off, with a corner radius of 40 to match the
                        // highlight shape.
                        Paint paint = new Paint();
                        paint.setColor(activity.getResources().getColor(R.color.light_blue));
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(5);
                        paint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 0));
                        canvas.drawRoundRect(rectF, 40, 40, paint);
                    }
                })
                .setRelativeGuide(new RelativeGuide(R.layout.ly_guide_view1, Gravity.RIGHT, 10) {

                }).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        jumpToMoreService();
                    }
                })
                .build();

        GuidePage page = GuidePage.newInstance().addHighLightWithOptions(moreServiceAchor, HighLight.Shape.ROUND_RECTANGLE, 40, 0, options);
        NewbieGuide.with(activity).setLabel("relative").anchor(getmSlidingMenu()).alwaysShow(false).addGuidePage(page).show();
    }
    /**
     * The web page opens only when Oss reports the AI login. The red dot is cleared in every case,
     * so a tap without login still hides it.
     */
    private void jumpToMoreService(){
        if(Oss.getInstance().isAiLogin()){
            activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("page_title", activity.getString(R.string.VALUE_ADDED_SERVICES_3_4_0))
                    .putExtra("web_url",HtmlUrlGetter.getMoreserviceUrl(activity))
                    .putExtra("muti_page",true)
            );
        }
        FeatureReddotManger.hideFeatureInApp(FeatureReddotManger.FeatrueEvent.MORE_SERVICE_ITEM);
    }

    /**
     * The flag is passed straight to SlidingMenu.toggle.
     */
    public void toggleMenu(boolean isShowing) {
        mSlidingMenu.toggle(isShowing);
    }

    public boolean isMenuShowing() {
        return mSlidingMenu.isMenuShowing();
    }

    public void onDestory() {
        DevicePropsManager.getInstance().removeSceneObserver(this);
    }

    public SlidingMenu getmSlidingMenu() {
        return mSlidingMenu;
    }

    /**
     * Reads each red dot state from FeatureReddotManger and uses GONE, not INVISIBLE, so hidden
     * dots take no space. It must be called again after a feature is marked seen, because the hide
     * calls in this class do not update these views.
     */
    public void refreshReddot(){
        accessMangerReddot.setVisibility(FeatureReddotManger.hasFeatureForType(FeatureReddotManger.FeatrueEvent.ACCESS_MANAGER_ITEM)?View.VISIBLE:View.GONE);
        faceMangerReddot.setVisibility(FeatureReddotManger.hasFeatureForType(FeatureReddotManger.FeatrueEvent.FACE_MANAGER_ITEM)?View.VISIBLE:View.GONE);
        ossActiviNewReddot.setVisibility(FeatureReddotManger.hasFeatureForType(FeatureReddotManger.FeatrueEvent.OSS_ACTIVITY)?View.VISIBLE:View.GONE);
        settingReddot.setVisibility(FeatureReddotManger.hasFeatureForType(FeatureReddotManger.FeatrueEvent.SETING_ITEM)?View.VISIBLE:View.GONE);
        moreServiceReddot.setVisibility(FeatureReddotManger.hasFeatureForType(FeatureReddotManger.FeatrueEvent.MORE_SERVICE_ITEM)?View.VISIBLE:View.GONE);
        feedbackReddot.setVisibility(FeatureReddotManger.hasFeatureForType(FeatureReddotManger.FeatrueEvent.FEED_BACK)?View.VISIBLE:View.GONE);
    }

    /**
     * The scene header case only expands or collapses the grid and swaps the arrow icon. The other
     * cases each launch a screen or an OSS page.
     */
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.scenc: {
                if (mSceneGrid.getVisibility() == View.VISIBLE) {
                    //应该隐藏
                    mSceneGrid.setVisibility(View.GONE);
                    ImageView imageView = (ImageView) mSlidingMenuView.findViewById(R.id.arrows);
                    imageView.setImageResource(R.drawable.menu_unexpand_arrow);
                } else {
                    //应该显示
                    mSceneGrid.setVisibility(View.VISIBLE);
                    ImageView imageView = (ImageView) mSlidingMenuView.findViewById(R.id.arrows);
                    imageView.setImageResource(R.drawable.menu_expand_arrow);
                }
                break;
            }
            case R.id.account: {
                // vid is 0 here if no scene list has arrived yet.
                activity.startActivity(new Intent(activity, MyAccountActivity.class).putExtra("ACCOUNT_VID", vid));break;
            }
            case R.id.oss_service: {
                clickOssLayout();
                break;
            }
            case R.id.setting: {
                activity.startActivity(new Intent(activity, SettingActivity.class).putExtra("ACCOUNT_VID", vid));
                break;
            }
            case R.id.feedback_view: {
                activity.startActivity(new Intent(activity, FeedbackActivity.class));
                break;
            }
            case R.id.web_help: {
                // The usage event is recorded before the help page is started.
                MtaManager.trackCustomEvent(activity, "userHelpCount");
                activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("page_title", activity.getString(R.string.USER_HELP))
                        .putExtra("web_url", HtmlUrlGetter.getHelpPageUrl(activity)));
                break;
            }
            case R.id.oss_activity: {
                clickOssActivityLayout();
                break;
            }
            case R.id.face_manager: {
                Intent intent = new Intent(activity,FaceManagerActivity.class);
                activity.startActivity(intent);
                break;
            }

            // Door access and attendance open the same activity and differ only in the "type"
            // extra.
            case R.id.access_control:{

                Intent intent = new Intent(activity,AccessControlActivity.class);
                intent.putExtra("type","door_access_control");
                activity.startActivity(intent);
                break;
            }
            case R.id.kaoqin_control:{

                Intent intent = new Intent(activity,AccessControlActivity.class);
                intent.putExtra("type","kaoqin_control");
                activity.startActivity(intent);
                break;
            }
            case R.id.more_service:{
                jumpToMoreService();
                break;
            }
        }
    }

    /**
     * Without a network the method returns without feedback, and the red dot stays visible. Page
     * type 5 is passed to the jumper, and the OSS_ACTIVITY dot is cleared only after the jump has
     * been issued.
     */
    private void clickOssActivityLayout() {
        if (!Oss.getInstance().hasNetWord()) {
            return;
        }
        OssJumper.OssJumperBuilder builder = new OssJumper.OssJumperBuilder(activity);
        builder.setPageType(5);
        builder.build().jump();

        FeatureReddotManger.hideFeatureInApp(FeatureReddotManger.FeatrueEvent.OSS_ACTIVITY);

    }

    /**
     * 进入Oss界面
     */
    private void clickOssLayout() {
        // Like clickOssActivityLayout it returns silently without a network, but it uses page type
        // 1, records an analytics event, and touches no red dot.
        if (!Oss.getInstance().hasNetWord()) {
            return;
        }
        MtaManager.trackCustomEvent(activity, "CloudStorage_Service", "CloudStorage_Service_Device List");
        new OssJumper.OssJumperBuilder(activity).setPageType(1).build().jump();
    }

    /**
     * Positions are split by the add-scene cell. For example, with 3 scenes the count is 4, so
     * position 3 opens EditSceneActivity in add mode with request code 2, and positions 0 to 2
     * switch scenes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long propsIndex) {
        //未登录的时候,不能进行任何操作
        if (MyApp.getIsLogin() == false) {
            return;
        }
        if (position == mSceneAdapter.getCount() - 1) {
            activity.startActivityForResult(new Intent(activity, EditSceneActivity.class)
                    .putExtra("flag", EditSceneActivity.FLAG_ADD), 2);
        } else {//点击切换场景
            MsgSceneData msg = (MsgSceneData) mSceneAdapter.getItem(position);
            changeSceneById(msg.scene_id);
        }
    }
    /**
     * Nothing changes locally here. The bound phone account and the scene id are sent over the
     * websocket, and the menu reacts only when onEnabledSceneChanged reports the result. Because
     * currentScenceId starts at 0, a request for scene id 0 is skipped until the first callback
     * sets it.
     */
    public void changeSceneById(int sceneId) {
        if(sceneId == currentScenceId){
            return;
        }
        String account = PreferenceUtil.getBindingPhone(activity);
        MsgEnableSceneReq msg = new MsgEnableSceneReq(account, sceneId);
        MyApp.wsRequest(msg.toBytes());
    }

    /**
     * Deletes the cached relay mask entry for each device in each real scene. A null scene or a
     * null device list counts as zero devices.
     */
    public void clearRelayMaskInfo(){
        if(mSceneAdapter != null){
            int count = mSceneAdapter.getCount();
            for(int i = 0; i < count - 1; i++){//跳过增加场景项
                MsgSceneData msg = (MsgSceneData) mSceneAdapter.getItem(i);
                int cidCount = msg == null || msg.getCidDataCompat() == null ? 0 : msg.getCidDataCompat().size();
                for(int j = 0; j < cidCount; j++){
                    CacheUtil.remove(CacheUtil.getCID_RELAYMASKINFO_KEY(msg.getCidDataCompat().get(j).cid));
                }
            }
        }
    }

    /**
     * Holds the last enabled scene id reported by onEnabledSceneChanged, and is 0 before that.
     */
    private int currentScenceId;

    /**
     * The activity is told first, then the grid is redrawn so the enabled state shows. The menu is
     * toggled only while it is open and the id differs from the previous one, which is why
     * currentScenceId is updated last; a repeated notice for the same scene leaves the menu open.
     */
    @Override
    public void onEnabledSceneChanged(int enabledSceneId, MsgSceneData info) {
        activity.onEnabledSceneChanged(info);
        if(mSceneAdapter != null){
            mSceneAdapter.notifyDataSetChanged();
        }
        if(isMenuShowing() && currentScenceId != enabledSceneId){
            toggleMenu(true);
        }
        currentScenceId = enabledSceneId;
    }

    /**
     * The adapter is cleared in every case. When data is null it stays empty and the grid keeps
     * its previous adapter. Otherwise the empty placeholder is appended, so two scenes give a
     * count of 3.
     */
    @Override
    public void onSceneListChanged(List<MsgSceneData> data, long value) {
        mSceneAdapter.clear();
        vid = (int) value;
        if (data != null) {
            mSceneAdapter.addAll(data);
            mSceneAdapter.add(new MsgSceneData());
            mSceneGrid.setAdapter(mSceneAdapter);
        }
    }

    @Override
    public void onSceneDeleted(int sceneId) {

    }

    /**
     * Shows the server's error text as a failure toast. errorNo is not used.
     */
    @Override
    public void onSceneError(int errorNo, String err) {
        ToastUtil.showFailToast(activity, err);
    }

    /**
     * 刷新别名
     * @param cid
     * @param alice_name
     * @return  返回在当前场景发生改变的位置
     */
    public int onAliceChange(String cid,String alice_name){
        // In each real scene the alias of the first entry whose cid matches is updated. Only a
        // match in the scene with enable == 1 sets the result to that entry's index within that
        // scene's device list, so a device at index 2 of the enabled scene returns 2, and -1 means
        // it is not in the enabled scene.
        int index = -1;
        if(mSceneAdapter != null){
            int count = mSceneAdapter.getCount();
            for(int i = 0; i < count - 1; i++){//跳过增加场景项
                MsgSceneData msg = (MsgSceneData) mSceneAdapter.getItem(i);
                List<MsgCidData> cidDatas = msg.getCidDataCompat();
                for (int j = 0; j < cidDatas.size(); j++) {
                    MsgCidData msgCidData = cidDatas.get(j);
                    if(msgCidData.cid.equals(cid)){
                        msgCidData.alias = alice_name;
                        if(mSceneAdapter.getItem(i).enable == 1){
                            index = j;
                        }
                        break;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Removes the first matching device from each scene's list and returns its former index in the
     * enabled scene, or -1. The break right after remove is required, because size was read before
     * the removal and continuing would read past the shortened list.
     */
    public int onDeviceDelete(String cid){
        int index = -1;
        if(mSceneAdapter != null){
            int count = mSceneAdapter.getCount();
            for(int i = 0; i < count - 1; i++){//跳过增加场景项
                MsgSceneData msg = (MsgSceneData) mSceneAdapter.getItem(i);
                List<MsgCidData> cidDatas = msg.getCidDataCompat();
                int size = cidDatas.size();
                for (int j = 0; j < size; j++) {
                    MsgCidData msgCidData = cidDatas.get(j);
                    if(msgCidData.cid.equals(cid)){
                        cidDatas.remove(j);
                        if(mSceneAdapter.getItem(i).enable == 1){
                            index = j;
                        }
                        break;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Matches the push caller against each scene's device ids. For push types 1 and 4 the
     * unanswered count is set from msg.count; any other type resets it to 0. Only the first match
     * per scene is updated.
     */
    public void onPushNotify(MsgClientPushSimpleNotice msg) {
        if(mSceneAdapter != null){
            int count = mSceneAdapter.getCount();
            for(int i = 0; i < count - 1; i++){//跳过增加场景项
                MsgSceneData msg1 = (MsgSceneData) mSceneAdapter.getItem(i);
                List<MsgCidData> cidDatas = msg1.getCidDataCompat();
                int size = cidDatas.size();
                for (int j = 0; j < size; j++) {
                    MsgCidData msgCidData = cidDatas.get(j);
                    if(msgCidData.cid.equals(msg.caller)){
                        if(msg.push_type == 1 || msg.push_type == 4){
                            msgCidData.noAnswerBC = msg.count;
                        }
                        else{
                            msgCidData.noAnswerBC = 0;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * This loop has no break, so every entry with the cid in every scene gets the new vid. The
     * config is saved under the cid's cache key once for each match.
     */
    public void changeVideoVid(MsgDeviceConfig msg) {
        String cid = msg.cid;
        if(mSceneAdapter != null){
            int count = mSceneAdapter.getCount();
            for(int i = 0; i < count - 1; i++){//跳过增加场景
                MsgSceneData msg1 = (MsgSceneData) mSceneAdapter.getItem(i);
                List<MsgCidData> cidDatas = msg1.getCidDataCompat();
                int size = cidDatas.size();
                for (int j = 0; j < size; j++) {
                    MsgCidData msgCidData = cidDatas.get(j);
                    if(cid.equals(cidDatas.get(j).cid)){
                        msgCidData.vid = msg.vid;
                        CacheUtil.saveObject(msg, CacheUtil.getMSG_VIDEO_CONFIG_KEY(cid));
                    }
                }
            }
        }
    }
}
