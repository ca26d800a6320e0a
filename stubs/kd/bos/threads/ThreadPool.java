// Stand-in for the host platform's thread pool: a real executor.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

public class ThreadPool {

    private final ExecutorService executor;

    public ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
