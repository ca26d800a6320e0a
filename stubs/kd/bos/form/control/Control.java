// Stand-in for the host platform's form control: its key.
package kd.bos.form.control;

public class Control {

    private String key;

    public Control() {
    }

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
