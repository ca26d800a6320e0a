// Stand-in for the host platform's HRImageAp: its Builder collects what is set and builds an ImageAp holding it.
package kd.hr.hbp.common.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.metadata.form.control.ImageAp;

public class HRImageAp {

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

        public Builder setId(String id) {
            return put("id", id);
        }

        public Builder setImageKey(String imageKey) {
            return put("imagekey", imageKey);
        }

        public Builder setGrow(int grow) {
            return put("grow", grow);
        }

        public Builder setShrink(int shrink) {
            return put("shrink", shrink);
        }

        public Builder setRadius(String radius) {
            return put("radius", radius);
        }

        public Builder setWidth(String width) {
            return put("width", width);
        }

        public Builder setHeight(String height) {
            return put("height", height);
        }

        public Builder setMarginTop(String marginTop) {
            return put("margintop", marginTop);
        }

        public Builder setMarginBottom(String marginBottom) {
            return put("marginbottom", marginBottom);
        }

        public ImageAp build() {
            return new ImageAp(key, style);
        }
    }
}
