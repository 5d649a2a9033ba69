/*
 * Keeps one message holder per device cid and lets UI observers follow it. It is a lazily created
 * singleton that subscribes itself to AppMsgManager msgpack notifications. Requests to list,
 * delete or clear messages go out through AppConnector. The local holder only changes when a
 * notification comes back: it is refilled, trimmed or emptied, and the observers registered for
 * that cid are told. Each holder keeps the raw messages plus a flat list of per-picture
 * MessageStruct entries that adapters index. Cloud videos are deleted through CloudAPI, after an
 * Oss login when the cached token is missing or no longer valid.
 */
package com.talririo.smartcall.activity.message;

import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.load.model.GlideUrl;
import com.talririo.publicApi.Constants;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.UniversalMsg;
import com.talririo.smartcall.entity.msg.MessageMapper;
import com.talririo.smartcall.entity.msg.MsgData;
import com.talririo.smartcall.entity.msg.req.MsgMsgClearReq;
import com.talririo.smartcall.entity.msg.req.MsgMsgDeleteReq;
import com.talririo.smartcall.entity.msg.req.MsgMsgListReq;
import com.talririo.smartcall.entity.msg.rsp.MsgMsgDeleteRsp;
import com.talririo.smartcall.oss.CloudAPI;
import com.talririo.smartcall.oss.Oss;
import com.talririo.smartcall.oss.OssHelper;
import com.talririo.smartcall.utils.AppConnector;
import com.talririo.smartcall.utils.AppMsgManager;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.MsgTypeMap;
import com.talririo.smartcall.utils.MsgpackNotificationHelper;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.lordario.SLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageProvider implements AppMsgManager.MsgpackNotificationListener{
    private static final String TAG = "MessageProvider";
    private static MessageProvider instance;
    /**
     * Holders are created lazily by getMessageHolder, one per cid. Nothing in this class removes
     * them, so a holder lives as long as the provider.
     */
    private ConcurrentHashMap<String,MessageStructHolder> messageStructHolderMap = new ConcurrentHashMap<String, MessageStructHolder>();
    /**
     * The map itself is concurrent, but each per-cid observer list is a plain ArrayList.
     */
    private ConcurrentHashMap<String ,List<MessageStateObserver>> messageStateObserverMap = new ConcurrentHashMap<>();

    /**
     * Building the singleton is what subscribes it to notifications, so getInstance must be called
     * before any replies can be handled.
     */
    private MessageProvider(){
        AppMsgManager.getInstance().addListener(this);
    }

    /**
     * The instance is created on the first call. The null check is repeated inside the class lock
     * so that two threads arriving together build only one provider.
     */
    public static MessageProvider getInstance() {
        if(instance ==null){
            synchronized (MessageProvider.class){
                if(instance ==null){
                    instance = new MessageProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the cid is empty or the index is outside the raw message list.
     */
    public Object getByIndex(String cid,int index){
        MessageStructHolder holder = getMessageHolder(cid);
        if(holder!=null){
            return holder.getMessageByIndex(index);
        }
        return null;
    }

    // create or fetch message struct holder for specified cid
    public MessageStructHolder getMessageHolder(String cid) {
        if(TextUtils.isEmpty(cid))
            return null;
        MessageStructHolder holder = messageStructHolderMap.get(cid);
        if(holder ==null){
            // The plain holder is used only when the device OS has no face-recognition switch and
            // its message-type string has at most one character. Otherwise the AI holder is used.
            // For example, a type string of length 2 selects AIMessageStructHolder.
            int os = DevicePropsManager.getInstance().getOsByCid(cid);
            if (!DeviceParamUtil.hasFaceRecognitionSwitch(os) && DeviceParamUtil.getMessageType(os).length() <= 1) {
                holder = new MessageStructHolder(cid, os);
            } else {
                holder = new AIMessageStructHolder(cid, os);
            }
            messageStructHolderMap.put(cid,holder);
        }
        return holder;
    }

    /**
     * Only sends the list request. Nothing is returned here, and the holder is refilled later from
     * a notification.
     */
    public void load(String cid, long time){
        MsgMsgListReq req = new MsgMsgListReq();
        req.cid = cid;
        req.time = time;
        Log.e(TAG, "load: "+cid +",time:"+time );
        AppConnector.getInstance().checkSessionAndSendBytes(req.toBytes());
    }

    /**
     * Indexes are mapped to raw messages, and the time of each time-aware one is sent in a delete
     * request. Out-of-range indexes are dropped: with 3 messages, indexes [0,5] send one time. The
     * request is still sent when the time list ends up empty. The local list shrinks only when a
     * 16611 reply is handled.
     */
    public void remove(String cid,List<Integer> indexList) {
        MessageStructHolder holder = getMessageHolder(cid);
        if(holder ==null){ SLog.e("MessageProvider:remove error cid is null"); return;}
        List<Object> messages = holder.getMessageListByIndexList(indexList);
        List<Long> timelist = new ArrayList<>();
        if (messages != null) {
            for(Object data :messages){
                if(data instanceof MsgTypeMap.TimeAware){
                    timelist.add(((MsgTypeMap.TimeAware)data).time());
                }
            }
        }

        MsgMsgDeleteReq req = new MsgMsgDeleteReq();
        req.cid = cid;
        req.timelist = timelist;
        req.delete = 1;
        AppConnector.getInstance().checkSessionAndSendBytes(req.toBytes());
    }

    /**
     * The clear request is sent before the cid check, so it goes out even for an empty cid. Cloud
     * videos are then deleted for every message currently held. The local list is emptied only
     * when a 16605 reply arrives.
     */
    public void clear(String cid){
        MsgMsgClearReq req = new MsgMsgClearReq();
        req.cid = cid;
        AppConnector.getInstance().checkSessionAndSendBytes(req.toBytes());
        MessageStructHolder holder = getMessageHolder(cid);
        if(holder ==null){
            SLog.e("MessageProvider:clear error cid is null");
            return;
        }
        deleteOssVideoInternal(cid,holder.messageList);
    }

    /**
     * The cid argument is not used. A message counts as a cloud video when temp is 1 and push_type
     * is 3, 23 or 24.
     */
    public boolean isOssVideo(String cid,MsgData data){
        return data.temp ==1 && (data.push_type  == 3 ||data.push_type  == 23 ||data.push_type  == 24);
    }

    /**
     * Cloud-video times are collected first. When the cached token is null, empty, or not valid
     * for the bound phone at the current time, Oss login runs and each time is deleted with the
     * new token. Nothing is deleted if login yields null. Login can happen even when no videos
     * were found. Every deletion is a separate CloudAPI call, and its result is only logged.
     */
    private void deleteOssVideoInternal(String cid, List list){
        final List<Long> videoTimes = new ArrayList<>();
        for(Object data:list){
            if(data instanceof MsgData){
                if(isOssVideo(cid,(MsgData)data)){
                    videoTimes.add(((MsgData) data).time);
                }
            }
        }

        String phome = PreferenceUtil.getBindingPhone(ContextUtils.getContext());
        if(Oss.get().cloudToken== null || TextUtils.isEmpty(Oss.get().cloudToken.token)||
                !Oss.get().cloudToken.valid(phome, System.currentTimeMillis())){
            final String phome2 = phome;
            Oss.get().login(cloudToken -> {
                if(cloudToken!=null){
                    for(long time:videoTimes) {
                        CloudAPI.getInstance().delectSelectVideo(cid, phome2, cloudToken.token, time, 0, new CloudAPI.OperatorListener() {
                            @Override
                            public void operatorResult(boolean ret) {
                                SLog.e("del cloud video result"+ret);
                            }
                        });
                    }
                }
            });
        }else{
             for(long time:videoTimes) {
                CloudAPI.getInstance().delectSelectVideo(cid, phome, Oss.get().cloudToken.token, time, 0, new CloudAPI.OperatorListener() {
                    @Override
                    public void operatorResult(boolean ret) {
                        SLog.e("del cloud video result"+ret);
                    }
                });
            }
        }
    }

    /**
     * Index handling matches remove: out-of-range indexes are skipped before the cloud deletion.
     */
    public void deleteOssVideo(String cid,List<Integer> indexList) {
        MessageStructHolder holder = getMessageHolder(cid);
        if(holder ==null){
            SLog.e("MessageProvider:deleteOssVideo error cid is null");
            return;
        }
        deleteOssVideoInternal(cid,holder.getMessageListByIndexList(indexList));
    }

    /**
     * Duplicates are detected with contains, so an observer equal to one already registered for
     * this cid is not added twice.
     */
    public void addObserver(String cid, MessageStateObserver observer) {
        if(TextUtils.isEmpty(cid)){
            SLog.e("MessageProvider:addObserver cid is null");
            return;
        }
        List<MessageStateObserver> observerList = messageStateObserverMap.get(cid);
        if(observerList==null){
            observerList = new ArrayList<>();
            messageStateObserverMap.put(cid,observerList);
        }
        if(!observerList.contains(observer)){
            observerList.add(observer);
        }
    }

    /**
     * Does nothing if no list exists for the cid. An observer registered more than once is not
     * possible, so one remove call detaches it.
     */
    public void  removeObserver(String cid,MessageStateObserver observer){
        if(TextUtils.isEmpty(cid)){
            SLog.e("MessageProvider:removeObserver cid is null");
            return;
        }
        List<MessageStateObserver> observerList = messageStateObserverMap.get(cid);
        if(observerList!=null){
            observerList.remove(observer);
        }
    }

    /**
     * msgId is not used. The result is the same as getMessageHolder(cid).
     */
    private MessageStructHolder getMessageStructHolderById(String cid,int msgId) {
        MessageStructHolder holder = getMessageHolder(cid);
        return holder;
    }

    /**
     * Holder content is touched only when the helper reports the notification as safe.
     * List-bearing notifications replace the content, because clear is true. A 16611 reply removes
     * messages by its time list, and a 16605 reply empties the raw list. Every safe notification
     * with a holder triggers a content-changed report, even when nothing changed. The response
     * report at the end runs for every notification.
     */
    @Override
    public void handleMsgpackNotification(AppMsgManager.MsgpackNotification notification) {
        Log.e(TAG, "handleMsgpackNotification: "+notification.msgId());
        String cid = MsgpackNotificationHelper.getCidFromNotification(notification);
        MessageStructHolder holder;
        if (MsgpackNotificationHelper.isSafe(notification)) {
            int msgId = notification.msgId();
            holder = getMessageStructHolderById(cid,msgId);
            Object notificationObject = notification.getNotification();
            if (holder != null) {
                if(notificationObject instanceof MsgTypeMap.TimeAware){
                    long time =((MsgTypeMap.TimeAware)notificationObject).time();
                }
                if(notificationObject instanceof  MsgTypeMap.ListAware){
                    holder.feedMessageList(((MsgTypeMap.ListAware) notificationObject).list(), true);
                }else {
                    if (msgId == 16611) {
                        MsgMsgDeleteRsp rsp = ((MsgMsgDeleteRsp) notification.getNotification());
                        holder.removeMessageByTimeList(rsp.timelist);
                    } else if (msgId == 16605) {
                        holder.clear();
                    }else if(notificationObject instanceof UniversalMsg.Respone){
                         UniversalMsg.Respone respone = (UniversalMsg.Respone)notificationObject;
                    }
                }
                reportStructHolderChanged(cid,holder);
            }
        }
        reportResponse(cid, notification);
    }

    /**
     * Only observers registered for this cid are notified.
     */
    private void reportStructHolderChanged(String cid, MessageStructHolder structHolder) {
        if(TextUtils.isEmpty(cid)){
            SLog.e("MessageProvider:reportStructHolderChanged error cid is null");
            return;
        }
        List<MessageStateObserver> observers = messageStateObserverMap.get(cid);
        if(observers!=null){
            for(MessageStateObserver observer:observers){
                observer.onMessageStructContentChanged(cid,structHolder);
            }
        }
    }

    /**
     * Every observer of every cid gets the response, with the notification's cid passed along so
     * it can filter.
     */
    private void reportResponse(String cid, AppMsgManager.MsgpackNotification notification) {
        for (Map.Entry<String, List<MessageStateObserver>> entry: messageStateObserverMap.entrySet()){
            List<MessageStateObserver> list = entry.getValue();
            if (list == null) {
                continue;
            }
            for (MessageStateObserver item: list) {
                item.onReportMessageResponse(cid,notification.msgId(), notification.getDescription(), notification.msgCode());
            }
        }
    }

    /**
     * getMessageHolder creates a holder when none exists, so this getter can add a map entry. It
     * returns 0 only for an empty cid.
     */
    public int getMessageCount(String cid) {
        MessageStructHolder holder = getMessageHolder(cid);
        if(holder !=null) {
            return holder.messageList.size();
        }
        return 0;
    }

    /**
     * Counts picture entries rather than raw messages. A message with 3 pictures adds 3 to this
     * count.
     */
    public int getMessageContentCount(String cid){
        MessageStructHolder holder = getMessageHolder(cid);
        if(holder!=null) {
            return holder.messageStructList.size();
        }
        return 0;
    }

    public Object getMessageByContentIndex(String cid, int position) {
        MessageStructHolder messageStructHolder = getMessageHolder(cid);
        for(int i =0;i<messageStructHolder.messageList.size();i++){
            Object object = messageStructHolder.messageList.get(i);
            if(object instanceof MsgData){
               MsgData item = (MsgData)object;
                if(position>0)
                    item.urllist.size();
            }
        }
        return null;
    }

    /**
     * Returns null when the holder is missing or position is not below the struct count.
     */
    public MessageStruct getMessageStructByContentIndex(String cid, int position) {
        Log.e(TAG, "getMessageStructByContentIndex: "+cid +",position:" +position);
        MessageStructHolder holder = getMessageHolder(cid);
        if(holder!=null && position<holder.messageStructList.size()){
            return holder.messageStructList.get(position);
        }
        return null;
    }

    /**
     * Several entries from one message share a time, so this returns the first picture of the
     * first message with that time.
     */
    public MessageStruct getMessageStructByContentTime(String cid, long time) {
        MessageStructHolder holder = getMessageHolder(cid);
        if(holder !=null){
            for(MessageStruct struct:holder.messageStructList){
                if(struct.time == time)
                    return  struct;
            }
        }
        return  null;
    }

    /**add msg head struct to list for adapter**/
    public void createAIMessageStructHolder(String mCid, List<MessageMapper.DPHeader> dpCameraAIWarmMsgs, Boolean mCloud, int deviceType) {
        // A null holder, which happens for an empty cid, matches neither branch and nothing is
        // fed. Both paths append, because clear is false, and add structs decoded from DPHeader
        // entries.
        MessageStructHolder aiHolder = getMessageHolder(mCid);
        if(aiHolder instanceof  AIMessageStructHolder){
            AIMessageStructHolder holder = ((AIMessageStructHolder)aiHolder);
            holder.feedMessageList(dpCameraAIWarmMsgs, false, mCloud,deviceType);
        }else if(aiHolder instanceof MessageStructHolder){
            MessageStructHolder holder = ((MessageStructHolder)aiHolder);
            holder.feedStructMessageList(dpCameraAIWarmMsgs,false,mCloud,deviceType);
        }
    }

    public void createMessageStructHolder(String mCid, List<MsgData> msgDataList) {
        // clear is true, so the holder's raw and struct lists are replaced by msgDataList.
        getMessageHolder(mCid).feedMessageList(msgDataList,true);
    }

    /**
     * One displayable picture. position is the struct list size at creation. index is the picture
     * slot inside its message, or a derived slot for DPHeader entries.
     */
    public static class MessageStruct implements MsgTypeMap.TimeAware, MsgTypeMap.CidAware {
        public long time;
        public String cid;
        public int index;
        public int position;    // adapter position
        public GlideUrl glideUrl;

        public MessageStruct(String cid, long time, GlideUrl glideUrl, int position, int index) {
            this.cid = cid;
            this.time = time;
            this.glideUrl = glideUrl;
            this.position = position;
            this.index = index;
        }

        @Override
        public long time() {
            return time;
        }

        @Override
        public String cid() {
            return cid;
        }
    }

    /**
     * First runs the base feed, which adds structs for PictureAware objects. It then appends
     * structs decoded from each DPHeader in the same call.
     */
    public static class AIMessageStructHolder extends MessageStructHolder{

        AIMessageStructHolder(String cid, int os) {
            super(cid, os);
        }

        public void feedMessageList(List objects, boolean clear, boolean cloud, int deviceType){
            super.feedMessageList(objects,clear);
            int os = Integer.valueOf(this.os);
            // Picture count per alarm: the cloud count when cloud is true, otherwise the local
            // count, both looked up by device OS.
            int num = cloud ? DeviceParamUtil.numberOfCloudsPicture(os) : DeviceParamUtil.getMessagePicNumber(os);
            for (int i = 0; i < objects.size(); ++i) {
                Object object = objects.get(i);
                if (object instanceof MessageMapper.DPHeader) {
                    MessageMapper.DPHeader head = (MessageMapper.DPHeader) object;
                    // msgId 526 is decoded as an AI warm message that yields exactly one picture.
                    // JFG devices use cid/time_1.jpg, and others use the 7day AI path.
                    if (head.msgId == 526) {
                        MessageMapper.DPCameraAIWarmMsg warmMsg = MsgPackUtils.unpackNoThrow(head.bytes, MessageMapper.DPCameraAIWarmMsg.class);
                        if (warmMsg != null) {
                            GlideUrl glideUrl = OssHelper.applySinger(warmMsg.regionType, deviceType == Constants.JFG_DEVICE ? super.getImagePath2(warmMsg.time + "_1") : super.getImagePath(warmMsg.time));
                            messageStructList.add(new MessageStruct(cid, warmMsg.time, glideUrl, messageStructList.size(), i));
                        }
                        continue;
                    }
                    MessageMapper.DPAlarm ossMsg = MsgPackUtils.unpackNoThrow(head.bytes, MessageMapper.DPAlarm.class);
                    if (ossMsg != null) {
                        // total caps the pictures at num. For example, num 3 with fileIndex 5
                        // gives k = 1..3, paths cid/time_1.jpg to cid/time_3.jpg, and for header i
                        // = 2, indexes 6, 7 and 8. A fileIndex of 0 or less adds nothing.
                        int total = Math.min(num, ossMsg.fileIndex);
                        for (int k = 1; k <= total; k++) {
                            GlideUrl glideUrl = OssHelper.applySinger(ossMsg.ossType,
                                    (ossMsg.fileIndex == 1  && deviceType == Constants.AI_DEVICE) ? super.getImagePath(ossMsg.time) : super.getImagePath2(ossMsg.time + "_" + k));
                            messageStructList.add(new MessageStruct(cid, ossMsg.time, glideUrl, messageStructList.size(), i * total + k - 1));
                        }
                    }
                }
            }
        }
    }

    /***to create ai warm msg struct**/
    public static class MessageStructHolder {
        protected String cid;
        protected String account;
        protected int os;
        protected List<?> messageList = new ArrayList<>();
        protected List<MessageStruct> messageStructList = new ArrayList<>();
        protected List<Long> pictureTimeList = new ArrayList<>();

        MessageStructHolder(String cid, int os) {
            this.cid = cid;
            this.os = os;
            // The bound phone is read once here and used as account in the AI image path.
            this.account = PreferenceUtil.getBindingPhone(ContextUtils.getContext());
        }

        /** ai warm msg oss image path **/
        private String getImagePath(long time) {
            // For account A, cid C and time 100 this gives 7day/A/AI/C/100.jpg.
            return "7day/" + account + "/" + "AI" + "/" + cid + "/" + time + ".jpg";
        }

        private String getImagePath2(String time) {
            // For cid C and argument "100_2" this gives C/100_2.jpg.
            return cid + "/" + time + ".jpg";
        }

        /**
         * With clear set, both the raw and struct lists start empty, so positions run 0..n-1.
         * Every object is kept as a raw message, and PictureAware ones add one struct per picture.
         * The time falls back to 0 when the object is not time-aware.
         */
        public void feedMessageList(List objects , boolean clear){
            if(clear){
                messageList.clear();
                messageStructList.clear();
            }
            messageList.addAll(objects);
            for(Object object :objects){
                if(object instanceof MsgTypeMap.PictureAware){
                    List<GlideUrl> pictures = ((MsgTypeMap.PictureAware)object).getPictures();
                    long time = 0;
                    if(object instanceof  MsgTypeMap.TimeAware){
                        time = ((MsgTypeMap.TimeAware)object).time();
                    }
                    for(int i=0;i<pictures.size();i++){
                        GlideUrl url = pictures.get(i);
                        messageStructList.add(new MessageStruct(cid,time,url,messageStructList.size(),i));
                    }
                }
            }
        }

        /**
         * Applies the same DPHeader decoding as the AI holder to a plain holder, using this
         * holder's path builders.
         */
        public void feedStructMessageList(List objects, boolean clear, boolean cloud, int deviceType){
            feedMessageList(objects,clear);
            int os = Integer.valueOf(this.os);
            int num = cloud ? DeviceParamUtil.numberOfCloudsPicture(os) : DeviceParamUtil.getMessagePicNumber(os);
            for (int i = 0; i < objects.size(); ++i) {
                Object object = objects.get(i);
                if (object instanceof MessageMapper.DPHeader) {
                    MessageMapper.DPHeader head = (MessageMapper.DPHeader) object;
                    if (head.msgId == 526) {
                        MessageMapper.DPCameraAIWarmMsg warmMsg = MsgPackUtils.unpackNoThrow(head.bytes, MessageMapper.DPCameraAIWarmMsg.class);
                        if (warmMsg != null) {
                            GlideUrl glideUrl = OssHelper.applySinger(warmMsg.regionType, deviceType == Constants.JFG_DEVICE ? this.getImagePath2(warmMsg.time + "_1") : getImagePath(warmMsg.time));
                            messageStructList.add(new MessageStruct(cid, warmMsg.time, glideUrl, messageStructList.size(), i));
                        }
                        continue;
                    }
                    MessageMapper.DPAlarm ossMsg = MsgPackUtils.unpackNoThrow(head.bytes, MessageMapper.DPAlarm.class);
                    if (ossMsg != null) {
                        int total = Math.min(num, ossMsg.fileIndex);//防止ossMsg.fileIndex大于num的时候
                        for (int k = 1; k <= total; k++) {
                            GlideUrl glideUrl = OssHelper.applySinger(ossMsg.ossType,
                                    (ossMsg.fileIndex == 1 && deviceType == Constants.AI_DEVICE) ? this.getImagePath(ossMsg.time) : this.getImagePath2(ossMsg.time + "_" + k));
                            messageStructList.add(new MessageStruct(cid, ossMsg.time, glideUrl, messageStructList.size(), i * total + k - 1));
                        }
                    }
                }
            }
        }

        //loadmore
        public long nextLoadTime(){
            // Returns the time of the last raw message. It returns 0 when the list is empty or the
            // last entry is not time-aware.
            if(messageList.isEmpty())
                return 0;
            Object object = messageList.get(this.messageList.size()-1);
            long time = 0;
            if(object instanceof MsgTypeMap.TimeAware){
                time =((MsgTypeMap.TimeAware)object).time();
            }
            return  time;
        }

        /**
         * Returns the live list, so callers see and affect later changes.
         */
        public List getMessageList(){
            return messageList;
        }

        public Object getMessageByIndex(int position){
            if(position <0 || position >= messageList.size()){
                return  null;
            }
            return  messageList.get(position);
        }

        /**
         * Invalid indexes are skipped. A repeated index yields the same message twice.
         */
        public List<Object> getMessageListByIndexList(List<Integer> indexList){
            List<Object> objectList = new ArrayList<>();
            if(indexList !=null){
                for (Integer index:indexList){
                    if(index<0 || index>=messageList.size()){
                        continue;
                    }
                    objectList.add(messageList.get(index));
                }
            }
            return objectList;
        }

        /**
         * Each requested time scans every message. A time given twice adds its matches twice.
         */
        public List getMessageByTimeList(List<Long> timeList){
            List<Object> objectList = new ArrayList<>();
            if(timeList !=null){
                for(Long time :timeList){
                    for(Object object:messageList){
                        if(object instanceof MsgTypeMap.TimeAware){
                            if(time ==((MsgTypeMap.TimeAware)object).time()){
                                objectList.add(object);
                            }
                        }
                    }
                }
            }
            return objectList;
        }

        /**
         * Only the raw list is trimmed. The struct list is left as it was.
         */
        public void removeMessageByTimeList(List<Long> timeList){
            List remove = getMessageByTimeList(timeList);
            messageList.removeAll(remove);
        }

        /**
         * Empties only messageList. messageStructList keeps its entries until the next feed with
         * clear set.
         */
        public void clear(){
            messageList.clear();
        }

        public void removeMessageByIndexList(List<Integer> indexList){
            List<Object> objectList = getMessageListByIndexList(indexList);
            if(objectList!=null) {
                messageList.removeAll(objectList);
            }
        }
    }

    /**
     * onMessageStructContentChanged fires per cid after a holder update. onReportMessageResponse
     * fires for every notification, whatever cid it carries.
     */
    public interface MessageStateObserver {
        void onMessageStructContentChanged(String cid,MessageStructHolder structHolder);
        void onReportMessageResponse(String cid, int msg, String des, int code);
    }
}
