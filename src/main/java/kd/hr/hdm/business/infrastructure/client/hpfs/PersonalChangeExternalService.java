/*
 * Declares cross-validation of personal change data, for one parameter map or a batch list. Each
 * returns a result map; getInstance returns the PersonalChangeExternalServiceImpl singleton.
 */
package kd.hr.hdm.business.infrastructure.client.hpfs;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.infrastructure.client.hpfs.impl.PersonalChangeExternalServiceImpl;

public interface PersonalChangeExternalService {
    static PersonalChangeExternalService getInstance() {
        return (PersonalChangeExternalService) InstanceGenUtil.getSingletonInstance(PersonalChangeExternalServiceImpl.class);
    }

    Map<String, Object> crossValidate(Map<String, Object> paramMap);

    Map<String, Object> crossValidateBatch(List<Map<String, Object>> params);
}
