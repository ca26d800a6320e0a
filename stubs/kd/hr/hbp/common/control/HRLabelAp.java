// Stand-in for the host platform's HRLabelAp: its Builder collects what is set and builds a LabelAp holding it.
package kd.hr.hbp.common.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.LabelAp;

public class HRLabelAp {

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

        public Builder setName(String name) {
            return put("name", name);
        }

        public Builder setGrow(int grow) {
            return put("grow", grow);
        }

        public Builder setShrink(int shrink) {
            return put("shrink", shrink);
        }

        public Builder setWidth(LocaleString width) {
            return put("width", width == null ? null : width.getLocaleValue());
        }

        public Builder setFontSize(int fontSize) {
            return put("fontsize", fontSize);
        }

        public Builder setForeColor(String foreColor) {
            return put("forecolor", foreColor);
        }

        public Builder setBackColor(String backColor) {
            return put("backcolor", backColor);
        }

        public Builder setMarginBottom(String marginBottom) {
            return put("marginbottom", marginBottom);
        }

        public Builder setClickable(boolean clickable) {
            return put("clickable", clickable);
        }

        public Builder setAutoTextWrap(boolean autoTextWrap) {
            return put("autotextwrap", autoTextWrap);
        }

        public LabelAp build() {
            return new LabelAp(key, style);
        }
    }
}
