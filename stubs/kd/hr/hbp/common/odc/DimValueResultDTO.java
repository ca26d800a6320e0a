// Stand-in for the host platform's DimValueResultDTO: a permission answer, either all orgs or a list of org ids.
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
