// Stand-in for the host platform's registered plug-in: its class name.
package kd.bos.entity.plugin;

public class Plugin {

    private String className;

    public Plugin() {
    }

    public Plugin(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
