/*
 * Hands number generation straight to the platform CodeRuleServiceHelper, passing the entity
 * number and bill, with null as the third argument.
 */
package kd.hr.hdm.business.domain.reg.exteral.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hdm.business.domain.reg.exteral.IRegBillCodeService;

public class RegBillCodeServiceImpl implements IRegBillCodeService {

    @Override
    public String getCodeByCodeRule(String entityNumber,DynamicObject dataEntity){
        return CodeRuleServiceHelper.getNumber(entityNumber,  dataEntity, null);
    }

}
