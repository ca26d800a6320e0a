// Stand-in for the host platform's thread pools: real executors with daemon threads.
package kd.bos.threads;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadPools {

    private static ThreadFactory daemons(String name) {
        return task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool(Executors.newFixedThreadPool(size, daemons(name)));
    }

    /**
     * The platform sizes this pool by core and max; here both are ignored.
     */
    public static ThreadPool newCachedThreadPool(String name, int core, int max, String app) {
        return new ThreadPool(Executors.newCachedThreadPool(daemons(name)));
    }
}
