// Stand-in for the host platform's LabelAp: a plain layout label holding its key and the properties set on it.
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

public class LabelAp {

    private final String key;
    private final Map<String, Object> style;

    public LabelAp(String key, Map<String, Object> style) {
        this.key = key;
        this.style = new LinkedHashMap<>(style);
    }

    public String getKey() {
        return key;
    }

    /** What was set, by property name (name, forecolor, fontsize, fontweight, ...). */
    public Map<String, Object> getStyle() {
        return style;
    }

    public void setFontWeight(String fontWeight) {
        style.put("fontweight", fontWeight);
    }
}
