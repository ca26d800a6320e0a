// Stand-in for the host platform's ChangeData, which the host hands in: one field change, its new and old value (an interface only).
package kd.bos.entity.datamodel.events;

public interface ChangeData {

    Object getNewValue();

    Object getOldValue();
}
