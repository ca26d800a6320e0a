// Stand-in for the host platform's data-entity state flags (changed / removed markers), kept as plain fields.
package kd.bos.dataentity;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState {

    private boolean bizChanged;

    public void setBizChanged(boolean changed) {
        this.bizChanged = changed;
    }

    public void setBizChanged(int ordinal, boolean changed) {
        this.bizChanged = changed;
    }

    public void setBizChanged(IDataEntityProperty property, boolean changed) {
        this.bizChanged = changed;
    }

    public void setRemovedItems(boolean removed) {
    }

    public boolean isBizChanged() {
        return bizChanged;
    }
}
