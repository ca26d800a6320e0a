// Stand-in for the host platform's extension-point factory: gives a proxy with no extension registered.
package kd.hr.hbp.business.service.diff;

public class HRPlugInProxyFactory {

    public static <T> HRPluginProxy<T> create(Object context, Class<T> type, String extensionPoint, Object filter) {
        return new HRPluginProxy<>(context, type, extensionPoint, filter);
    }
}
