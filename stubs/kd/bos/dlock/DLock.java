// Stand-in for the host platform's distributed lock: an in-process lock by key.
package kd.bos.dlock;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DLock {

    private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

    private final String key;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    public static void forceUnlock(String key) {
        HELD.remove(key);
    }

    public boolean tryLock() {
        return HELD.add(key);
    }

    public void unlock() {
        HELD.remove(key);
    }
}
