// Stand-in for the host platform's shared cache: an in-process map whose entries expire after the time given.
package kd.bos.cache.redis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class RedisSessionlessCache {

    private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

    public RedisSessionlessCache(String region) {
    }

    public void put(String key, String value, int timeout, TimeUnit unit) {
        entries.put(key, new Object[]{value, System.currentTimeMillis() + unit.toMillis(timeout)});
    }

    public String get(String key) {
        Object[] entry = entries.get(key);
        if (entry == null || (long) entry[1] < System.currentTimeMillis()) {
            entries.remove(key);
            return null;
        }
        return (String) entry[0];
    }
}
