/*
 * Declares probation handling for registration bills. It builds postponement data maps for view
 * and edit pages and checks a form view for workflow field edits. It updates postpone ask results
 * and probation remarks on bill arrays, with an enum marking the update source. It maps a bill
 * status plus an ask result to a status String and returns an overdue flag per Long key.
 */
package kd.hr.hdm.business.domain.reg.service.bill;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.reg.service.impl.bill.RegProbationServiceImpl;
import kd.hr.hdm.common.reg.enums.PostponeAskResultUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.ProbationRemarkUpdateSourceEnum;

public interface IRegProbationService {


    /**
     * 获取实例
     *
     */
    static IRegProbationService getInstance() {
        // The returned Object is cast to this interface, so a mismatch fails with
        // ClassCastException at call time.
        return (IRegProbationService) InstanceGenUtil.getSingletonInstance(RegProbationServiceImpl.class);
    }

    /**
     * 查看页面时根据不同情况返回需要的数据
     *
     */
    Map<String, Object> getPostponeInfoOfView(DynamicObject bill);

    /**
     * 编辑页面时根据不同情况返回需要的数据
     *
     */
    Map<String, Object> getPostponeInfoOfEdit(DynamicObject bill);

    /**
     * 提交界面时检查是否处于顺延流程修改的情况
     *
     */
    boolean fieldModifiedOfWorkFlow(IFormView view);

    /**
     * 设置顺延意向结果
     *
     */
    void setPostponeAskResult(DynamicObject[] bills, PostponeAskResultUpdateSourceEnum updateSource);

    /**
     * 通过顺延意向结果映射单据的状态
     *
     */
    String covertRegBillStatusByPostponeAskResult(String billStatus, Object askResult);

    /**
     * 根据试用期到期时间状态或试用期顺延申请审批结果修改员工试用期到期备注
     *
     */
    void setProbationRemark(DynamicObject[] bills, ProbationRemarkUpdateSourceEnum updateSource);

    /**
     * 判断试用期是否逾期
     *
     */
    Map<Long, Boolean> getOverDue(DynamicObject[] bills);
}
