/*
 * Declares calls to remote person and org services: org relations for one person, card fields,
 * main charge info by org, HR business units by business type, and the employee record for a user.
 * getInstance returns the PersonExternalServiceImpl singleton.
 */
package kd.hr.hdm.business.infrastructure.client.hrpi;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.infrastructure.client.hrpi.impl.PersonExternalServiceImpl;

public interface PersonExternalService {

    static PersonExternalService getInstance() {
        return (PersonExternalService) InstanceGenUtil.getSingletonInstance(PersonExternalServiceImpl.class);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> invokeGetEmpOrgrelByPersonId(long id);

    List<Map<String, Object>> invokeGetCardFields(List<Long> cardFieldsParamList);

    List<Map<String, Object>> invokeGetMainChargeInfoByOrg(List<Long> mainChargeInfoParamList);

    /**
     * The parameter name valueOf is kept as declared and passed through unchanged.
     */
    List<Map<String, Long>> invokeGetHrBuByBusinessType(Map<Long, Set<Long>> map, Long valueOf);

    Map<String, Object> queryHRPersonMap(Long currUserId);
}
