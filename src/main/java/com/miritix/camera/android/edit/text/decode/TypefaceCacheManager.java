/*
 * Loads font files off the main thread and applies them to TextViews, keeping up to ten decoded
 * typefaces in an access-ordered LRU map keyed by package name. loadTypeface applies a cached
 * typeface at once; otherwise it submits a decode task or, if a task for the same key is still
 * running, points that task's target at the new view. The worker decodes the file and posts the
 * result to a main-thread Handler, which applies and caches it only if the view's tag still equals
 * the key. Worker threads touch none of the maps, which are plain unsynchronized maps shared by
 * callers of loadTypeface and release and by the Handler.
 */
package com.miritix.camera.android.edit.text.decode;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.miritix.camera.android.database.text.TextTypeface;
import com.miritix.camera.android.edit.text.utils.IAssignTypefaceContainer;
import com.miritix.camera.android.util.CpuUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TypefaceCacheManager {

    protected ExecutorService executor;
    /**
     * Latest future per package name; a finished one is replaced on the next cache miss, and
     * entries are removed only by release.
     */
    protected HashMap<String, Future> pendingTasks;
    /**
     * Target of the task stored under the same key in pendingTasks, so a later request for that
     * key can swap the view it writes to.
     */
    private HashMap<String, TypefaceTarget> targets;
    private LinkedHashMap<String, Typeface> typefaceCache;

    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A decoded typeface is ready to be applied on the main thread
                case 514:
                    TypefaceMessage message = (TypefaceMessage) msg.obj;
                    // If the row was rebound to another typeface while decoding, the result is
                    // dropped and not cached, so a later request for that key decodes again.
                    if (message.typeface != null && message.target != null && !TextUtils.isEmpty(message.key) && message.target.assignTo(message.key)) {
                        message.target.setTypeface(message.typeface);
                        typefaceCache.put(message.key, message.typeface);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "TypefaceDecodeTask #" + this.threadCounter.getAndIncrement());
        }
    };

    public TypefaceCacheManager() {
        // Because the queue is unbounded, tasks beyond the core threads wait in the queue rather
        // than starting extra threads; with a CPU_COUNT of 4 that means 5 workers, and idle
        // workers, core ones included, exit after 30 seconds.
        executor = new ThreadPoolExecutor(CpuUtil.CPU_COUNT + 1, CpuUtil.CPU_COUNT * 2 + 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        // Access-ordered LRU cache holding at most 10 typefaces
        typefaceCache = new LinkedHashMap<String, Typeface>(10, 0.5f, true) {
            private static final long serialVersionUID = 12323123218L;

            @Override
            public boolean removeEldestEntry(Map.Entry<String, Typeface> eldest) {
                // With access order on, get moves a key to the end, so the eldest entry is the
                // least recently used one; putting an eleventh key evicts it.
                if (size() > 10) {
                    return true;
                }
                return super.removeEldestEntry(eldest);
            }
        };
        pendingTasks = new HashMap<>();
        targets = new HashMap<>();
    }

    /**
     * Does nothing if either argument is null.
     */
    public void loadTypeface(TextView textView, TextTypeface typeface) {
        if (textView != null && typeface != null) {
            String key = typeface.getPackageName();
            Typeface cachedTypeface = typefaceCache.get(key);
            if (cachedTypeface != null) {
                // 已有缓存
                textView.setTypeface(cachedTypeface);
            } else {
                // 缓存中没有
                if (executor.isShutdown() || executor.isTerminated()) {
                    // After release the pool is shut down, so uncached typefaces are no longer
                    // loaded and the view keeps its current typeface.
                    return;
                }
                Future task = pendingTasks.get(key);
                // A done future, including one whose decode threw, counts as absent, so the next
                // call retries the decode.
                if (task == null || task.isDone()) {
                    // 创建新解码任务
                    TypefaceTarget target = new TypefaceTarget(textView);
                    // The result value true is ignored; the future is kept only for isDone and
                    // cancel.
                    Future future = executor.submit(new TypefaceDecodeTask(target, typeface), true);
                    pendingTasks.put(key, future);
                    targets.put(key, target);
                } else {
                    // 给旧任务设置新目标
                    TypefaceTarget target = targets.get(key);
                    // 旧任务还没结束，换掉原有的View
                    target.setView(textView);
                }
            }
        }
    }

    public class TypefaceDecodeTask  implements Runnable {

        public final TypefaceTarget target;
        public TextTypeface item;

        public TypefaceDecodeTask(TypefaceTarget target, TextTypeface item) {
            this.target = target;
            this.item = item;
        }

        @Override
        public void run() {
            try {
                // Skips decoding if the view was rebound before the task started; the Handler
                // checks again because the view can change during the decode.
                if (this.item != null && this.target.assignTo(this.item.getPackageName())) {
                    Message message = Message.obtain(TypefaceCacheManager.this.mainHandler, 514);
                    TypefaceCacheManager.TypefaceMessage typefaceMessage = new TypefaceCacheManager.TypefaceMessage();
                    // If the file cannot be read, createFromFile throws and the catch below prints
                    // it without posting a message, so the view keeps its current typeface.
                    typefaceMessage.typeface = Typeface.createFromFile(item.getTypefacePath());
                    typefaceMessage.target = this.target;
                    typefaceMessage.key = this.item.getPackageName();
                    message.obj = typefaceMessage;
                    TypefaceCacheManager.this.mainHandler.sendMessage(message);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

    /**
     * Carries the decoded typeface, its target and key from the worker thread to the main-thread
     * Handler.
     */
    public class TypefaceMessage {
        Typeface typeface;
        TypefaceTarget target;
        String key;
    }

    /**
     * cancel(true) interrupts running decodes and shutdownNow drops queued ones; the cache is
     * cleared as well.
     */
    public void release() {
        try {
            for (String key : pendingTasks.keySet()) {
                pendingTasks.get(key).cancel(true);
            }
            pendingTasks.clear();
            executor.shutdownNow();
            typefaceCache.clear();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Holds the view weakly, so a pending decode does not keep a discarded view reachable.
     */
    public static class TypefaceTarget implements IAssignTypefaceContainer {

        private WeakReference<TextView> viewRef;

        public TypefaceTarget(TextView view) {
            viewRef = new WeakReference<>(view);
        }

        /**
         * Lets a running task deliver to the view that most recently requested the same key.
         */
        public void setView(TextView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public boolean assignTo(String key) {
            // Matches only while the view is alive and its tag equals the key; TypefaceAdapter
            // sets that tag to the package name.
            TextView textView = viewRef.get();
            return textView != null && textView.getTag() != null ? textView.getTag().equals(key) : false;
        }

        @Override
        public void setTypeface(Typeface typeface) {
            TextView textView = viewRef.get();
            if (textView != null) {
                textView.setTypeface(typeface);
            }
        }
    }
}
