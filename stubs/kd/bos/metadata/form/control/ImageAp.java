// Stand-in for the host platform's ImageAp: a plain layout image holding its key and the properties set on it.
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImageAp {

    private final String key;
    private final Map<String, Object> style;

    public ImageAp(String key, Map<String, Object> style) {
        this.key = key;
        this.style = new LinkedHashMap<>(style);
    }

    public String getKey() {
        return key;
    }

    /** What the builder set, by property name (imagekey, radius, width, ...). */
    public Map<String, Object> getStyle() {
        return style;
    }
}
