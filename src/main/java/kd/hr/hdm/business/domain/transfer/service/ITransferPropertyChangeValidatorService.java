/*
 * Declares transfer property-change checks, each returned as an HdmFunction typed by IFormView,
 * IDataModel, Integer and Boolean. A caller binds the parameters first and applies the check to a
 * form later. validatePosition and validateJob are keyed by an action id. isCompanyRemained comes
 * in a single form and an entry-aware batch form, both keyed by source and target company field
 * keys and a change-category id. All defaults return null.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.transfer.service.handler.HdmFunction;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferPropertyChangeValidatorServiceImpl;

/**
 * 调动校验逻辑
 */
public interface ITransferPropertyChangeValidatorService {

    static ITransferPropertyChangeValidatorService getInstance() {
        // Resolves TransferPropertyChangeValidatorServiceImpl through InstanceGenUtil and casts
        // the returned object to this interface.
        return  (ITransferPropertyChangeValidatorService) InstanceGenUtil.getSingletonInstance(TransferPropertyChangeValidatorServiceImpl.class);
    }

    default HdmFunction<IFormView,IDataModel,Integer,Boolean> validatePosition(long affActionId) {
        // The default returns null, so a caller must check the result before applying it.
        return null;
    }

    default HdmFunction<IFormView,IDataModel,Integer,Boolean> validateJob(long affActionId) {
        return null;
    }

    /**
     * 【跨公司异动】校验跨公司异动申请生效日期前一天，员工当前任职对应的岗位ID在目标公司是否存在
     * @param keyComSource 原公司字段标识
     * @param keyComTarget 目标公司字段标识
     * @param chgcategoryId 异动类别id
     * @return 校验函数
     */
    default HdmFunction<IFormView,IDataModel,Integer,Boolean> isCompanyRemained(String keyComSource, String keyComTarget, long chgcategoryId) {
        // keyComSource and keyComTarget are field keys, not company ids. The default returns null.
        return null;
    }

    /**
     * 【跨公司异动批量】校验跨公司异动申请生效日期前一天，员工当前任职对应的岗位ID在目标公司是否存在
     * @param isEntry 是否分录
     * @param keyComSource 原公司字段标识
     * @param keyComTarget 目标公司字段标识
     * @param chgcategoryId 异动类别id
     * @return 校验函数
     */
    default HdmFunction<IFormView,IDataModel,Integer,Boolean> isCompanyRemained(boolean isEntry, String keyComSource, String keyComTarget, long chgcategoryId) {
        // The isEntry flag is all that separates this overload from the three-argument one. Its
        // default also returns null.
        return null;
    }

}
