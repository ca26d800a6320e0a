/*
 * Builds form-level change checks for transfer bills as HdmFunction lambdas that take a view, a
 * data model and a row index and return whether the value is accepted. Each check reads the
 * compared values when it is applied, not when it is built. On failure it clears or resets the
 * offending fields on the model, shows an error notification and returns false. The company checks
 * compare source and target company ids against the change category id passed in. The position and
 * job checks first consult isInnerTransfer on the model's data entity and pass every bill for
 * which it returns true.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.application.transfer.service.handler.HdmFunction;
import kd.hr.hdm.business.domain.transfer.service.ITransferPropertyChangeValidatorService;

/**
 * 调动变更校验服务实现
 */
public class TransferPropertyChangeValidatorServiceImpl implements ITransferPropertyChangeValidatorService {
    /**
     * Header-field form of the check: rowIndex is not used, and all values are read and written on
     * the header.
     */
    @Override
    public HdmFunction<IFormView, IDataModel, Integer, Boolean> isCompanyRemained(String keyComSource,
        String keyComTarget, long chgcategoryId) {
        return (view, model, rowIndex) -> {
            boolean result = true;
            DynamicObject comSource = (DynamicObject)model.getValue(keyComSource);
            DynamicObject comTarget = (DynamicObject)model.getValue(keyComTarget);
            // When either company is empty there is nothing to compare, so the check passes.
            if (null != comSource && null != comTarget) {
                boolean comRemained = comSource.getLong("id") == comTarget.getLong("id");
                // Category 1060 rejects equal ids and clears the target company field along with
                // aorg and acompany. Category 1050 rejects differing ids, clears aorg and resets
                // acompany to bcompany. Any other category passes whatever the ids are.
                if (comRemained && chgcategoryId == 1060L) {
                    // 跨公司调动时， 调出公司和调入公司不能相同，清空调入的部门、公司字段，并返回false
                    model.setValue(keyComTarget, null);
                    view.showErrorNotification(ResManager.loadKDString("\u8de8\u516c\u53f8\u8c03\u52a8\u65f6\uff0c\u8c03\u5165\u516c\u53f8\u5e94\u4e0e\u8c03\u51fa\u516c\u53f8\u4e0d\u540c\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u8c03\u5165\u90e8\u95e8\u3002",
                        "TransferPropertyChangeValidatorServiceImpl_1", "hr-hdm-business", new Object[0]));
                    model.setValue("aorg", null);
                    model.setValue("acompany", null);
                    result = false;
                } else if (!comRemained && 1050L == (chgcategoryId)) {
                    view.showErrorNotification(
                        ResManager.loadKDString("\u516c\u53f8\u5185\u8c03\u52a8\u65f6\uff0c\u8c03\u5165\u516c\u53f8\u5e94\u4e0e\u8c03\u51fa\u516c\u53f8\u76f8\u540c\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u8c03\u5165\u90e8\u95e8\u3002", "TransferBillPropChangedEdit_3",
                            "hr-hdm-formplugin", new Object[0]));
                    model.setValue("aorg", null);
                    model.setValue("acompany", model.getValue("bcompany"));
                    result = false;
                }
                return result;
            }
            return true;
        };
    }

    /**
     * Entry-row form of the check: companies are read from the row given by rowIndex, and the
     * fields cleared on failure are cleared on that row.
     */
    @Override
    public HdmFunction<IFormView, IDataModel, Integer, Boolean> isCompanyRemained(boolean isEntry, String keyComSource,
        String keyComTarget, long chgcategoryId) {
        return (view,
            model, rowIndex) -> {
            boolean result = true;
            DynamicObject comSource = (DynamicObject)model.getValue(keyComSource, rowIndex);
            DynamicObject comTarget = (DynamicObject)model.getValue(keyComTarget, rowIndex);
            if (null != comSource && null != comTarget) {
                boolean comRemained = comSource.getLong("id") == comTarget.getLong("id");
                if (comRemained && chgcategoryId == 1060L) {
                    // 跨公司调动时， 调出公司和调入公司不能相同，清空调入的部门、公司字段，并返回false
                    model.setValue(keyComTarget, null, rowIndex);
                    view.showErrorNotification(ResManager.loadKDString("\u8de8\u516c\u53f8\u8c03\u52a8\u65f6\uff0c\u8c03\u5165\u516c\u53f8\u5e94\u4e0e\u8c03\u51fa\u516c\u53f8\u4e0d\u540c\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u8c03\u5165\u90e8\u95e8\u3002",
                        "TransferPropertyChangeValidatorServiceImpl_1", "hr-hdm-business", new Object[0]));
                    model.setValue("aorg", null, rowIndex);
                    model.setValue("acompany", null, rowIndex);
                    result = false;
                } else if (!comRemained && 1050L == (chgcategoryId)) {
                    view.showErrorNotification(
                        ResManager.loadKDString("\u516c\u53f8\u5185\u8c03\u52a8\u65f6\uff0c\u8c03\u5165\u516c\u53f8\u5e94\u4e0e\u8c03\u51fa\u516c\u53f8\u76f8\u540c\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u8c03\u5165\u90e8\u95e8\u3002", "TransferBillPropChangedEdit_3",
                            "hr-hdm-formplugin", new Object[0]));
                    model.setValue("aorg", null, rowIndex);
                    model.setValue("acompany", model.getValue("bcompany", rowIndex), rowIndex);
                    result = false;

                }
                return result;
            }
            return true;
        };
    }

    @Override
    public HdmFunction<IFormView, IDataModel, Integer, Boolean> validatePosition(long affActionId) {
        return (view, model, rowIndex) -> {
            // Example: an affaction id of 201050 never skips the check. With no affaction and
            // acompany id 5 against bcompany id 5, the check runs. With 5 against 7 it is skipped
            // and passes.
            DynamicObject dy = model.getDataEntity();
            if (isInnerTransfer(dy)) {
                return true;
            }
            boolean result = true;
            Object aPosition = model.getValue("aposition");
            Object bPosition = model.getValue("bb_po_position");
            // A null bb_po_position never counts as a match, so the check only fires when it is
            // set. Org equality uses Objects.equals, so two empty orgs also count as the same.
            // Example: aposition P1 with bb_po_position P1, and aorg and bb_po_adminorg both O1,
            // clears aposition and fails. Changing aorg to O2 makes it pass.
            boolean positionRemained = !Objects.isNull(bPosition) && Objects.equals(aPosition, bPosition);
            Object aOrg = model.getValue("aorg");
            Object bOrg = model.getValue("bb_po_adminorg");
            boolean orgRemained = Objects.equals(aOrg, bOrg);
            if (orgRemained && positionRemained) {
                model.setValue("aposition", null);
                view.showErrorNotification(
                    ResManager.loadKDString("\u68c0\u6d4b\u5230\u8c03\u51fa\u548c\u8c03\u5165\u5c97\u4f4d\u76f8\u540c\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u201c\u8c03\u5165\u5c97\u4f4d\u201d\u3002", "TransferPropertyChangeValidatorServiceImpl_2",
                        "hr-hdm-business", new Object[0]));
                result = false;
            }
            return result;
        };
    }

    @Override
    public HdmFunction<IFormView, IDataModel, Integer, Boolean> validateJob(long affActionId) {
        return (view, model, rowIndex) -> {
            DynamicObject dy = model.getDataEntity();
            if (isInnerTransfer(dy)) {
                return true;
            }
            boolean result = true;
            Object aPosition = model.getValue("aposition");
            Object bPosition = model.getValue("bb_po_position");
            Object aJob = model.getValue("ajob");
            Object bJob = model.getValue("bb_po_job");
            boolean jobRemained = !Objects.isNull(bJob) && Objects.equals(aJob, bJob);
            // The job check applies only when neither side has a position and both sides have a
            // job. It therefore never fires in the same case as validatePosition, which needs
            // bb_po_position set.
            boolean postPatternCompare =
                aPosition == null && aJob != null && bPosition == null && bJob != null;
            Object aOrg = model.getValue("aorg");
            Object bOrg = model.getValue("bb_po_adminorg");
            boolean orgRemained = Objects.equals(aOrg, bOrg);
            // Example: both positions empty, ajob and bb_po_job both J1, same org: ajob is cleared
            // and the check fails. If aposition were set, the check would pass.
            if (orgRemained && jobRemained && postPatternCompare) {
                model.setValue("ajob", null);
                view.showErrorNotification(
                    ResManager.loadKDString("\u68c0\u6d4b\u5230\u8c03\u51fa\u548c\u8c03\u5165\u4efb\u804c\u804c\u4f4d\u76f8\u540c\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u201c\u8c03\u5165\u4efb\u804c\u804c\u4f4d\u201d\u3002",
                        "TransferPropertyChangeValidatorServiceImpl_4", "hr-hdm-business", new Object[0]));
                result = false;
            }
            return result;
        };
    }

    /**
     * Decides from affaction.id whether the position and job checks are skipped. An id of 201050
     * gives false, and any other non-zero id gives true. An id of 0 gives true only when the
     * acompany and bcompany ids differ.
     */
    public boolean isInnerTransfer(DynamicObject dy) {
        long affActionId = dy.getLong("affaction.id");
        if (affActionId == 201050L) {
            return false;
        } else if (affActionId == 0) {
            long aCompanyId = dy.getLong("acompany.id");
            long bCompanyId = dy.getLong("bcompany.id");
            return aCompanyId != bCompanyId;
        }
        return true;
    }
}
