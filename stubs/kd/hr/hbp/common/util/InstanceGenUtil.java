// Stand-in for the host platform's InstanceGenUtil: one instance per implementation class.
package kd.hr.hbp.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstanceGenUtil {

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getSingletonInstance(Class<T> type) {
        Object instance = INSTANCES.get(type);
        if (instance == null) {
            try {
                instance = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + type.getName(), e);
            }
            Object before = INSTANCES.putIfAbsent(type, instance);
            if (before != null) {
                instance = before;
            }
        }
        return (T) instance;
    }
}
