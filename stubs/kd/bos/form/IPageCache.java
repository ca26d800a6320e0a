// Stand-in for the host platform's page cache, which the host hands in: an interface only.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
