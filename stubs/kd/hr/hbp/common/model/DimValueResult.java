// Stand-in for the host platform's permission dimension answer: all values, or the list of permitted value ids.
package kd.hr.hbp.common.model;

import java.util.List;

public class DimValueResult {

    private final boolean all;
    private final List<Object> dimValueIds;

    public DimValueResult(boolean all, List<Object> dimValueIds) {
        this.all = all;
        this.dimValueIds = dimValueIds;
    }

    public boolean isAll() {
        return all;
    }

    public List<Object> getDimValueIds() {
        return dimValueIds;
    }
}
