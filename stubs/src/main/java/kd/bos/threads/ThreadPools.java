/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.threads;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
    /**
     * A fixed pool of daemon threads named name-N in the thread group of that name.
     */
    public static ThreadPool newFixedThreadPool(String name, int threads, String group) {
        ThreadGroup threadGroup = new ThreadGroup(group);
        AtomicInteger count = new AtomicInteger();
        return new ThreadPool(Executors.newFixedThreadPool(threads, task -> {
            Thread thread = new Thread(threadGroup, task, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }));
    }
}
