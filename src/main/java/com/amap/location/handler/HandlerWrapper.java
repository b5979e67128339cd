/*
 * Adapts an Android Handler to the AmapHandler interface. Each send method fills a pooled Message
 * with what, arg1, arg2 and obj and queues it, and delivery unpacks those same fields into the
 * OnHandleMessage callback on the Looper's thread. Every send, post and remove call first checks
 * the AmapLooper's quit flag and does nothing once it is set, so callers get false rather than
 * queuing onto a stopped loop. hasMessages and getAndroidHandlerObject skip that check.
 */
package com.amap.location.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;

/**
 * 对Android系统的Handler做的一层包装代理
 *
 */
public class HandlerWrapper implements AmapHandler {

    /**
     * Its isQuit flag gates every send, post and remove call; for the Looper constructor it is a
     * fresh wrapper, so its flag is set only by quitting through this handler's own getLooper().
     */
    private AmapLooper looper;

    private Handler handler;

    /**
     * The listener may be null; messages are then consumed without any callback.
     */
    public HandlerWrapper(Looper looper, final OnHandleMessage handleMessageListener) {
        this.looper = new LooperWrapper(looper);
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (handleMessageListener != null) {
                    // Only the four basic fields reach the listener; the Message's data bundle and
                    // callback are not passed on.
                    handleMessageListener.handleMessage(msg.what,msg.arg1, msg.arg2, msg.obj);
                }
            }
        };
    }

    /**
     * Only a LooperWrapper exposes an Android Looper; any other AmapLooper, or a LooperWrapper
     * holding null, makes the handler run on the main Looper while isQuit checks still use the
     * given amapLooper.
     */
    public HandlerWrapper(AmapLooper amapLooper, final OnHandleMessage handleMessageListener) {
        this.looper = amapLooper;
        Looper l = null;
        if (amapLooper instanceof LooperWrapper) {
            LooperWrapper looperWrapper = (LooperWrapper) amapLooper;
            l = looperWrapper.getLooper();
        }
        if (l == null) {
            l = Looper.getMainLooper();
        }
        this.handler = new Handler(l) {
            @Override
            public void handleMessage(Message msg) {
                if (handleMessageListener != null) {
                    handleMessageListener.handleMessage(msg.what,msg.arg1, msg.arg2, msg.obj);
                }
            }
        };
    }

    /**
     * @param what what
     * @param arg1 arg1
     * @param arg2 arg2
     * @param object  object
     * @return 是否成功发送消息
     */
    @Override
    public boolean sendMessage(int what, int arg1, int arg2, Object object) {
        // A null or quit looper returns false before a Message is obtained, so nothing is taken
        // from the pool.
        if (looper == null || looper.isQuit()) {
            return false;
        } else {
            // Message.obtain reuses a pooled instance, and fields not set here stay at their
            // defaults of zero or null.
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = object;
            // Returns Handler.sendMessage's own result, which is false if the underlying queue is
            // already exiting, for example after the Looper was quit without going through this
            // wrapper.
            return handler.sendMessage(msg);
        }
    }

    /**
     * @param what what
     * @param arg1 arg1
     * @param arg2 arg2
     * @return 是否成功发送消息
     */
    @Override
    public boolean sendMessage(int what, int arg1, int arg2) {
        if (looper == null || looper.isQuit()) {
            return false;
        } else {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            return handler.sendMessage(msg);
        }
    }

    /**
     * @param what what
     * @return 是否成功发送消息
     */
    @Override
    public boolean sendEmptyMessageDelayed(int what, long delay) {
        if (looper == null || looper.isQuit()) {
            return false;
        } else {
            // Only what is set, so the listener receives arg1 = 0, arg2 = 0 and obj = null.
            Message msg = Message.obtain();
            msg.what = what;
            // delay is in milliseconds from now; for example, a delay of 500 queues the message
            // for SystemClock.uptimeMillis() + 500.
            return handler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * @param what what
     * @param arg1 arg1
     * @param arg2 arg2
     * @param object object
     * @return 是否成功发送消息
     */
    @Override
    public boolean sendMessageDelayed(int what, int arg1, int arg2, Object object, long delay) {
        if (looper == null || looper.isQuit()) {
            return false;
        }else {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = object;
            return handler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * @param what what
     * @param object object
     * @return 是否成功发送消息
     */
    @Override
    public boolean sendMessage(int what, Object object) {
        if (looper == null || looper.isQuit()) {
            return false;
        }else {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = object;
            return handler.sendMessage(msg);
        }
    }

    /**
     * @param what what
     * @return 是否成功发送消息
     */
    @Override
    public boolean sendMessage(int what) {
        if (looper == null || looper.isQuit()) {
            return false;
        }else {
            Message msg = Message.obtain();
            msg.what = what;
            return handler.sendMessage(msg);
        }
    }

    /**
     * @return 返回当前Handler对应的Looper
     */
    @Override
    public AmapLooper getLooper() {
        return looper;
    }

    /**
     * @return 返回Handler中是否包含指定的message
     */
    @Override
    public boolean hasMessages(int what) {
        // Not gated by the quit flag, so it still reports queued messages after quit.
        return handler.hasMessages(what);
    }

    /**
     * 获取Android Handler对象
     *
     * @return handler对象
     */
    @Override
    public Object getAndroidHandlerObject() {
        return handler;
    }

    /**
     * @return 返回当前Handler是否执行成功
     */
    @Override
    public boolean post(Runnable action) {
        // The quit check covers runnables too: after quit, post returns false and the action is
        // not queued.
        if (looper == null || looper.isQuit()) {
            return false;
        }else {
            return handler.post(action);
        }

    }

    /**
     * @return 返回当前Handler是否执行成功
     */
    @Override
    public boolean postDelayed(Runnable action, long delayMillis) {
        if (looper == null || looper.isQuit()) {
            return false;
        }else {
            return handler.postDelayed(action, delayMillis);
        }
    }


    /**
     * 从消息队列中移除message
     *
     * @param what 消息类型
     */
    @Override
    public void removeMessages(int what) {
        // After quit the removal is skipped and the call returns without effect.
        if (looper == null || looper.isQuit()) {
            return;
        } else {
            handler.removeMessages(what);
        }
    }

    /**
     * 移除Token
     *
     * @param token Token
     */
    @Override
    public void removeCallbacksAndMessages(Object token) {
        if (looper == null || looper.isQuit()) {
            return;
        } else {
            // A null token removes every callback and message of this handler, as
            // Handler.removeCallbacksAndMessages defines.
            handler.removeCallbacksAndMessages(token);
        }
    }


    /**
     * @param r 移除指定的Runnable
     */
    @Override
    public void removeCallbacks(Runnable r) {
        if (looper == null || looper.isQuit()) {
            return;
        } else {
            handler.removeCallbacks(r);
        }
    }

    /**
     * @param r 移除指定的Runnable
     * @param token Token
     */
    @Override
    public void removeCallbacks(Runnable r, Object token) {
        if (looper == null || looper.isQuit()) {
            return;
        }else {
            handler.removeCallbacks(r, token);
        }
    }
}
