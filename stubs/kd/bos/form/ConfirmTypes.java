// Stand-in for the host platform's confirm kinds.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save, Delete
}
