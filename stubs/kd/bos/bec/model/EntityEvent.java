// Stand-in for the host platform's entity event: a business event naming rows by their ids (as strings).
package kd.bos.bec.model;

import java.util.ArrayList;
import java.util.List;

public class EntityEvent extends KDBizEvent {

    private final List<String> businesskeys;

    public EntityEvent(List<String> businesskeys) {
        this.businesskeys = new ArrayList<>(businesskeys);
    }

    public List<String> getBusinesskeys() {
        return businesskeys;
    }
}
