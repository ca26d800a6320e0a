/*
 * Declares the client for person-file lookups: card fields for one or many person files, and
 * primary person files by employee number. Callers get one shared implementation through
 * getInstance, which passes every call to IHSPMServiceImpl.
 */
package kd.hr.hdm.business.infrastructure.client.hspm;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.infrastructure.client.hspm.impl.IHSPMServiceImpl;

public interface IHSPMService {

    /**
     *获取单例
     */
    static IHSPMService getInstance() {
        // The cast holds because the singleton is always built from IHSPMServiceImpl, which
        // implements this interface.
        return ((IHSPMService) InstanceGenUtil.getSingletonInstance(IHSPMServiceImpl.class));
    }

    /**
     * 根据人员档案获取人员卡片字段
     * @param erManFileIds 人员档案
     * @param groupFieldName groupFieldName 表字段名称，为空时按id分组
     */
    Map<Object,Map<String, Object>> getCardFieldByErManFileIds(List<Long> erManFileIds, String groupFieldName);

    /**
     * 根据人员档案获取人员卡片字段
     * @param erManFileID 人员档案
     * @return 返回卡片字段
     */
    Map<String, Object>  getCardFieldByErManFileId(Long erManFileID);

    /**
     * 根据员工工号批量查询人员主档案
     */
    DynamicObject[] listPrimaryErManFilesByEmpNumber(List<String> ecNumbers);
}
