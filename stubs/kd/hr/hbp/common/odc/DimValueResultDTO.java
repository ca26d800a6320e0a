// Stand-in for the host platform's permission answer on a dimension: all values, or the permitted org ids.
package kd.hr.hbp.common.odc;

import java.util.List;

public class DimValueResultDTO {

    private final boolean all;
    private final List<Long> orgIds;

    public DimValueResultDTO(boolean all, List<Long> orgIds) {
        this.all = all;
        this.orgIds = orgIds;
    }

    public boolean isAll() {
        return all;
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }
}
