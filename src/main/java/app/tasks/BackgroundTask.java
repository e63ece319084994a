package app.tasks;

import task.BackgroundExecutor;

/**
 * 串行任务链:then() 接上下一个任务并返回它,start() 从链头起在工作线程上依次执行,
 * 每个任务拿到上一个任务的结果;出错或取消后其余任务不再执行
 */
@SuppressWarnings("rawtypes")
public abstract class BackgroundTask<T> implements Comparable, Runnable {
    private BackgroundTask next;
    private volatile boolean done;
    private volatile boolean cancelled;
    private BackgroundTask head = this;

    public abstract Object compute(T input) throws Exception;

    @Override
    public int compareTo(Object another) {
        return 0;
    }

    public BackgroundTask then(BackgroundTask task) {
        next = task;
        task.head = head;
        return task;
    }

    public BackgroundTask<T> start() {
        BackgroundExecutor.getInstance().submit(head);
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        Object result = null;
        BackgroundTask task = this;
        try {
            for (; task != null && !task.cancelled; task = task.next) {
                result = task.compute(result);
                task.done = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (; task != null; task = task.next) {
            task.done = true;
        }
    }

    public boolean isDone() {
        return done;
    }

    public void cancel() {
        for (BackgroundTask task = this; task != null; task = task.next) {
            task.cancelled = true;
        }
        BackgroundExecutor.getInstance().cancel(head);
    }
}
