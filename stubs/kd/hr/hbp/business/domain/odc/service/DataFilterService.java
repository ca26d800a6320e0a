// Stand-in for the host platform's data-permission filter: the signed-in user has every org-design permission.
package kd.hr.hbp.business.domain.odc.service;

import java.util.ArrayList;

import kd.hr.hbp.common.odc.DimValueResultDTO;

public class DataFilterService {

    private static final DataFilterService INSTANCE = new DataFilterService();

    public static DataFilterService getInstance() {
        return INSTANCE;
    }

    public DimValueResultDTO getOrgDesignPerm(String entityId) {
        return new DimValueResultDTO(true, new ArrayList<>());
    }
}
