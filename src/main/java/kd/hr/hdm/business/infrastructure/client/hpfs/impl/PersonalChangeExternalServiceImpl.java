/*
 * Sends person change cross-validation to the remote hpfs IHPFSPersonChgService, single or batch,
 * returning the reply map unchanged.
 */
package kd.hr.hdm.business.infrastructure.client.hpfs.impl;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.infrastructure.client.hpfs.PersonalChangeExternalService;

public class PersonalChangeExternalServiceImpl implements PersonalChangeExternalService {
    @Override
    public Map<String, Object> crossValidate(Map<String, Object> paramMap) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs", "IHPFSPersonChgService", "crossValidate", new Object[]{paramMap});
    }

    @Override
    public Map<String, Object> crossValidateBatch(List<Map<String, Object>> params) {
        // The whole list goes in one remote call, so the batch reply is one map rather than one
        // map per item.
        return (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs", "IHPFSPersonChgService", "crossValidateBatch", new Object[]{params});
    }
}
