// Stand-in for the host platform's calls to other applications: a registry from "app/service/method" to a handler,
// which the host's side (an example, a test) fills with register; an unregistered call fails as a host without that application would.
package kd.hr.hbp.business.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.KDBizException;

public class HRMServiceHelper {

    private static final Map<String, Function<Object[], Object>> HANDLERS = new ConcurrentHashMap<>();

    /** Registers the answer of another application's service, keyed "app/service/method". */
    public static void register(String key, Function<Object[], Object> handler) {
        HANDLERS.put(key, handler);
    }

    public static void clearRegistry() {
        HANDLERS.clear();
    }

    @SuppressWarnings("unchecked")
    public static <T> T call(String key, Object... args) {
        Function<Object[], Object> handler = HANDLERS.get(key);
        if (handler == null) {
            throw new KDBizException("service not available: " + key);
        }
        return (T) handler.apply(args);
    }

    public static <T> T invokeHRMPService(String app, String service, String method, Object... args) {
        return call(app + "/" + service + "/" + method, args);
    }

    public static <T> T invokeHRService(String app, String service, String method, Object... args) {
        return call(app + "/" + service + "/" + method, args);
    }

    public static <T> T invokeBizService(String cloud, String app, String service, String method, Object... args) {
        return call(app + "/" + service + "/" + method, args);
    }
}
