/*
 * Validation and export helpers for batch transfer bills. The deprecated validation entry points
 * return empty lists or maps without inspecting their input, and isMvpFieldChanged is the only
 * method that compares two bills. The private helpers turn DataDiv results into export rows:
 * getExportFieldMap fixes the columns and their order, getDetailExcelHead turns them into headers
 * with two result columns added, getDetailExcelData fills one row per DataDiv through
 * putValueToMap, and buildErrorReasonMsg merges the failure messages of many DataDivs into one
 * string.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.IBatchTransferValidatorService;
import kd.hr.hdm.business.domain.utils.PermissionValidateUtil;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;

/**
 * description: 批量调动校验服务实现
 *
 */
public class BatchTransferValidatorServiceImpl implements IBatchTransferValidatorService {
    private static final Log LOGGER = LogFactory.getLog(BatchTransferValidatorServiceImpl.class);

    /**
     * 调动单提交生效校验统一接口
     *
     * @param entryTransferBill 调动单分录集合
     * @return List<DataDiv>
     */
    @Deprecated
    @Override
    public List<DataDiv> submitEffectValidate(List<DynamicObject> entryTransferBill, String menuFlag) {
        // Resolves an app id through PermissionValidateUtil and forwards to the three-argument
        // overload, so both overloads return the same result.
        return this.submitEffectValidate(PermissionValidateUtil.getPermissionAppId(null), entryTransferBill, menuFlag);
    }

    /**
     * 调动单提交生效校验统一接口
     *
     * @param appId 应用ID
     * @param entryTransferBill 调动单分录集合
     * @return List<DataDiv>
     */
    @Deprecated
    @Override
    public List<DataDiv> submitEffectValidate(String appId, List<DynamicObject> entryTransferBill, String menuFlag) {
        // Returns a new empty list no matter what is passed in, so callers that loop over the
        // result process no entries.
        return new ArrayList<>(0);
    }

    /**
     * 根据校验结果返回对象
     *
     * @param dataDivs 带校验结果的分离结果对象
     * @param operateTypeEnum 调动单状态操作类型枚举
     * @return Map<String, Object>
     */
    @Deprecated
    @Override
    public Map<String, Object> buildOperateInfoByValResult(List<DataDiv> dataDivs, TransferOperateTypeEnum operateTypeEnum) {
        // No entries are ever put, so the caller always gets an empty map whatever the DataDivs or
        // operation type are.
        return new HashMap<>(16);
    }

    @Deprecated
    @Override
    public List<DataDiv> saveValidate(DynamicObject batchTransferBill, List<DynamicObject> entryTransferBills, String menuFlag) {
        // Returns an empty list without reading the batch bill or its entries.
        return new ArrayList<>(0);
    }

    @Deprecated
    @Override
    public List<DataDiv> submitValidate(DynamicObject batchTransferBill, List<DynamicObject> entryTransferBills, String menuFlag) {
        // Returns an empty list without reading the batch bill or its entries.
        return new ArrayList<>(0);
    }

    @Override
    public boolean isMvpFieldChanged(DynamicObject newTransferBill, DynamicObject oldTransferBill) {
        // Returns true as soon as the admin org, job or position id differs, or the effective
        // dates fail HRDateTimeUtils.dayEquals. The short-circuit || stops at the first
        // difference. Ids are read through dotted reference paths with getLong and compared as
        // primitive longs.
        return newTransferBill.getLong("ba_po_adminorg.id") != oldTransferBill.getLong("ba_po_adminorg.id")
            || newTransferBill.getLong("ba_po_job.id") != oldTransferBill.getLong("ba_po_job.id")
            || newTransferBill.getLong("ba_po_position.id") != oldTransferBill.getLong("ba_po_position.id")
            || !HRDateTimeUtils.dayEquals(newTransferBill.getDate("b_effectivedate"), oldTransferBill.getDate("b_effectivedate"));
    }

    /**
     * Maps each entry to one header in the map's iteration order. With the LinkedHashMap from
     * getExportFieldMap, the columns keep insertion order and the two result columns always come
     * last. The header keys must match the keys that getDetailExcelData writes, or the cells will
     * not line up.
     */
    private List<HRExportHeadObject> getDetailExcelHead(Map<String, String> exportFieldMap) {
        List<HRExportHeadObject> excelHeadList =
                exportFieldMap.entrySet().stream()
                        .map(entry -> new HRExportHeadObject(entry.getKey(), entry.getValue()))
                        .collect(Collectors.toList());
        excelHeadList.add(new HRExportHeadObject("valresult", ResManager.loadKDString("校验结果", "BatchTransferValidatorServiceImpl_18", "hr-hdm-business", new Object[0])));
        excelHeadList.add(new HRExportHeadObject("errormsg", ResManager.loadKDString("错误原因", "BatchTransferValidatorServiceImpl_27", "hr-hdm-business", new Object[0])));

        return excelHeadList;
    }

    /**
     * Builds one export row keyed by the same field keys as the headers. Fields whose value is
     * null are not put, so that cell stays empty.
     */
    private Map<String, Object> getDetailExcelData(DataDiv dataDiv, Map<String, String> exportFieldMap) {
        DynamicObject transferBill = dataDiv.getDynamicObject();
        ValidateContext validatorContext = dataDiv.getValidatorContext();
        Map<String, Object> data = new HashMap<>(32);
        exportFieldMap.forEach((key, value) -> putValueToMap(key).accept(transferBill, data));

        // Only flag "2" counts as a failure; any other flag, including null, is reported as passed
        // and gets no errormsg. For example, failure messages "A" and "B" become "A；B", in the
        // iteration order of the validate-result map.
        if ("2".equals(validatorContext.getFlag())) {
            data.put("valresult", ResManager.loadKDString("校验失败", "BatchTransferValidatorServiceImpl_20", "hr-hdm-business", new Object[0]));
            data.put("errormsg", String.join("；", validatorContext.getValidateResult().values()));
        } else {
            data.put("valresult", ResManager.loadKDString("校验通过", "BatchTransferValidatorServiceImpl_21", "hr-hdm-business", new Object[0]));
        }

        return data;
    }

    /**
     * Chooses the formatting by exact runtime class. A subclass of DynamicObject or Date does not
     * match either check and falls through to toString.
     */
    private BiConsumer<DynamicObject, Map<String, Object>> putValueToMap(String field) {
        return (transferBill, map) -> {
            Object value = transferBill.get(field);
            if (value == null) {
                return;
            }
            // A referenced object is exported as its "name" property, not its id.
            if (DynamicObject.class.equals(value.getClass())) {
                map.put(field, ((DynamicObject) transferBill.get(field)).getString("name"));
            } else if (Date.class.equals(value.getClass())) {
                map.put(field, HRDateTimeUtils.format((Date) value));
            } else {
                map.put(field, transferBill.get(field).toString());
            }
        };
    }

    /**
     * LinkedHashMap keeps insertion order, and that order becomes the column order of the export.
     * Dotted keys such as bb_em_tid.name are read through the referenced employee.
     */
    private Map<String, String> getExportFieldMap() {
        Map<String, String> exportFieldMap = new LinkedHashMap<>(32);
        exportFieldMap.put("bb_em_tid.empnumber", ResManager.loadKDString("工号", "BatchTransferValidatorServiceImpl_0", "hr-hdm-business", new Object[0]));
        exportFieldMap.put("bb_em_tid.name", ResManager.loadKDString("姓名", "BatchTransferValidatorServiceImpl_1", "hr-hdm-business", new Object[0]));
        exportFieldMap.put("affaction", ResManager.loadKDString("变动操作", "BatchTransferValidatorServiceImpl_2", "hr-hdm-business", new Object[0]));
        exportFieldMap.put("transclassify", ResManager.loadKDString("调动类别", "BatchTransferValidatorServiceImpl_3", "hr-hdm-business", new Object[0]));
        exportFieldMap.put("chgreason", ResManager.loadKDString("调动原因", "BatchTransferValidatorServiceImpl_4", "hr-hdm-business", new Object[0]));
        exportFieldMap.put("transferdate", ResManager.loadKDString("调动日期", "BatchTransferValidatorServiceImpl_5", "hr-hdm-business", new Object[0]));
        exportFieldMap.put("transferoutlastdate", ResManager.loadKDString("调出部门最后工作日", "BatchTransferValidatorServiceImpl_6", "hr-hdm-business", new Object[0]));
        exportFieldMap.put("aorg", ResManager.loadKDString("调入部门", "BatchTransferValidatorServiceImpl_7", "hr-hdm-business", new Object[0]));
        exportFieldMap.put("aposition", ResManager.loadKDString("调入岗位", "BatchTransferValidatorServiceImpl_10", "hr-hdm-business", new Object[0]));
        exportFieldMap.put("ajob", ResManager.loadKDString("调入任职职位", "BatchTransferValidatorServiceImpl_12", "hr-hdm-business", new Object[0]));
        exportFieldMap.put("abaselocation", ResManager.loadKDString("调入常驻工作地", "BatchTransferValidatorServiceImpl_13", "hr-hdm-business", new Object[0]));
        exportFieldMap.put("aevaluationjob", ResManager.loadKDString("调动后评定职位", "BatchTransferValidatorServiceImpl_14", "hr-hdm-business", new Object[0]));
        exportFieldMap.put("ajobgradescm", ResManager.loadKDString("调动后职等方案", "BatchTransferValidatorServiceImpl_15", "hr-hdm-business", new Object[0]));
        exportFieldMap.put("ajobgrade", ResManager.loadKDString("调动后职等", "BatchTransferValidatorServiceImpl_16", "hr-hdm-business", new Object[0]));
        exportFieldMap.put("ajoblevel", ResManager.loadKDString("调动后职级", "BatchTransferValidatorServiceImpl_17", "hr-hdm-business", new Object[0]));

        return exportFieldMap;
    }

    /**
     * Skips DataDivs whose flag is "1" and collects every message from the rest. The HashSet
     * removes duplicates across bills, but the joined order is not defined. An empty list, or one
     * where every flag is "1", gives an empty string.
     */
    private String buildErrorReasonMsg(List<DataDiv> dataDivs) {
        Set<String> tipsSet = new HashSet<>();
        dataDivs.forEach(dataDiv -> {
            if ("1".equals(dataDiv.getValidatorContext().getFlag())) {
                return;
            }
            Map<String, String> validateResult = dataDiv.getValidatorContext().getValidateResult();
            validateResult.forEach((key, value) -> tipsSet.add(value));
        });
        return String.join("、", tipsSet);
    }
}
