/*
 * Holds a static list of listeners and fans messages out to all of them on the main thread.
 * getTopActivity just reads AppManager's activity stack.
 */
package com.xh.common.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xh.common.base.AppManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-app messages: sendMsg hands (action, obj) to every registered listener on the main thread,
 * right away when called there, else posted to it.
 */
public class ContextMessage {

    public interface IMessageListener {
        void onMessage(String action, Object obj);
    }

    /**
     * A copy-on-write list, so listeners can add or remove themselves from inside onMessage, or
     * from other threads, while a dispatch iterates over a snapshot.
     */
    private static final List<IMessageListener> listeners = new CopyOnWriteArrayList<>();

    public static void addMessageListener(IMessageListener listener) {
        // Duplicates are skipped, so a listener added twice gets each message once, and a single
        // remove takes it out.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeMessageListener(IMessageListener listener) {
        listeners.remove(listener);
    }

    public static void sendMsg(String action, Object obj) {
        Runnable dispatch = () -> {
            for (IMessageListener listener : listeners) {
                listener.onMessage(action, obj);
            }
        };
        // On the main thread the listeners run before sendMsg returns. From any other thread,
        // sendMsg returns at once and delivery happens later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch.run();
        } else {
            // A new Handler is made on each call. Messages posted from one thread still run on the
            // main looper in the order they were sent.
            new Handler(Looper.getMainLooper()).post(dispatch);
        }
    }

    /** The activity on top, as AppManager knows it; null when none exists. */
    public static Activity getTopActivity() {
        return AppManager.getAppManager().currentActivity();
    }
}
