// Stand-in for the host platform's form configuration: its entity and plug-ins.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.plugin.Plugin;

public class FormConfig {

    private String entityTypeId;
    private final List<Plugin> plugins = new ArrayList<>();

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public List<Plugin> getPlugins() {
        return plugins;
    }
}
