/*
 * Groups the transfer-bill operations other modules call: handling an employee's quit request,
 * discarding bills and change records, and finding in-progress bills for given employees. Callers
 * obtain the implementation through getInstance instead of constructing it.
 */
package kd.hr.hdm.business.application.transfer.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferBillApplicationService;

public interface ITransferBillApplicationService {

    static ITransferBillApplicationService getInstance(){
        // The cast requires TransferBillApplicationService to implement this interface; otherwise
        // the call fails with a ClassCastException.
        return (ITransferBillApplicationService) InstanceGenUtil.getSingletonInstance(
                TransferBillApplicationService.class);
    }

    /**
     * 处理人员离职
     *
     * @param requestParam 请求参数
     */
    Map<String, Object> dealPersonQuit(Map<String, Object> requestParam);

    /**
     * 作废调配单
     * @param billsList:单据Id集合
     */
    void discardTransferBills(List<Long> billsList);

    /**
     * The relation id is a primitive long, so callers must always pass a value and it can never be
     * null here.
     */
    DynamicObject getAppointRemoveRelObj(String entity, long empRelId);

    boolean needConfirmAppointmentWritten();

    /**
     * 查询人员在途的单据
     * @param empIdList 人员Ids
     * @return DynamicObject[]
     */
    DynamicObject[] listOnTheWayBillsByEmpId(List<Object> empIdList);

    /**
     * 查询人员在途的单据
     * @param empIdList 人员Ids
     * @return DynamicObject[]
     */
    DynamicObject[] listOnTheWayBillsByEmpId(String empType, List<Object> empIdList);

    /**
     * 作废异动记录
     **/
    OperationResult discardAffRecord(List<Long> pkIds);



}
