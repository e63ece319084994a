/*
 * Wraps an Android Handler so that it keeps neither its callback nor the runnables posted to it
 * strongly alive on its own. The callback is held only through a WeakReference; once it is
 * collected, incoming messages are silently dropped. Each posted runnable is kept in a TaskNode,
 * linked into a doubly linked chain that starts at taskQueue. The Handler receives only a
 * CleanupRunnable holding weak references, which unlinks its node and then runs the task. Posted
 * tasks therefore stay reachable only as long as this SafeHandler is.
 */
package com.symetor.ecpmobile.ecpbase.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class SafeHandler {
	/**
	 * One lock is shared by every node in the chain, so inserts from posting threads and removals
	 * on the looper thread are serialized.
	 */
	private final Lock lock = new ReentrantLock();
	@NonNull
	private final CallbackHandler handler;
	// head of the chain that keeps posted tasks reachable until they run
	final TaskNode taskQueue = new TaskNode(lock, null);

	public SafeHandler(Handler.Callback cb) {
		this.handler = new CallbackHandler(new WeakReference<>(cb));
	}

	public SafeHandler(@NonNull Looper looper, @NonNull Handler.Callback cb) {
		this.handler = new CallbackHandler(looper, new WeakReference<>(cb));
	}


	private CleanupRunnable enqueueTask(@NonNull Runnable runnable) {
		// The new node goes directly after the head, so the chain runs newest-first; run order
		// still comes from the handler queue.
		TaskNode taskNode = new TaskNode(lock, runnable);
		taskQueue.insertAfter(taskNode);
		return taskNode.task;
	}


	@NonNull
	public final Handler getHandler() {
		return handler;
	}

	public final Looper getLooper() {
		return handler.getLooper();
	}

	public final Message obtainMessage(int what) {
		return Message.obtain(handler, what);
	}

	public final Message obtainMessage(int what, int arg1, int arg2) {
		return Message.obtain(handler, what, arg1, arg2);
	}

	public final Message obtainMessage(int what, int arg1, int arg2, Object obj) {
		return Message.obtain(handler, what, arg1, arg2, obj);
	}


	public final Message obtainMessage(int what, Object obj) {
		return Message.obtain(handler, what, obj);
	}

	public final boolean postDelayed(Runnable r, long delayMillis) {
		return handler.postDelayed(enqueueTask(r), delayMillis);
	}

	public final void removeMessages(int what) {
		handler.removeMessages(what);
	}

	public final boolean sendMessageDelayed(@NonNull Message msg, long delayMillis) {
		// A message that carries a callback goes through postDelayed so its runnable is tracked
		// like any other post, and the message object itself is then not sent.
		Runnable r = msg.getCallback();
		if (r != null) {
			return postDelayed(r, delayMillis);
		}
		return handler.sendMessageDelayed(msg, delayMillis);
	}

	private static class CallbackHandler extends Handler {
		private final WeakReference<Handler.Callback> callbackRef;

		CallbackHandler(WeakReference<Callback> callbackRef) {
			this.callbackRef = callbackRef;
		}

		CallbackHandler(Looper looper, WeakReference<Callback> outer) {
			super(looper);
			this.callbackRef = outer;
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			// The handler drops the message when the callback has been collected.
			if (callbackRef == null) {
				return;
			}
			Callback cb = callbackRef.get();
			if (cb == null) {
				return;
			}
			cb.handleMessage(msg);
		}
	}

	private static class CleanupRunnable implements Runnable {
		private final WeakReference<RunnableWrapper> runnableRef;
		private final WeakReference<TaskNode> nodeRef;

		CleanupRunnable(WeakReference<RunnableWrapper> runnableRef, WeakReference<TaskNode> nodeRef) {
			this.runnableRef = runnableRef;
			this.nodeRef = nodeRef;
		}

		@Override
		public void run() {
			RunnableWrapper runnable = runnableRef.get();
			TaskNode taskNode = nodeRef.get();
			// The node is unlinked before the task runs, so it leaves the chain even if the task
			// throws.
			if (taskNode != null) {
				taskNode.remove();
			}
			// The task is null only if the node became unreachable, which happens when the owning
			// SafeHandler was collected before the task ran.
			if (null != runnable) {
				runnable.run();
			}
		}
	}

	private static class TaskNode {
		@NonNull
		Lock lock;
		@Nullable
		TaskNode prev;
		@Nullable
		TaskNode next;
		final CleanupRunnable task;
		// strong reference so the wrapped task survives until it has run
		@Nullable
		final RunnableWrapper runnable;

		public TaskNode(@NonNull Lock lock, Runnable runnable) {
			this.lock = lock;
			// Only the head node is built without a runnable, and it therefore has no task.
			if (null != runnable) {
				RunnableWrapper r = new RunnableWrapper(runnable);
				this.runnable = r;
				task = new CleanupRunnable(new WeakReference<>(r), new WeakReference<>(this));
			} else {
				this.runnable = null;
				task = null;
			}

		}

		public void insertAfter(@NonNull TaskNode node) {
			lock.lock();
			try {
				TaskNode oldNext = this.next;
				if (oldNext != null) {
					oldNext.prev = node;
				}
				node.next = oldNext;
				this.next = node;
				node.prev = this;
			} finally {
				lock.unlock();
			}
		}

		public CleanupRunnable remove() {
			lock.lock();
			try {
				// A second call finds prev and next already null and changes nothing.
				if (prev != null) {
					prev.next = this.next;
				}
				if (next != null) {
					next.prev = this.prev;
				}
				this.prev = this.next = null;
			} finally {
				lock.unlock();
			}
			return task;
		}
	}
}
