/*
 * Process-wide singleton event bus on a serialized PublishSubject: send pushes a non-null event,
 * toObservable filters the stream by class, and addSubscription files each Disposable under its
 * owner. Subscribers receive only events sent after they subscribe.
 */
package com.talririo.smartcall.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus: send() posts to every current subscriber of toObservable(type).
 */
public class RxBus {

    private static volatile RxBus sInstance;

    /**
     * Serialized so sends from several threads reach subscribers one at a time.
     */
    private final Subject<Object> mBus = PublishSubject.create().toSerialized();
    /**
     * Disposables kept per owner; the owner is held weakly.
     */
    private final Map<Object, List<Disposable>> mSubscriptions = new WeakHashMap<>();

    private RxBus() {
    }

    public static RxBus get() {
        if (sInstance == null) {
            synchronized (RxBus.class) {
                if (sInstance == null) {
                    sInstance = new RxBus();
                }
            }
        }
        return sInstance;
    }

    public void send(Object event) {
        // RxJava 2 rejects null items, so null events are dropped here.
        if (event != null) {
            mBus.onNext(event);
        }
    }

    /**
     * Events of the type (and its subclasses) sent from now on.
     */
    public <T> Observable<T> toObservable(Class<T> type) {
        return mBus.ofType(type);
    }

    /**
     * synchronized because WeakHashMap has no locking of its own; once an owner is collected, its
     * entry disappears.
     */
    public synchronized void addSubscription(Object owner, Disposable disposable) {
        if (owner == null || disposable == null) {
            return;
        }
        List<Disposable> list = mSubscriptions.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            mSubscriptions.put(owner, list);
        }
        // finished subscriptions are dropped so the list does not grow forever
        for (Iterator<Disposable> it = list.iterator(); it.hasNext(); ) {
            if (it.next().isDisposed()) {
                it.remove();
            }
        }
        // For example, with [a disposed, b live], adding c leaves [b, c].
        list.add(disposable);
    }
}
