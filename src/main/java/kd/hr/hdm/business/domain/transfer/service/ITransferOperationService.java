/*
 * Declares the lifecycle operations on employee transfer bills: submit, submit-and-effect,
 * withdraw, effect and termination. Each is keyed by a list of bill ids, or by a single id plus
 * its IDataModel. Every method has a default that returns null, except rejectToSubmitTransfer,
 * which returns an empty string. A real result therefore comes only from an implementation that
 * overrides them. The termination methods report a flag and a message together as a
 * Tuple<Boolean,String>.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferOperationServiceImpl;

public interface ITransferOperationService {

    static ITransferOperationService getInstance() {
        return (ITransferOperationService) InstanceGenUtil.getSingletonInstance(TransferOperationServiceImpl.class);
    }

    /**
     * 员工调动单提交
     * @param ids 员工调动单id集合
     * @param entityNumber 实体编码
     * @return 操作结果
     */
    default OperationResult submit(List<Long> ids, String entityNumber) {
        // Only submit also takes an entity number; the other id-based operations take the ids
        // alone. The default returns null.
        return null;
    }

    /**
     * 员工调动单提交并生效
     * @param ids 员工调动单id集合
     * @return 操作结果
     */
    default OperationResult submitEffect(List<Long> ids) {
        return null;
    }

    /**
     * 员工调动单撤销
     * @param ids 员工调动单id集合
     * @return 操作结果
     */
    default OperationResult unSubmit(List<Long> ids) {
        return null;
    }

    /**
     * 员工调动单生效
     * @param ids 员工调动单id集合
     * @return 操作结果
     */
    default OperationResult effect(List<Long> ids) {
        return null;
    }

    /**
     * 驳回后重新提交调动单
     * @param billDys 调动单数据
     * @return 结果信息
     */
    @Deprecated
    default String rejectToSubmitTransfer(List<DynamicObject> billDys) {
        // The default returns an empty string without reading billDys.
        return "";
    }

    /**
     * 异动终止
     * @param id 单据id
     * @param dataModel 调动单数据模型DataModel
     * @return 错误信息
     */
    default Tuple<Boolean,String> handleTermination(Long id, IDataModel dataModel) {

        // The default returns null instead of a Tuple, so a caller reading the Boolean must check
        // for null first.
        return null;
    }

    /**
     * 员工调动单生效批量异动终止
     * @param id 单据id
     * @param dataModel 调动单数据模型DataModel
     * @return 错误信息
     */
    default Tuple<Boolean,String> batchHandleTermination(Long id, IDataModel dataModel) {
        // Takes the same arguments as handleTermination, and its default likewise returns null.
        return null;
    }
}
