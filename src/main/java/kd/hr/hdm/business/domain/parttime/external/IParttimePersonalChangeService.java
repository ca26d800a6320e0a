/*
 * Declares the personnel-change cross validation used in part-time processing, either for one
 * parameter map or for a list of them in a single call.
 */
package kd.hr.hdm.business.domain.parttime.external;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.parttime.external.impl.ParttimePersonalChangeServiceImpl;

// 外部服务
public interface IParttimePersonalChangeService {
    /**
     * 获得单例
     *
     * @return 单例
     */
    static IParttimePersonalChangeService getInstance(){
        // Hands out the shared ParttimePersonalChangeServiceImpl held by InstanceGenUtil.
        return (IParttimePersonalChangeService) InstanceGenUtil.getSingletonInstance(ParttimePersonalChangeServiceImpl.class);
    }

    /**
     * 调用人员异动校验
     *
     * @param paramMap 参数
     * @return 返回值
     */
    Map<String, Object> invokerSingleCrossValidate(Map<String, Object> paramMap);

    /**
     * 批量调用人员异动校验
     *
     * @param params 参数
     * @return 返回值
     */
    Map<String, Object> invokerBatchCrossValidate(List<Map<String, Object>> params);
}
