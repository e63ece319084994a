/*
 * A process-wide message bus that is built on two handlers. init creates a handler bound to the
 * looper of the thread that calls it, and it can also start a worker HandlerThread. Both handlers
 * use this object as their callback, so every message sent through either one reaches
 * handleMessage, which passes it to each registered listener under the shared lock. Posted
 * runnables go to the handler directly and never reach the listeners. init must run before any
 * other call, because the handlers and the listener list stay null until then.
 */
package com.symetor.ecpmobile.ecpbase.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.logging.Logger;

public class ChunkFileManager implements Handler.Callback {
    /**
     * Created eagerly, but it stays unusable until init assigns the handlers and the listener
     * list.
     */
    private static ChunkFileManager INSTANCE = new ChunkFileManager();

    private List<MessageListener> listeners;

    private SafeHandler mainHandler;

    private SafeHandler workerHandler;

    private HandlerThread workerThread;

    /**
     * Guards the listener list during add, remove and dispatch; it is reentrant, so a listener can
     * call addListener or removeListener from inside its own callback.
     */
    private Lock lock = new ReentrantLock();

    private boolean logEnabled;

    public static ChunkFileManager getInstance() {
        return INSTANCE;
    }

    /**
     * 添加消息接收者
     *
     * @param listener 被添加的接收者对象
     */
    public void addListener(MessageListener listener) {
        try {
            lock.lock();
            // A null listener is ignored and a listener that is already registered is not added
            // twice. Before init the list is null, and the resulting exception is caught and
            // logged.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        } catch (Exception ex) {
            Logger.exception("addHandler error", ex);
        } finally {
            lock.unlock();
        }

    }

    /**
     * 获取主线程的handler对象
     */
    public Handler getHandler() {
        // Returns null until init has run.
        return mainHandler == null ? null : mainHandler.getHandler();
    }


    /**
     * * 发送指定延迟事件处理Runnable数据
     *
     * @param isMain      true:主线程处理；false:非主线程处理
     * @param runnable    runnable
     * @param delayMillis 延迟时间
     */
    public void postDelayed(boolean isMain, int delayMillis, Runnable runnable) {
        // isMain false needs an earlier init(true); with init(false), workerHandler is null.
        if (isMain) {
            mainHandler.postDelayed(new RunnableWrapper(runnable), delayMillis);

        } else {
            workerHandler.postDelayed(new RunnableWrapper(runnable), delayMillis);

        }
    }

    /**
     * 删除消息接收者
     *
     * @param listener 被删除的接收者对象
     */
    public void removeListener(MessageListener listener) {
        try {
            lock.lock();
            if (listener != null && listeners.contains(listener)) {
                listeners.remove(listener);
            }
        } catch (Exception ex) {
            Logger.exception("removeHandler error", ex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Clears pending messages with this what from the main handler, and from the worker handler if
     * init created one.
     */
    public void removeMessages(int val) {
        mainHandler.removeMessages(val);

        if (this.workerHandler != null) {
            workerHandler.removeMessages(val);
        }
    }


    public void removeMessages(boolean isMain, int val) {
        if (isMain) {
            mainHandler.removeMessages(val);
        } else {
            workerHandler.removeMessages(val);
        }
    }

    public void sendMessageDelayed(boolean isMain, int delayMillis, int val) {
        if (isMain) {
            // obtainMessage sets the message target to that handler, and handleMessage later
            // compares that target to tell main from worker.
            mainHandler.sendMessageDelayed(mainHandler.obtainMessage(val), delayMillis);
        } else {
            workerHandler.sendMessageDelayed(workerHandler.obtainMessage(val), delayMillis);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            lock.lock();
            if (logEnabled) {
                Logger.debug("bus message " + msg.what);
            }
            // Reverse order keeps indices valid if a listener removes itself during handleMessage.
            // The reentrant lock lets that listener call removeListener on this thread.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                // isMainLooper is true only when the message was obtained from the main handler,
                // so the same listener can branch on the thread it is running on.
                listeners.get(i).handleMessage(msg, msg.getTarget() == mainHandler.getHandler());
            }
        } catch (Exception ex) {
            Logger.exception("doHandler error", ex);
            return false;
        } finally {
            lock.unlock();
        }
        return true;
    }

    /**
     * The int parameter obj is placed in the message's arg2 slot, not in obj.
     */
    public void sendMessageDelayed(boolean isMain, int delayMillis, int vals, int arg1, int obj) {
        if (isMain) {
            mainHandler.sendMessageDelayed(mainHandler.obtainMessage(vals, arg1, obj), delayMillis);
        } else {
            workerHandler.sendMessageDelayed(workerHandler.obtainMessage(vals, arg1, obj), delayMillis);
        }
    }


    public void sendMessageDelayed(boolean isMain, int delayMillis, int vals, int arg1, int obj, Object target) {
        if (isMain) {
            mainHandler.sendMessageDelayed(mainHandler.obtainMessage(vals, arg1, obj, target), delayMillis);
        } else {
            workerHandler.sendMessageDelayed(workerHandler.obtainMessage(vals, arg1, obj, target), delayMillis);

        }
    }


    public void sendMessageDelayed(boolean isMain, int delayMillis, int vals, Object target) {
        if (isMain) {
            mainHandler.sendMessageDelayed(mainHandler.obtainMessage(vals, target), delayMillis);
        } else {
            workerHandler.sendMessageDelayed(workerHandler.obtainMessage(vals, target), delayMillis);
        }
    }

    public void init(boolean hasThread) {
        // Uses the handler constructor without a looper, so the calling thread must already have a
        // looper.
        mainHandler = new SafeHandler(this);
        if (hasThread) {
            workerThread = new HandlerThread("other");
            // getLooper blocks until the started thread has prepared its looper, so workerHandler
            // is usable as soon as init returns.
            workerThread.start();
            workerHandler = new SafeHandler(workerThread.getLooper(), this);
        } else {
            workerThread = null;
            workerHandler = null;
        }
        // Any listeners registered before a repeat call to init are dropped here.
        listeners = new ArrayList<>(10);
    }

    public void release() {
        if (workerHandler != null) {
            // Quitting discards the worker's pending messages and ends its thread. The main
            // handler keeps running, but no listeners remain to receive its messages.
            workerHandler.getLooper().quit();
        }
        listeners.clear();
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /** The main handler while the bus runs (after init), else null. */
    public Handler getCurrentSession() {
        return getHandler();
    }

    public void registerListener(MessageListener listener) {
        addListener(listener);
    }

    public void unregisterListener(MessageListener listener) {
        removeListener(listener);
    }

    /**
     * This method and the ones after it, up to postEventWithData, forward their arguments
     * unchanged to the matching sendMessageDelayed overload. Despite names such as stopTransfer,
     * they only enqueue a message.
     */
    public void sendMessage(boolean isMain, int delayMillis, int val) {
        sendMessageDelayed(isMain, delayMillis, val);
    }

    public void sendEvent(boolean isMain, int delayMillis, int val) {
        sendMessageDelayed(isMain, delayMillis, val);
    }

    public void postEvent(boolean isMain, int delayMillis, int val) {
        sendMessageDelayed(isMain, delayMillis, val);
    }

    public void stopTransfer(boolean isMain, int delayMillis, int val) {
        sendMessageDelayed(isMain, delayMillis, val);
    }

    public void sendEmptyMessageDelayed(boolean isMain, int delayMillis, int val) {
        sendMessageDelayed(isMain, delayMillis, val);
    }

    public void sendMessage(boolean isMain, int delayMillis, int vals, int arg1, int arg2) {
        sendMessageDelayed(isMain, delayMillis, vals, arg1, arg2);
    }

    public void sendDataMessage(boolean isMain, int delayMillis, int vals, int arg1, int arg2, Object target) {
        sendMessageDelayed(isMain, delayMillis, vals, arg1, arg2, target);
    }

    public void sendResult(boolean isMain, int delayMillis, int vals, Object target) {
        sendMessageDelayed(isMain, delayMillis, vals, target);
    }

    public void postEventWithData(boolean isMain, int delayMillis, int vals, Object target) {
        sendMessageDelayed(isMain, delayMillis, vals, target);
    }

    public interface MessageListener {

        /**
         * isMainLooper reports whether the message came through the main handler rather than the
         * worker handler.
         */
        void handleMessage(Message msg, boolean isMainLooper);
    }

    private ChunkFileManager() {
    }
}
