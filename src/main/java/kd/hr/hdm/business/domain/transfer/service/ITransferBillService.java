/*
 * Main contract for transfer bills, resolved to the single TransferBillServiceImpl. It covers
 * generating a bill, querying and updating, and stamping bills with time-dependent data:
 * organization long numbers, the current vid of organization, structure, position and job, and the
 * A and B main organizations. Org charger lookups come both as a flat id list and grouped by org
 * id. The last four methods work on a form view or data model rather than on stored bills.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferBillServiceImpl;

public interface ITransferBillService {

    static ITransferBillService getInstance() {
        return (ITransferBillService)InstanceGenUtil.getSingletonInstance(TransferBillServiceImpl.class);
    }

    /**
     * 生成调动单
     * @return
     */
    DynamicObject generate();

    /**
     * 设置转入转出审批状态
     * @param transferBill
     */
    void setTransferInAndOutApproveStatus(DynamicObject transferBill);

    /**
     * 更新
     * @param dys
     */
    void update(List<DynamicObject> dys);

    /**
     * 查询单据
     * @param fields
     * @param id
     * @return
     */
    DynamicObject queryOne(String fields,long id);

    /**
     * 查询单据
     * @param fields
     * @param qFilters
     * @return
     */
    DynamicObject[] query(String fields,QFilter[] qFilters);

    /**
     * 设置组织长编码及当前时间点的vid
     * @param transferBills
     */
    void setOrgLongNumberAndVid(List<DynamicObject> transferBills);

    /**
     * 找到组织的负责人
     * @param orgIds
     * @return
     */
    List<Long> getOrgChargers(List<Long> orgIds);
    /**
     * Performs the same charger lookup as getOrgChargers, but groups the results into a map keyed
     * by Long instead of flattening them.
     */
    Map<Long,List<DynamicObject>> getOrgChargersWithOrgId(List<Long> orgIds);

    /**
     * 根据组织获取当前时间组织vid
     * @param transferBills
     */
    void setOrgVid(List<DynamicObject> transferBills);

    /**
     * 根据组织获取当前时间组织vid
     * @param transferBills
     */
    void setOrgStructVid(List<DynamicObject> transferBills);
    /**
     * 根据组织获取当前时间岗位vid
     * @param transferBills
     */
    void setPositionVid(List<DynamicObject> transferBills);
    /**
     * 根据组织获取当前时间职务vid
     * @param transferBills
     */
    void setJobVid(List<DynamicObject> transferBills);

    /**
     * 设置转入主组织
     * @param transferBills
     */
    void setAMainOrg(List<DynamicObject> transferBills);

    /**
     * 设置转出主组织
     * @param transferBill
     */
    void setBMainOrg(DynamicObject transferBill);

    /**
     * 个人调动列表页查询过滤的调动单
     * @param employeeId
     * @return
     */
    DynamicObject[] getMyTransferBills(long employeeId);

    void setAJobInfoEnable(IFormView view);
    void setDefaultAEvaluationJobInfo(IDataModel model);
    /**
     * This overload takes the bill object directly instead of the data model.
     */
    void setDefaultAEvaluationJobInfo(DynamicObject transferBill);
    /**
     * Takes a map of label keys to field keys alongside the view.
     */
    void setTransferInLabel(IFormView view, Map<String,String> labelMap);
}
