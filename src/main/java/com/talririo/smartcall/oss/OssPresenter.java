/*
 * Turns a token fetch into an Observable that runs on the io scheduler. A token already held by
 * the OssState singleton is emitted at once. Otherwise, universal request type 14 is sent, and the
 * first RxBus header with the request's seq is parsed as [token, expireTime]. The token is then
 * saved into the passed ossState and emitted. The cache check reads the singleton, while the save
 * goes to the argument.
 */
package com.talririo.smartcall.oss;

import android.text.TextUtils;
import android.util.Log;

import com.talririo.publicApi.DP;
import com.talririo.publicApi.JniPlay;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.UniversalMsg;
import com.talririo.smartcall.entity.RxBus;
import com.talririo.smartcall.oss.entity.OssState;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.msgpack.type.ArrayValue;
import org.msgpack.type.Value;

public class OssPresenter {
    private static final String TAG = OssPresenter.class.getSimpleName();

    public static Observable<String> getOssToken(OssState ossState) {
        return Observable.<String>create(e -> {
            OssState ossState1 = OssState.getInstance();
            if (!TextUtils.isEmpty(ossState1.getOssToken())) {
                e.onNext(ossState1.getOssToken());
                e.onComplete();
                return;
            }
            // The bus subscription below is set up before the bytes are sent, so a fast reply
            // cannot arrive before anyone is listening.
            UniversalMsg.Request request = new UniversalMsg.Request(14,
                    MsgPackUtils.pack(0));
            final byte[] bytes = MsgPackUtils.pack(request);
            //register
            Disposable disposable = RxBus.get().toObservable(DP.MHeader.class)
                    .filter(mHeader -> mHeader.seq == request.seq)
                    .firstElement()
                    .subscribe(mHeader -> {
                        UniversalMsg.Respone response = MsgPackUtils.unpack(mHeader.source, UniversalMsg.Respone.class);
                        Value value = MsgPackUtils.unpackValue(response.rsp);
                        // Expects an array with the token string at index 0 and an int expiry at
                        // index 1; any other shape signals an error.
                        if (value != null && value.isArrayValue()) {
                            ArrayValue vArray = value.asArrayValue();
                            String ossToken = vArray.get(0).asRawValue().getString();
                            int expireTime = vArray.get(1).asIntegerValue().getInt();
                            Log.e(TAG, "getOssToken: expireTime:" + expireTime + ",server:" + ossState.server + ",account:" + ossState.account);
                            ossState.saveOssToken(ossToken, expireTime);
                            e.onNext(ossToken);
                            e.onComplete();
                        } else {
                            //signal error.
                            e.onError(new IllegalArgumentException("GetToken Failed"));
                        }
                    }, throwable -> {
                        e.onError(throwable);
                    });
            // Disposing marks this wrapper disposed and cancels the bus subscription if it is
            // still active, so an unsubscribed caller stops waiting for the reply.
            e.setDisposable(new Disposable() {
                private AtomicBoolean disposed = new AtomicBoolean(false);

                @Override
                public void dispose() {
                    disposed.set(true);
                    if (disposable.isDisposed()) return;
                    disposable.dispose();
                }

                @Override
                public boolean isDisposed() {
                    return disposed.get();
                }
            });
            Log.e(TAG, "performRegisterFaceAction: send Request:" + request.seq + ",bytes:" + Arrays.toString(bytes));
            JniPlay.SendBytes(bytes);
        }).subscribeOn(Schedulers.io());
    }


}
