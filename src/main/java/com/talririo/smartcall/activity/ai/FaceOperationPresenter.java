/*
 * Builds RxJava pipelines that manage registered persons, faces and visitor messages for the AI
 * camera screens. HTTP calls post a JSON action to the server's /aiapp endpoint, with the token,
 * server and account taken from the shared OssState. Message-bus calls pack a request with
 * MsgPackUtils and send it through JniPlay or MyApp.wsRequest, then wait on RxBus for the
 * DP.MHeader whose seq matches. Static methods return cold Observables subscribed on the io
 * scheduler. Instance methods add loading callbacks, a timeout and main-thread delivery, then map
 * each result onto a delegate callback, mostly through ResultCodeParser.
 */
package com.talririo.smartcall.activity.ai;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.talririo.publicApi.DP;
import com.talririo.publicApi.JniPlay;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.UniversalMsg;
import com.talririo.smartcall.activity.facemanager.GroupPresent;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.entity.RxBus;
import com.talririo.smartcall.entity.msg.DeleteFaceReq;
import com.talririo.smartcall.entity.msg.MessageMapper;
import com.talririo.smartcall.entity.msg.req.FaceFigureParam;
import com.talririo.smartcall.entity.msg.rsp.StrongerRsp;
import com.talririo.smartcall.oss.OssHelper;
import com.talririo.smartcall.oss.OssPresenter;
import com.talririo.smartcall.oss.entity.OssState;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.NetUtil;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.lordario.SLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Each instance wraps one OssState, while mType and the Gson parser are static and shared by every
 * instance and by the static pipeline builders.
 */
public class FaceOperationPresenter {
    public static final String TAG = "FaceOperationWrapper";
    public static final int UNKNOWN_ERROR = -1;
    public static final String OSS_TOKEN_PREFIX = "OSS_TOKEN_PREFIX_";
    public static final String OSS_TOKEN_EXPIRE_PREFIX = "OSS_TOKEN_EXPIRE_PREFIX_";


    public static final int DELETE = 1;
    public static final int UN_DELETE = 0;
    /**
     * Passed as the operation argument of deleteFaceFromDP by deleteFace.
     */
    public static final int ONLY_DELETE_FACE = 1;

    /**
     * deleteFace sends TYPE_FACE when isStoreType is true and TYPE_PERSON otherwise.
     */
    public static final int TYPE_FACE = 1;
    public static final int TYPE_PERSON = 2;


    /**
     * Result codes read from the "code" field of server replies. ResultCodeParser treats 0 and 200
     * as success and -1 or 102 as a generic error. It sends 100 and 101 to their own callbacks,
     * and 103 to 107 and 111 to register callbacks only when the delegate can take them.
     */
    public static final int SUCCESS_200 = 200;
    public static final int SUCCESS_0 = 0;
    public static final int PERMISSION_DENIED_100 = 100;
    public static final int INVALID_PARAMS_101 = 101;
    public static final int SERVER_INTERNAL_ERROR_102 = 102;
    public static final int REGISTER_NO_FACE_103 = 103;
    public static final int REGISTER_FACE_SMALL_104 = 104;
    public static final int REGISTER_MULTI_FACE_105 = 105;
    public static final int REGISTER_NO_FEATURES_IN_FACE_106 = 106;
    public static final int REGISTER_REG_USER_107 = 107;
    public static final int REGISTER_NOT_POSITIVE_FACE_111 = 111;


    public static final int MSG_TYPE_ALL = -1;
    public static final int MSG_TYPE_UN_REGISTER = 0;
    public static final int MSG_TYPE_VIP = 1;
    public static final int MSG_TYPE_BLACKLIST = 3;
    public static final int MSG_TYPE_WHITELIST = 4;
    public static final int MSG_TYPE_REGISTER = 5;
    public static final int MSG_TYPE_AI_MESSAGE = 17;
    public static final int MSG_TYPE_ATTENTION_USER = 23;
    /**
     * Static, so it is shared across all presenters. It is sent as person_type by
     * registerFaceToOss, listPersonV2 and listCameraPersonObservable.
     */
    public static int mType = GroupPresent.DATA_TYPE.ALL.getValue();
    /**
     * Writes the static field, so it changes the person_type of later requests from every
     * instance. The value is read inside each create lambda at subscription time, so call this
     * before subscribing.
     */
    public void setType(int type) {
        mType = type;
    }

    /**
     * Supplies server, account, cid, ossType and the auth token to every request that this
     * instance builds.
     */
    private OssState ossState;

    /**
     * Gson instances are thread-safe, so this one object can parse replies on any io thread.
     */
    private static Gson mGson = new Gson();

    public FaceOperationPresenter(OssState ossState) {
        this.ossState = ossState;
    }

    /**
     * Forwards to the static overload, using this presenter's ossState.
     */
    public Disposable performRegisterFaceAction(String selectedPerson, String filePath, String cid, FaceOperationDelegate delegate) {
        return performRegisterFaceAction(ossState, selectedPerson, filePath, cid, delegate);
    }

    /**
     * Wraps the callback-based OSS upload in an Observable. It emits a single true on success,
     * then completes. On failure the ClientException, or the ServiceException when there is no
     * ClientException, is passed to onError. The upload runs on the io scheduler.
     */
    public static Observable<Boolean> putFileToCloud(String objectName, String filePath) {
        // The Observable is cold, so each subscription starts a new upload. No cancellable is
        // registered with the emitter, so disposing only stops delivery and does not stop the
        // OssHelper call.
        return Observable.create((ObservableEmitter<Boolean> emitter)
                -> OssHelper.putFileToCloud(objectName, filePath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.e(TAG, "put file success");
                emitter.onNext(true);
                emitter.onComplete();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException e) {
                Exception error = clientExcepion != null ? clientExcepion : e;
                Log.e(TAG, "onFailure: " + (error != null ? error.getMessage() : null));
                emitter.onError(error);
            }
        })).subscribeOn(Schedulers.io());
    }

    /**
     * Posts a RegisterCameraPerson action synchronously, because execute() blocks the io thread,
     * and emits the reply's "code". A missing code becomes UNKNOWN_ERROR (-1), which
     * ResultCodeParser reports as onOperationError. A network failure or a non-JSON body throws
     * inside create, and RxJava turns that into onError.
     */
    public static Observable<Integer> registerFaceToOss(OssState ossState, long time, String publicPersonId, String objectname, String cid) {
        return Observable.create((ObservableEmitter<Integer> emitter) -> {
            PostRequest request = OkGo.post(ossState.server + "/aiapp");
            JSONObject register = new JSONObject();
            register.put("action", "RegisterCameraPerson");
            register.put("auth_token", ossState.getOssToken());
            register.put("time", time);
            register.put("person_name", publicPersonId);
            // Reads the static mType when the Observable is subscribed, not when it is built.
            register.put("person_type", mType);
            register.put("account", ossState.account);
            register.put("image_url", objectname);
            register.put("oss_type", ossState.ossType);
            register.put("cid", cid);
            // The session id comes from preferences through the application context, not from
            // ossState.
            register.put("session", PreferenceUtil.getSessionId(ContextUtils.getContext()));
            // The body is the JSON text, sent with the form-urlencoded media type. The HTTP-based
            // actions above the list calls all post it this way.
            Response response = request.upRequestBody(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), register.toString())).execute();
            // Reads the whole body as a string. An empty or non-JSON body makes the JSONObject
            // constructor throw, and the pipeline reports that through its error branch.
            JSONObject registerByFace = new JSONObject(response.body().string());
            SLog.e("FaceOperationWrapperRegisterByFace response:" + registerByFace);
            emitter.onNext(registerByFace.optInt("code", UNKNOWN_ERROR));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }


    /**
     * Uploads the image, then fetches a token, then registers the uploaded object as a person. The
     * whole chain has one 30-second timeout covering all three steps. It returns null without
     * subscribing when there is no network, so callers must null-check before dispose().
     */
    public static Disposable performRegisterFaceAction(OssState ossState, String selectedPerson, String filePath, String cid, FaceOperationDelegate delegate) {
        // The time is in seconds, and the same value names the uploaded object and is sent as
        // "time". For example, account "abc" and time 1000 give the object
        // "long/abc/AI/1000.jpeg", which registration receives as "/long/abc/AI/1000.jpeg".
        long time = System.currentTimeMillis() / 1000L;
        String objectName = String.format(Locale.getDefault(), "long/%s/AI/%d.jpeg", ossState.account, time);
        Context ctx = ContextUtils.getContext();
        if (!NetUtil.isNetworkAvailable(ctx)) {
            delegate.onOperationNoNetwork();
            return null;
        }
        // onLoading runs on the calling thread at subscription, because subscribeOn only moves the
        // upstream work. firstElement keeps only the first code. doFinally sits after observeOn,
        // so onDismissLoading fires once on success, error or dispose.
        return putFileToCloud(objectName, filePath)
                .doOnSubscribe(disposable -> delegate.onLoading())
                .flatMap(s -> OssPresenter.getOssToken(ossState))
                .flatMap(ossToken -> registerFaceToOss(ossState, time, selectedPerson,
                        "/" + objectName, cid))
                .firstElement()
                .timeout(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(delegate::onDismissLoading)
                .subscribe(integer -> ResultCodeParser.parseResultCode(integer, delegate), throwable -> {
                    // The timeout operator raises TimeoutException, which is reported separately.
                    // Upload, token and HTTP failures all fall through to onOperationError.
                    if (throwable instanceof TimeoutException) {
                        delegate.onOperationTimeout();
                    } else
                        delegate.onOperationError();
                    throwable.printStackTrace();
                });
    }

    /**
     * Fetches a token, then posts ChangePersonType. The fetch and the call share a 10-second
     * timeout, and the result code goes through ResultCodeParser. Like the other network-checked
     * methods, it returns null and calls onOperationNoNetwork when offline.
     */
    public Disposable changePersonType(String personId, int personType, FaceOperationDelegate delegate) {
        Context context = ContextUtils.getContext();
        if (!NetUtil.isNetworkAvailable(context)) {
            delegate.onOperationNoNetwork();
            return null;
        }

        // flatMap subscribes to the HTTP Observable only after the token stream emits, so
        // ossState.getOssToken() inside it is read after the fetch.
        return OssPresenter.getOssToken(this.ossState)
                .doOnSubscribe(disposable -> delegate.onLoading())
                .flatMap(s -> changePersonType(this.ossState, personId, personType))
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(delegate::onDismissLoading)
                .subscribe(integer -> ResultCodeParser.parseResultCode(integer, delegate), throwable -> {
                    if (throwable instanceof TimeoutException) {
                        delegate.onOperationTimeout();
                    } else
                        delegate.onOperationError();
                    throwable.printStackTrace();
                    SLog.e(throwable.getMessage());
                });
    }

    /**
     * Same flow as changePersonType, but it posts AccessControlAuth with the person, camera cid
     * and type.
     */
    public Disposable accessControlAuth(String personId, String cid, int type, FaceOperationDelegate delegate) {
        Context context = ContextUtils.getContext();
        if (!NetUtil.isNetworkAvailable(context)) {
            delegate.onOperationNoNetwork();
            return null;
        }
        return OssPresenter.getOssToken(this.ossState)
                .doOnSubscribe(disposable -> delegate.onLoading())
                .flatMap(s -> accessAuth(this.ossState, personId, cid, type))
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(delegate::onDismissLoading)
                .subscribe(result -> ResultCodeParser.parseResultCode(result, delegate), throwable -> {
                    if (throwable instanceof TimeoutException) {
                        delegate.onOperationTimeout();
                    } else
                        delegate.onOperationError();
                    throwable.printStackTrace();
                    SLog.e(throwable.getMessage());
                });
    }

    /**
     * Fetches a token, then posts DeletePerson for personId, and maps the reply code through
     * ResultCodeParser.
     */
    public Disposable deletePerson(String personId, boolean isStoreType, FaceOperationDelegate delegate) {
        Context context = ContextUtils.getContext();
        if (!NetUtil.isNetworkAvailable(context)) {
            delegate.onOperationNoNetwork();
            return null;
        }
        return OssPresenter.getOssToken(this.ossState)
                .doOnSubscribe(disposable -> delegate.onLoading())
                .flatMap(ossToken -> deletePersonFromOss(this.ossState, personId))
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(delegate::onDismissLoading)
                .subscribe(result -> ResultCodeParser.parseResultCode(result, delegate), throwable -> {
                    if (throwable instanceof TimeoutException) {
                        delegate.onOperationTimeout();
                    } else
                        delegate.onOperationError();
                    throwable.printStackTrace();
                    SLog.e(throwable.getMessage());
                });
    }

    /**
     * currentTime is taken when this method builds the Observable. In deletePerson that happens
     * inside flatMap, just after the token emits. The reply "code" is emitted, or -1 when it is
     * absent.
     */
    public static Observable<Integer> deletePersonFromOss(OssState ossState, String personId) {
        long currentTime = System.currentTimeMillis() / 1000L;
        return Observable.create((ObservableEmitter<Integer> emitter) -> {
            String action = ossState.server + "/aiapp";
            JSONObject delete = new JSONObject();
            delete.put("action", "DeletePerson");
            delete.put("auth_token", ossState.getOssToken());
            delete.put("time", currentTime);
            delete.put("person_id", personId);
            Response response = OkGo.post(action).upRequestBody(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), delete.toString())).execute();
            JSONObject deletePerson = new JSONObject(response.body().string());
            SLog.e("DeletePerson response:" + deletePerson);
            emitter.onNext(deletePerson.optInt("code", UNKNOWN_ERROR));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Posts ChangePersonType with the new person_type, and emits the reply code or -1.
     */
    public static Observable<Integer> changePersonType(OssState ossState, String personId, int personType) {
        long currentTime = System.currentTimeMillis() / 1000L;
        return Observable.create((ObservableEmitter<Integer> emitter) -> {
            String action = ossState.server + "/aiapp";
            JSONObject delete = new JSONObject();
            delete.put("action", "ChangePersonType");
            delete.put("auth_token", ossState.getOssToken());
            delete.put("time", currentTime);
            delete.put("person_id", personId);
            delete.put("person_type", personType);
            Response response = OkGo.post(action).upRequestBody(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), delete.toString())).execute();
            JSONObject result = new JSONObject(response.body().string());
            SLog.e("AccessControlAuth response:" + result);
            emitter.onNext(result.optInt("code", UNKNOWN_ERROR));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Posts AccessControlAuth, and emits the reply code or -1.
     */
    public static Observable<Integer> accessAuth(OssState ossState, String personId, String cid, int type) {
        long currentTime = System.currentTimeMillis() / 1000L;
        return Observable.create((ObservableEmitter<Integer> emitter) -> {
            String action = ossState.server + "/aiapp";
            JSONObject delete = new JSONObject();
            delete.put("action", "AccessControlAuth");
            delete.put("auth_token", ossState.getOssToken());
            delete.put("time", currentTime);
            delete.put("person_id", personId);
            delete.put("type", type);
            delete.put("cid", cid);
            Response response = OkGo.post(action).upRequestBody(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), delete.toString())).execute();
            JSONObject result = new JSONObject(response.body().string());
            SLog.e("AccessControlAuth response:" + result);
            emitter.onNext(result.optInt("code", UNKNOWN_ERROR));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Sends a delete-face request over the message bus and emits the int code from the matching
     * reply. The order matters: the RxBus listener is attached first, then the emitter's
     * disposable, then the bytes are sent. A reply that arrives quickly cannot be missed, and a
     * downstream dispose, such as the caller's timeout, detaches the listener.
     */
    public static Observable<Integer> deleteFaceFromDP(OssState ossState, int type, String personId, int operation) {
        return Observable.create((ObservableEmitter<Integer> emitter) -> {
            DeleteFaceReq reqByte = new DeleteFaceReq(ossState.cid, type, personId, operation);
            // The request carries its own seq. Replies on RxBus are matched on that seq, so the
            // reply to this exact request is picked out.
            UniversalMsg.Request request = new UniversalMsg.Request(18, MsgPackUtils.pack(reqByte));
            Disposable subscribe = RxBus.get().toObservable(DP.MHeader.class)
                    .filter(it -> (it.seq == request.seq))
                    .firstElement()
                    .subscribe(header -> {
                        // An unpack failure thrown here is routed by RxJava to the error consumer,
                        // emitter::onError, so it reaches the caller's error branch.
                        UniversalMsg.Respone rspByte = MsgPackUtils.unpack(header.source, UniversalMsg.Respone.class);
                        Integer code = MsgPackUtils.unpack(rspByte.rsp, int.class);
                        emitter.onNext(code);
                        emitter.onComplete();
                    }, emitter::onError);
            // Disposing the emitter disposes the bus subscription, unless it already ended after
            // its first element. The AtomicBoolean records the call so that isDisposed answers
            // consistently across threads.
            emitter.setDisposable(new Disposable() {
                private AtomicBoolean isDisposed = new AtomicBoolean(false);

                @Override
                public void dispose() {
                    isDisposed.set(true);
                    if (!subscribe.isDisposed())
                        subscribe.dispose();
                }

                @Override
                public boolean isDisposed() {
                    return isDisposed.get();
                }
            });
            Log.i(TAG, "deleteFaceFromDP" + type + "," + personId + "," + operation);
            // Sent through JniPlay.SendBytes as request.toBytes(), unlike the visitor calls below,
            // which use MyApp.wsRequest.
            JniPlay.SendBytes(request.toBytes());
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches a token, then deletes only the face, using ONLY_DELETE_FACE, through the message
     * bus. isStoreType chooses TYPE_FACE or TYPE_PERSON. The reply code goes through
     * ResultCodeParser under a 10-second timeout.
     */
    public Disposable deleteFace(String personId, boolean isStoreType, FaceOperationDelegate delegate) {
        Context context = ContextUtils.getContext();
        if (!NetUtil.isNetworkAvailable(context)) {
            delegate.onOperationNoNetwork();
            return null;
        }
        return OssPresenter.getOssToken(this.ossState)
                .doOnSubscribe((disposable) -> delegate.onLoading())
                .flatMap(ossToken -> deleteFaceFromDP(this.ossState, isStoreType ? TYPE_FACE : TYPE_PERSON, personId, ONLY_DELETE_FACE))
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(delegate::onDismissLoading)
                .subscribe(result -> ResultCodeParser.parseResultCode(result, delegate), throwable -> {
                    if (throwable instanceof TimeoutException) {
                        delegate.onOperationTimeout();
                    } else
                        delegate.onOperationError();
                    throwable.printStackTrace();
                    SLog.e(throwable.getMessage());
                });
    }

    /**
     * Emits the request seq, sends the bytes and completes. flatMap then listens on RxBus for a
     * header with that seq. Because flatMap subscribes to the bus inside onNext, before SendBytes
     * runs, the listener is attached before the request leaves. firstElement ends the wait at the
     * first match, and the reply is unpacked into AIRenamePersonRsp.
     */
    public static Observable<MessageMapper.AIRenamePersonRsp> renamePersonFromDP(OssState ossState, String personId, String personName) {
        return Observable.create((ObservableEmitter<Long> emitter) -> {
            MessageMapper.AIRenamePersonReq reqByte = new MessageMapper.AIRenamePersonReq(ossState.cid, personId, personName);
            UniversalMsg.Request request = new UniversalMsg.Request(20, MsgPackUtils.pack(reqByte));
            emitter.onNext(request.seq);
            // This request is serialized with MsgPackUtils.pack(request), where the others use
            // request.toBytes().
            JniPlay.SendBytes(MsgPackUtils.pack(request));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .flatMap(seq ->
                        RxBus.get().toObservable(DP.MHeader.class)
                                .filter(header -> header.seq == seq))
                .firstElement()
                .map(header -> {
                    UniversalMsg.Respone rspByte = MsgPackUtils.unpack(header.source, UniversalMsg.Respone.class);
                    MessageMapper.AIRenamePersonRsp result = MsgPackUtils.unpack(rspByte.rsp,
                            MessageMapper.AIRenamePersonRsp.class);
                    return result;
                }).toObservable();
    }

    /**
     * It has no network check and no loading callbacks. Success requires a non-null reply whose
     * ret is 0. A non-zero ret, a timeout or any other error all call onOperationError.
     */
    public Disposable renamePerson(String personId, String personName, FaceOperationDelegate delegate) {
        return renamePersonFromDP(ossState, personId, personName)
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    if (rsp != null && rsp.ret == 0) {
                        Log.e(TAG, "renamePerson: " + rsp.cid + "," + rsp.personID + "," + rsp.personName + "," + rsp.ret);
                        delegate.onFaceOperationSuccess();
                    } else
                        delegate.onOperationError();
                }, throwable -> {
                    delegate.onOperationError();
                    SLog.e(throwable.getMessage());
                });
    }

    /**
     * Requests a visitor list over the websocket and emits the unpacked VisitorList from the reply
     * with the matching seq. isStarTab becomes 1 or 0 in the third FaceFigureParam argument. The
     * log at the start runs when the Observable is built, not when it is subscribed.
     */
    public static Observable<MessageMapper.VisitorList> getVisitorList(OssState ossState, int personType, long beginTime, boolean isStarTab) {
        Log.e("FACE", "type is:" + personType + ",time is:" + beginTime + ",star is:" + isStarTab);

        return Observable.create((ObservableEmitter<Long> emitter) -> {
            FaceFigureParam param = isStarTab ? new FaceFigureParam(ossState.cid, beginTime, 1, personType) : new FaceFigureParam(ossState.cid, beginTime, 0, personType);
            UniversalMsg.Request request = new UniversalMsg.Request(25, MsgPackUtils.pack(param));
            // The callee is set explicitly to an empty string before serializing.
            request.callee = "";
            // The seq is emitted before wsRequest, so flatMap's RxBus listener is in place when
            // the reply comes back.
            emitter.onNext(request.seq);
            byte[] bytes = request.toBytes();
            Log.e(TAG, "getVisitorList:" + MsgPackUtils.unpackToStrNoThrow(bytes) + ","
                    + MsgPackUtils.unpackToStrNoThrow(request.req));
            MyApp.wsRequest(bytes);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .flatMap(seq ->
                        RxBus.get().toObservable(DP.MHeader.class)
                                .filter(header -> header.seq == seq))
                .firstElement()
                .map(header -> {
                    UniversalMsg.Respone rspByte = MsgPackUtils.unpack(header.source, UniversalMsg.Respone.class);
                    MessageMapper.VisitorList result = MsgPackUtils.unpack(rspByte.rsp,
                            MessageMapper.VisitorList.class);
                    return result;
                }).toObservable();
    }

    /**
     * Wraps the static call with loading callbacks and a 10-second timeout. It passes the result
     * to onVisitorListReady with fuzzySearch set to true.
     */
    public Disposable getVisitorList(int personType, long beginTime, boolean isStarTab, AIMessageOperationDelegate delegate) {
        return getVisitorList(ossState, personType, beginTime, isStarTab)
                .doOnSubscribe(disposable -> delegate.onLoading())
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(delegate::onDismissLoading)
                .subscribe(header -> {
                    if (header instanceof MessageMapper.VisitorList) {
                        delegate.onVisitorListReady(header, true);
                    } else delegate.onOperationError();
                }, throwable -> {
                    if (throwable instanceof TimeoutException) {
                        delegate.onOperationTimeout();
                    } else {
                        Log.getStackTraceString(throwable);
                        delegate.onOperationError();
                    }
                    SLog.e(throwable.getMessage());
                });
    }

    /**
     * Requests a visitor's message list by cid, person type, person id, start time and
     * temperatureType. It waits for the reply whose seq matches and unpacks it into
     * FetchMsgListRsp.
     */
    public static Observable<MessageMapper.FetchMsgListRsp> getVisitorMessageList(int temperatureType, OssState ossState, int personType, String personId, long beginTime, boolean isStarTab) {
        return Observable.create((ObservableEmitter<Long> emitter) -> {
            MessageMapper.FetchMsgListReq reqParam = new MessageMapper.FetchMsgListReq(
                    ossState.cid, personType, personId, beginTime, temperatureType);
            Log.i(TAG, "Observable getVisitorMessageList state.cid：" + ossState.cid + " msgType：" + personType + " operationId：" + personId + " sec:" + beginTime + " temperatureType:" + temperatureType);
            UniversalMsg.Request request = new UniversalMsg.Request(17, MsgPackUtils.pack(reqParam));
            emitter.onNext(request.seq);
            MyApp.wsRequest(request.toBytes());
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .flatMap(seq ->
                        RxBus.get().toObservable(DP.MHeader.class)
                                .filter(header -> header.seq == seq))
                .firstElement()
                .map(header -> {
                    UniversalMsg.Respone rspByte = MsgPackUtils.unpack(header.source, UniversalMsg.Respone.class);
                    MessageMapper.FetchMsgListRsp result = MsgPackUtils.unpack(rspByte.rsp,
                            MessageMapper.FetchMsgListRsp.class);
                    return result;
                }).toObservable();
    }

    /**
     * Always passes isStarTab as true. A null result skips every result callback, although
     * doFinally still calls onDismissLoading.
     */
    public Disposable getVisitorMessageList(int temperatureType, int personType, String personId, long beginTime, AIMessageOperationDelegate delegate) {
        return getVisitorMessageList(temperatureType, ossState, personType, personId, beginTime, true)
                .doOnSubscribe(disposable -> delegate.onLoading())
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(delegate::onDismissLoading)
                .subscribe(header -> {
                    if (header != null) {
                        delegate.onVisitorMessageListReady(header);
                    }
                }, throwable -> {
                    if (throwable instanceof TimeoutException) {
                        delegate.onOperationTimeout();
                    } else {
                        delegate.onOperationError();
                    }
                    SLog.e(throwable.getMessage());
                });
    }

    /**
     * DeleteDPReq carries its own seq and callee, so it is serialized directly with toByte() and
     * not inside a UniversalMsg.Request. A reply must match both the seq and mId 20205. The reply
     * body is unpacked straight from header.source as DeleteDPRsp. A null unpack gives -1, and
     * otherwise the result is rsp.ret.
     */
    public static Observable<Integer> deleteMessage(OssState ossState, String deviceId, List<MessageMapper.DPPair> msgBeans) {
        return Observable.create((ObservableEmitter<Long> emitter) -> {
            MessageMapper.DeleteDPReq reqParam = new MessageMapper.DeleteDPReq(msgBeans);
            reqParam.callee = deviceId;
            emitter.onNext(reqParam.seq);
            MyApp.wsRequest(reqParam.toByte());
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .flatMap(seq ->
                        RxBus.get().toObservable(DP.MHeader.class)
                                .filter(header -> {
                                    return header.seq == seq && header.mId == 20205;
                                }))
                .firstElement()
                .map(header -> {
                    Log.e("aaaa", "aaaaa");
                    MessageMapper.DeleteDPRsp rsp = (MsgPackUtils.unpack(header.source,
                            MessageMapper.DeleteDPRsp.class));
                    return rsp == null ? -1 : rsp.ret;
                }).toObservable();
    }

    /**
     * A result of 0 calls onMsgDeleted, and any other value, including -1 for a reply that could
     * not be unpacked, calls onDeleteMsgFailed. A timeout and other errors use the shared timeout
     * and error callbacks.
     */
    public Disposable deleteMessage(List<MessageMapper.DPPair> messageList, String deviceId, AIMessageOperationDelegate delegate) {
        return deleteMessage(ossState, deviceId, messageList)
                .doOnSubscribe(disposable -> delegate.onLoading())
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(delegate::onDismissLoading)
                .subscribe(header -> {
                    if (header == 0) {
                        delegate.onMsgDeleted();
                    } else {
                        delegate.onDeleteMsgFailed();
                    }
                }, throwable -> {
                    if (throwable instanceof TimeoutException) {
                        delegate.onOperationTimeout();
                    } else {
                        delegate.onOperationError();
                    }
                    SLog.e(throwable.getMessage());
                });
    }

    /**
     * Stars or unstars a person. A reply code of 0 calls onFaceOperationSuccess, and any other
     * code calls onOperationError. ResultCodeParser is not used here.
     */
    public Disposable attentionUser(String personId, boolean isStar, FaceOperationDelegate delegate) {
        return attentionUser(ossState, personId, isStar).doOnSubscribe(disposable -> delegate.onLoading())
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(delegate::onDismissLoading)
                .subscribe(header -> {
                    if (header == 0) {
                        delegate.onFaceOperationSuccess();
                    } else {
                        delegate.onOperationError();
                    }
                }, throwable -> {
                    if (throwable instanceof TimeoutException) {
                        delegate.onOperationTimeout();
                    } else {
                        delegate.onOperationError();
                    }
                    SLog.e(throwable.getMessage());
                });
    }

    /**
     * Sends AttentionUserReq with the cid, person id and the isStar flag. It waits on RxBus for
     * the matching seq and unpacks the inner response as an int.
     */
    public static Observable<Integer> attentionUser(OssState ossState, String personId, boolean isStar) {
        return Observable.create((ObservableEmitter<Long> emitter) -> {
            MessageMapper.AttentionUserReq reqParam = new MessageMapper.AttentionUserReq(ossState.cid, personId, isStar);
            UniversalMsg.Request request = new UniversalMsg.Request(23, MsgPackUtils.pack(reqParam));
            Log.e("AAAAA", "is star:" + MsgPackUtils.unpackToStrNoThrow(request.req));
            emitter.onNext(request.seq);
            MyApp.wsRequest(request.toBytes());
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .flatMap(seq ->
                        RxBus.get().toObservable(DP.MHeader.class)
                                .filter(header -> header.seq == seq))
                .firstElement()
                .map(header -> {
                    UniversalMsg.Respone rspByte = MsgPackUtils.unpack(header.source, UniversalMsg.Respone.class);
                    Integer result = MsgPackUtils.unpack(rspByte.rsp,
                            int.class);
                    return result;
                }).toObservable();
    }

    /**
     * It has no network check and no loading callbacks. Codes 0 and 200 deliver the body. Other
     * codes go to ResultCodeParser, so 100 or 101 reach their own callbacks. If the reply had no
     * body, listPersonV2 emits null, and RxJava's create emitter turns that into a
     * NullPointerException, which lands in onOperationError.
     */
    public Disposable listPerson(int offset, int limit, String name, ListPersonDelegate delegate) {
        return OssPresenter.getOssToken(this.ossState)
                .flatMap(ossToken -> listPersonV2(this.ossState, offset, limit,name))
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    // Gson leaves a missing "code" field at 0, so a reply without a code is
                    // treated as success here.
                    if (body.code == 0 || body.code == 200) {
                        delegate.onPersonListReady(body);
                    } else {
                        ResultCodeParser.parseResultCode(body.code, delegate);
                    }
                }, throwable -> {
                    if (throwable instanceof TimeoutException) {
                        delegate.onOperationTimeout();
                    } else {
                        delegate.onOperationError();
                    }
                    SLog.e(throwable.getMessage());
                });
    }

    /**
     * Same handling as listPerson. status is sent as auth_type and type as access_type, for one
     * camera cid.
     */
    public Disposable listCameraPerson(int status,int type, long offset, int limit, String cid, ListPersonDelegate delegate) {
        return OssPresenter.getOssToken(this.ossState)
                .flatMap(ossToken -> listCameraPersonObservable(status,type,this.ossState, offset, limit, cid))
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    if (body.code == 0 || body.code == 200) {
                        delegate.onPersonListReady(body);
                    } else {
                        ResultCodeParser.parseResultCode(body.code, delegate);
                    }
                }, throwable -> {
                    if (throwable instanceof TimeoutException) {
                        delegate.onOperationTimeout();
                    } else {
                        delegate.onOperationError();
                    }
                    SLog.e(throwable.getMessage());
                });
    }

    /**
     * Posts ListPersonV2 as application/json. The search text goes in person_name and the static
     * mType in person_type. The body is parsed with Gson into ListPersonBody. listPersonBody stays
     * null when the response has no body.
     */
    public static Observable<ListPersonBody> listPersonV2(OssState ossState, int offset, int limit, String search) {
        long currentTime = System.currentTimeMillis() / 1000L;
        return Observable.create((ObservableEmitter<ListPersonBody> emitter) -> {
            String url = ossState.server + "/aiapp";

            JSONObject register = new JSONObject();
            register.put("action", "ListPersonV2");
            register.put("auth_token", ossState.getOssToken());
            register.put("time", currentTime);
            register.put("offset", offset);
            register.put("limit", limit);
            register.put("person_type", mType);
            register.put("person_name", search);

            ListPersonBody listPersonBody = null;
            Response response = OkGo.post(url)
                    .upRequestBody(RequestBody.create(MediaType.parse("application/json")
                            , register.toString()))
                    .execute();
            ResponseBody body = response.body();
            if (body != null) {
                String string = body.string();
                listPersonBody = mGson.fromJson(string, ListPersonBody.class);
            }

            SLog.e("ListPerson response:" + listPersonBody);
            emitter.onNext(listPersonBody);

            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }


    /**
     * Posts ListCameraPersonByCid, with person_name fixed to an empty string, status to -1 and asc
     * to false. Only offset, limit, cid and the two type filters come from the caller.
     */
    public static Observable<ListCameraPersonBody> listCameraPersonObservable(int status,int type, OssState ossState, long offset, int limit, String cid) {
        long currentTime = System.currentTimeMillis() / 1000L;
        return Observable.create((ObservableEmitter<ListCameraPersonBody> emitter) -> {

            String url = ossState.server + "/aiapp";

            JSONObject register = new JSONObject();
            register.put("action", "ListCameraPersonByCid");
            register.put("auth_token", ossState.getOssToken());
            register.put("time", currentTime);
            register.put("offset", offset);
            register.put("limit", limit);
            register.put("cid", cid);
            register.put("person_type", mType);
            register.put("access_type", type);
            register.put("auth_type", status);
            register.put("person_name", "");
            register.put("status", -1);
            register.put("asc", false);
            ListCameraPersonBody listCameraPersonBody = null;
            Response response = OkGo.post(url)
                    .upRequestBody(RequestBody.create(MediaType.parse("application/json")
                            , register.toString()))
                    .execute();
            ResponseBody body = response.body();
            if (body != null) {
                String string = body.string();
                listCameraPersonBody = mGson.fromJson(string, ListCameraPersonBody.class);
            }

            SLog.e("ListCameraPersonByCid response:" + listCameraPersonBody);
            emitter.onNext(listCameraPersonBody);

            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches a token, then lists devices. Unlike the other calls, every reply is handed to
     * delegate.onNext together with its code, without checking the code. A null body makes the
     * create emitter fail, and that is reported as onOperationError.
     */
    public Disposable listDeviceFace(String account,BaseFaceDelegate delegate) {
        Context ctx = ContextUtils.getContext();
        if (!NetUtil.isNetworkAvailable(ctx)) {
            delegate.onOperationNoNetwork();
            return null;
        }
        return OssPresenter.getOssToken(this.ossState)
                .doOnSubscribe(disposable -> delegate.onLoading())
                .flatMap(s -> listAiDeviceFaceObservable(account,this.ossState))
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(delegate::onDismissLoading)
                .subscribe(body -> {
                    delegate.onNext(body, body.code);
                }, throwable -> {
                    if (throwable instanceof TimeoutException) {
                        delegate.onOperationTimeout();
                    } else
                        delegate.onOperationError();
                    throwable.printStackTrace();
                    SLog.e(throwable.getMessage());
                });
    }

    /**
     * Posts ListT02Device, with the caller's string sent as "search". The reply is parsed with
     * Gson into AiDeviceFaceRepositoryBody.
     */
    public static Observable<AiDeviceFaceRepositoryBody> listAiDeviceFaceObservable(String search, OssState ossState) {
        long currentTime = System.currentTimeMillis() / 1000L;
        return Observable.create((ObservableEmitter<AiDeviceFaceRepositoryBody> emitter) -> {

            String url = ossState.server + "/aiapp";

            JSONObject register = new JSONObject();
            register.put("action", "ListT02Device");
            register.put("auth_token", ossState.getOssToken());
            register.put("time", currentTime);
            register.put("search",search);
            AiDeviceFaceRepositoryBody aiDeviceFaceBody = null;
            Response response = OkGo.post(url)
                    .upRequestBody(RequestBody.create(MediaType.parse("application/json")
                            , register.toString()))
                    .execute();
            ResponseBody body = response.body();
            if (body != null) {
                String string = body.string();
                aiDeviceFaceBody = mGson.fromJson(string, AiDeviceFaceRepositoryBody.class);
            }

            SLog.e("ListT02Device response:" + aiDeviceFaceBody);
            emitter.onNext(aiDeviceFaceBody);

            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }


    /**
     * The base callback set. Loading, no-network and timeout callbacks default to no-ops, so the
     * only callback an implementation must write is onOperationError.
     */
    public interface NetworkOperationDelegate {

        default void onLoading() {
        }

        default void onDismissLoading() {
        }

        default void onOperationNoNetwork() {

        }

        default void onOperationTimeout() {

        }

        void onOperationError();
    }

    /**
     * Turns a server result code into one delegate callback. For example, 104 with a
     * RegisterFaceOperationDelegate calls onRegisterErrorFaceSmallError. The same code with a
     * plain FaceOperationDelegate, or any unlisted code such as 108, calls onOperationError.
     */
    public static class ResultCodeParser {
        public static void parseResultCode(int result, FaceOperationDelegate delegate) {
            switch (result) {
                case UNKNOWN_ERROR:
                case SERVER_INTERNAL_ERROR_102:
                    delegate.onOperationError();
                    break;
                case SUCCESS_0:
                case SUCCESS_200:
                    delegate.onFaceOperationSuccess();
                    break;
                case PERMISSION_DENIED_100:
                    delegate.onFaceOperationPermissionDenied();
                    break;
                case INVALID_PARAMS_101:
                    delegate.onFaceOperationInvalidParams();
                    break;
                case REGISTER_NO_FACE_103:
                    // The register-specific codes need the richer delegate. Otherwise they fall
                    // back to the generic error, so a plain FaceOperationDelegate still gets a
                    // callback.
                    if (delegate instanceof RegisterFaceOperationDelegate) {
                        ((RegisterFaceOperationDelegate) delegate).onRegisterErrorNoFaceError();
                    } else
                        delegate.onOperationError();
                    break;
                case REGISTER_FACE_SMALL_104:
                    if (delegate instanceof RegisterFaceOperationDelegate) {
                        ((RegisterFaceOperationDelegate) delegate).onRegisterErrorFaceSmallError();
                    } else
                        delegate.onOperationError();
                    break;
                case REGISTER_MULTI_FACE_105:
                    if (delegate instanceof RegisterFaceOperationDelegate) {
                        ((RegisterFaceOperationDelegate) delegate).onRegisterErrorMultiFaceError();
                    } else
                        delegate.onOperationError();
                    break;
                case REGISTER_NO_FEATURES_IN_FACE_106:
                    if (delegate instanceof RegisterFaceOperationDelegate) {
                        ((RegisterFaceOperationDelegate) delegate).onRegisterErrorNoFeaturesInFaceError();
                    } else
                        delegate.onOperationError();
                    break;
                case REGISTER_REG_USER_107:
                    if (delegate instanceof RegisterFaceOperationDelegate) {
                        ((RegisterFaceOperationDelegate) delegate).onRegisterErrorRegUserError();
                    } else
                        delegate.onOperationError();
                    break;

                case REGISTER_NOT_POSITIVE_FACE_111:
                    if (delegate instanceof RegisterFaceOperationDelegate) {
                        ((RegisterFaceOperationDelegate) delegate).onRegisterErrorNotPositiveFaceError();
                    } else
                        delegate.onOperationError();
                    break;
                default:
                    delegate.onOperationError();
                    break;
            }
        }
    }

    /**
     * Receives the outcomes that ResultCodeParser maps: success, permission denied and invalid
     * parameters.
     */
    public interface FaceOperationDelegate extends NetworkOperationDelegate {
        void onFaceOperationSuccess();

        void onFaceOperationPermissionDenied();

        void onFaceOperationInvalidParams();
    }

    /**
     * Extends the face delegate with one callback per registration failure code from 103 to 107
     * and 111. ResultCodeParser uses these only when the delegate implements this interface.
     */
    public interface RegisterFaceOperationDelegate extends FaceOperationDelegate {
        void onRegisterErrorNoFaceError();

        void onRegisterErrorFaceSmallError();

        void onRegisterErrorMultiFaceError();

        void onRegisterErrorNoFeaturesInFaceError();

        void onRegisterErrorRegUserError();

        void onRegisterErrorNotPositiveFaceError();
    }

    /**
     * listPerson and listCameraPerson hand either list body to onPersonListReady as a BodyHeader,
     * so receivers cast to the concrete type.
     */
    public interface ListPersonDelegate extends FaceOperationDelegate {
        void onPersonListReady(BodyHeader body);
    }

    /**
     * listDeviceFace passes every reply to onNext, with its code as a separate argument.
     */
    public interface BaseFaceDelegate extends NetworkOperationDelegate {
        void onNext(BodyHeader body, int code);
    }

    /**
     * Gson fills this from the ListPersonV2 reply, so field names must match the JSON keys.
     * toString leaves out the black, white and vip counts.
     */
    public static class ListPersonBody extends BodyHeader {
        public List<Person> data;
        public int count;

        public int black_count;
        public int white_count;
        public int vip_count;

        @Override
        public String toString() {
            return "ListPersonBody{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    ", request_id='" + request_id + '\'' +
                    ", count=" + count +
                    ", data=" + data +
                    '}';
        }
    }


    /**
     * Gson fills this from the ListCameraPersonByCid reply, with counts of authorized and
     * unauthorized persons.
     */
    public static class ListCameraPersonBody extends BodyHeader {
        public List<Person> data;
        public int count;

        public int unauthorized_count;
        public int authorized_count;

        @Override
        public String toString() {
            return "ListPersonBody{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    ", request_id='" + request_id + '\'' +
                    ", unauthorized_count=" + unauthorized_count +
                    ", authorized_count=" + authorized_count +
                    ", count=" + count +
                    ", data=" + data +
                    '}';
        }
    }
    /**
     * One device entry in the datas list of AiDeviceFaceRepositoryBody. It is declared as an
     * inner, non-static class.
     */
    public class AiDeviceFace{
        public String device_name;
        public String cid;
        public int status;
        public int face_total;
        public int face_used;
    }


    /**
     * Gson fills this from the ListT02Device reply. The list key is "datas", not "data".
     */
    public static class AiDeviceFaceRepositoryBody extends BodyHeader{
        public List<AiDeviceFace> datas;
        public int count;

        @Override
        public String toString() {
            return "ListPersonBody{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    ", request_id='" + request_id + '\'' +
                    ", count=" + count +
                    ", data=" + datas +
                    '}';
        }
    }


    /**
     * Common reply fields. Gson leaves code at 0 when the reply omits it, and the list callers
     * treat 0 as success.
     */
    public static class BodyHeader {
        public int code;
        public String msg;
        public String request_id;

        @Override
        public String toString() {
            return "BodyHeader{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    ", request_id='" + request_id + '\'' +
                    '}';
        }
    }

    /**
     * A person record parsed by Gson and passed between Android components as a Parcelable.
     * writeToParcel and the Parcel constructor must read and write the fields in the same order,
     * or the values shift into the wrong fields.
     */
    public static class Person implements Parcelable {

        public String person_id;
        public String person_name;
        public String person_desc;
        public String face_url;
        public String age;
        public String sex;
        public int person_type;
        public boolean is_star;
        public long create_time;

        /**
         * Android uses this to rebuild a Person from a Parcel and to allocate typed arrays.
         */
        public static final Creator<Person> CREATOR = new Creator<Person>() {
            @Override
            public Person createFromParcel(Parcel in) {
                return new Person(in);
            }

            @Override
            public Person[] newArray(int size) {
                return new Person[size];
            }
        };

        @Override
        public String toString() {
            return "Person{" +
                    "person_id='" + person_id + '\'' +
                    ", person_name='" + person_name + '\'' +
                    ", person_desc='" + person_desc + '\'' +
                    ", face_url='" + face_url + '\'' +
                    ", age='" + age + '\'' +
                    ", sex='" + sex + '\'' +
                    ", is_star=" + is_star +
                    '}';
        }

        protected Person(Parcel in) {
            person_id = in.readString();
            person_name = in.readString();
            person_desc = in.readString();
            face_url = in.readString();
            age = in.readString();
            sex = in.readString();
            person_type = in.readInt();
            // The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel.
            is_star = in.readInt() == 1;
            create_time = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(person_id);
            dest.writeString(person_name);
            dest.writeString(person_desc);
            dest.writeString(face_url);
            dest.writeString(age);
            dest.writeString(sex);
            dest.writeInt(person_type);
            dest.writeInt(is_star ? 1 : 0);
            dest.writeLong(create_time);
        }

    }


    /**
     * Adds nothing to AIMessageOperationDelegate and only gives it another type name.
     */
    public interface AIOoerationDelegateExt extends AIMessageOperationDelegate {
    }

    /**
     * Callbacks for the visitor list, message list and message delete calls. Only the two list
     * callbacks must be implemented.
     */
    public interface AIMessageOperationDelegate extends NetworkOperationDelegate {
        void onVisitorListReady(MessageMapper.VisitorList personList, boolean fuzzySearch);

        void onVisitorMessageListReady(MessageMapper.FetchMsgListRsp messages);

        default void onStrangerListReady(StrongerRsp messages) {

        }

        default void onMsgDeleted() {
        }

        default void onDeleteMsgFailed() {
        }
    }

    /**
     * Implements every callback as a no-op, so subclasses override only the outcomes they care
     * about.
     */
    public static abstract class AbstractFaceOperationDelegate implements FaceOperationDelegate {
        @Override
        public void onFaceOperationSuccess() {

        }

        @Override
        public void onFaceOperationPermissionDenied() {

        }

        @Override
        public void onFaceOperationInvalidParams() {

        }

        @Override
        public void onDismissLoading() {

        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onOperationError() {

        }

        @Override
        public void onOperationNoNetwork() {

        }

        @Override
        public void onOperationTimeout() {

        }
    }

    /**
     * A convenience base for message-list screens. Both error and timeout call onDismissLoading,
     * so a subclass that hides its indicator there also hides it on failure. In the pipelines,
     * doFinally calls onDismissLoading as well, so it can run twice on an error or a timeout.
     */
    public static abstract class FaceFigureResult implements AIMessageOperationDelegate {

        @Override
        public void onOperationError() {
            onDismissLoading();
        }

        @Override
        public void onDismissLoading() {

        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onVisitorListReady(MessageMapper.VisitorList personList, boolean fuzzySearch) {

        }

        @Override
        public void onVisitorMessageListReady(MessageMapper.FetchMsgListRsp messages) {

        }

        @Override
        public void onStrangerListReady(StrongerRsp messages) {

        }

        @Override
        public void onOperationTimeout() {
            onDismissLoading();
        }

        @Override
        public void onOperationNoNetwork() {

        }
    }
}
