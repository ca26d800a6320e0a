/*
 * Declares the checks for withdrawing submitted transfer bills, each a Predicate<List<DataDiv>>.
 * Both methods are marked @Deprecated and default to accepting every list. No withdrawal is
 * blocked unless an implementation overrides them.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.function.Predicate;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferUnSubmitValidatorServiceImpl;

public interface ITransferUnSubmitValidatorService {
    static ITransferUnSubmitValidatorService getInstance() {
        // Resolves TransferUnSubmitValidatorServiceImpl through InstanceGenUtil and casts the
        // returned object to this interface.
        return  (ITransferUnSubmitValidatorService) InstanceGenUtil.getSingletonInstance(TransferUnSubmitValidatorServiceImpl.class);
    }

    /**
     * 校验撤销数据规则
     * @param permItemId 权限项id
     * @param appid 应用id
     * @param pageId 页面id
     * @param errorMsg 报错信息
     * @return Predicate<List<DataDiv>>
     */
    @Deprecated
    default Predicate<List<DataDiv>> checkUnSubmitDataRule(String permItemId, String appid, String pageId, String errorMsg) {
        // The default reads none of permItemId, appid, pageId or errorMsg.
        return dataDiv -> true;
    }

    /**
     * 校验撤销
     * @return Predicate<List<DataDiv>>
     */
    @Deprecated
    default Predicate<List<DataDiv>> unsubmitValidate(String origin) {
        // The default never reads origin, and every list passes.
        return dataDiv -> true;
    }
}
