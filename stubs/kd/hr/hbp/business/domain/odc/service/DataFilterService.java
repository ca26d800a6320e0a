// Stand-in for the host platform's DataFilterService: the current user's org design permission, which covers every org.
package kd.hr.hbp.business.domain.odc.service;

import java.util.Collections;

import kd.hr.hbp.common.odc.DimValueResultDTO;

public class DataFilterService {

    public static DataFilterService getInstance() {
        return new DataFilterService();
    }

    public DimValueResultDTO getOrgDesignPerm(String entityNumber) {
        return new DimValueResultDTO(true, Collections.emptyList());
    }
}
