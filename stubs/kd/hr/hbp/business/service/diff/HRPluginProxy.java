// Stand-in for the host platform's extension-point proxy: no extension is ever registered here,
// so callReplace calls nothing and the caller's default stands.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final List<T> plugins = new ArrayList<>();

    public HRPluginProxy(Object context, Class<T> type, String extensionPoint, Object filter) {
    }

    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        plugins.forEach(p -> results.add(call.apply(p)));
        return results;
    }
}
