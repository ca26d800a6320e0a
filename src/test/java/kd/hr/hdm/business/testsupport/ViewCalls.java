package kd.hr.hdm.business.testsupport;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;

/** A form view the host would hand in, recording the calls made on it (method name, then the arguments). */
public final class ViewCalls {

    public final List<Object[]> calls = new ArrayList<>();

    /** The controls getControl hands out, by key (put them in before the call). */
    public final Map<String, Object> controls = new HashMap<>();

    /** The page cache's values. */
    public final Map<String, String> cache = new HashMap<>();

    public final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }
    };

    public final IFormView view = (IFormView) Proxy.newProxyInstance(IFormView.class.getClassLoader(),
            new Class<?>[]{IFormView.class}, (proxy, method, args) -> {
                List<Object> call = new ArrayList<>();
                call.add(method.getName());
                if (args != null) {
                    call.addAll(Arrays.asList(args));
                }
                calls.add(call.toArray());
                if ("getControl".equals(method.getName())) {
                    return controls.get(args[0]);
                }
                return "getPageCache".equals(method.getName()) ? pageCache : null;
            });

    public final AbstractFormPlugin plugin = new AbstractFormPlugin() {
    };

    public ViewCalls() {
        plugin.setView(view);
    }

    /** The arguments of the first call of the method, if it was called. */
    public Optional<Object[]> first(String method) {
        return calls.stream().filter(c -> method.equals(c[0])).findFirst().map(c -> Arrays.copyOfRange(c, 1, c.length));
    }
}
