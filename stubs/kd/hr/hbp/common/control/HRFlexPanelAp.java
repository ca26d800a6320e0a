// Stand-in for the host platform's HRFlexPanelAp: its Builder collects what is set and builds a FlexPanelAp holding it.
package kd.hr.hbp.common.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.metadata.form.container.FlexPanelAp;

public class HRFlexPanelAp {

    public static class Builder {

        private final String key;
        private final Map<String, Object> style = new LinkedHashMap<>();

        public Builder(String key) {
            this.key = key;
        }

        private Builder put(String property, Object value) {
            style.put(property, value);
            return this;
        }

        public Builder setGrow(int grow) {
            return put("grow", grow);
        }

        public Builder setShrink(int shrink) {
            return put("shrink", shrink);
        }

        public Builder setWidth(String width) {
            return put("width", width);
        }

        public Builder setHeight(String height) {
            return put("height", height);
        }

        public Builder setJustifyContent(String justifyContent) {
            return put("justifycontent", justifyContent);
        }

        public Builder setAlignItems(String alignItems) {
            return put("alignitems", alignItems);
        }

        public Builder setDirection(String direction) {
            return put("direction", direction);
        }

        public Builder setWrap(boolean wrap) {
            return put("wrap", wrap);
        }

        public Builder setBackColor(String backColor) {
            return put("backcolor", backColor);
        }

        public Builder setRadius(String radius) {
            return put("radius", radius);
        }

        public Builder setPaddingLeft(String paddingLeft) {
            return put("paddingleft", paddingLeft);
        }

        public Builder setMarginLeft(String marginLeft) {
            return put("marginleft", marginLeft);
        }

        public FlexPanelAp build() {
            return new FlexPanelAp(key, style);
        }
    }
}
