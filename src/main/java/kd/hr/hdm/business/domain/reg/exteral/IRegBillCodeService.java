/*
 * Declares one operation that produces a document number from an entity's code rule. Callers get
 * the implementation through InstanceGenUtil.getSingletonInstance rather than constructing
 * RegBillCodeServiceImpl themselves.
 */
package kd.hr.hdm.business.domain.reg.exteral;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.reg.exteral.impl.RegBillCodeServiceImpl;

public interface IRegBillCodeService {
    static IRegBillCodeService getInstance() {
        return InstanceGenUtil.getSingletonInstance(RegBillCodeServiceImpl.class);
    }

    /**
     * 根据实体的编码规则生成编号
     * @param entityNumber 实体编号
     * @param dataEntity 单据实体
     * @return 按编码规则生成的编号
     */
    String getCodeByCodeRule(String entityNumber, DynamicObject dataEntity);
}
