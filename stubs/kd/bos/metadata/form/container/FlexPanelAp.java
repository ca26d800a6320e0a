// Stand-in for the host platform's FlexPanelAp: a plain layout panel holding its key, the style set on it and its items.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FlexPanelAp {

    private final String key;
    private final Map<String, Object> style;
    private final List<Object> items = new ArrayList<>();

    public FlexPanelAp(String key, Map<String, Object> style) {
        this.key = key;
        this.style = new LinkedHashMap<>(style);
    }

    public String getKey() {
        return key;
    }

    /** What the builder set, by property name (grow, width, direction, ...). */
    public Map<String, Object> getStyle() {
        return style;
    }

    public List<Object> getItems() {
        return items;
    }
}
