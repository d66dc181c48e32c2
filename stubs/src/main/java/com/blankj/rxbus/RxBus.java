// Stand-in for RxBus (com.blankj:rxbus) (library not served here): only the members the app calls.
package com.blankj.rxbus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * An event bus over one RxJava subject: a subscriber gets, on the main thread, every event
 * posted after it subscribed whose type is its callback's type argument.
 */
public final class RxBus {
    private static final RxBus DEFAULT = new RxBus();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();
    private final Map<Object, CompositeDisposable> subscriptions = new HashMap<>();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        if (event != null) bus.onNext(event);
    }

    public <T> void subscribe(Object subscriber, final Callback<T> callback) {
        final Class<?> type = eventType(callback);
        CompositeDisposable d;
        synchronized (subscriptions) {
            d = subscriptions.get(subscriber);
            if (d == null) subscriptions.put(subscriber, d = new CompositeDisposable());
        }
        d.add(bus.filter(type::isInstance)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    @SuppressWarnings("unchecked") T t = (T) event;
                    callback.onEvent(t);
                }));
    }

    /** Ends every subscription the subscriber made. */
    public void unregister(Object subscriber) {
        CompositeDisposable d;
        synchronized (subscriptions) { d = subscriptions.remove(subscriber); }
        if (d != null) d.dispose();
    }

    /** The T of the callback's class (an anonymous subclass of Callback<T>). */
    private static Class<?> eventType(Object callback) {
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType && ((ParameterizedType) sup).getRawType() == Callback.class) {
                Type arg = ((ParameterizedType) sup).getActualTypeArguments()[0];
                if (arg instanceof Class) return (Class<?>) arg;
                if (arg instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) arg).getRawType();
                break;
            }
        }
        return Object.class;
    }

    public abstract static class Callback<T> {
        public abstract void onEvent(T t);
    }
}
