/*
 * Pairs each raw batch input map with a new, empty ValidateContext and caches the employee id
 * taken from that map at construction time. genBatchRegValidateWrapper builds the wrappers, and
 * matchEmployeeAttachInfo returns a consumer that later attaches the first matching attachment
 * record to each wrapper.
 */
package kd.hr.hdm.business.application.reg.service.helper.validator;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.sdk.hr.hdm.business.args.reg.BatchRegInfoEventArgs;

/**
 * @description: 批量转正管理的wrapper
*/ 
public class BatchRegValidateWrapper implements Serializable {
    /**
     * 入参
     */
    BatchRegInfoEventArgs data;
    /**
     * 校验结果
     */
    ValidateContext validateContext;

    private  Long employeeId;

    public BatchRegValidateWrapper(BatchRegInfoEventArgs data, ValidateContext validateContext) {
        this.data = data;
        this.validateContext = validateContext;
        // Throws ClassCastException if employee_id is not a Long. The value is fixed here, so a
        // later setData does not update it.
        this.employeeId = (Long)data.getErmanfileMap().get("employee_id");
    }

    public BatchRegInfoEventArgs getData() {
        return data;
    }

    public void setData(BatchRegInfoEventArgs data) {
        this.data = data;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void setValidateContext(ValidateContext validateContext) {
        this.validateContext = validateContext;
    }

    public Long getEmloyeeId() {
        return employeeId;
    }

    public void setEmloyeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public static List<BatchRegValidateWrapper> genBatchRegValidateWrapper(List<Map<String, Object>> regInfoMaps){
        return regInfoMaps.stream()
            .map(temp -> new BatchRegValidateWrapper(new BatchRegInfoEventArgs(temp), new ValidateContext()))
            .collect(Collectors.toList());
    }

    /**
     * Grouping happens when the consumer runs, not when it is built. A null employee.id makes
     * groupingBy throw NullPointerException. Only the first record for each employee is attached,
     * and initExpandData runs for every wrapper whether or not a match was found.
     */
    public static Consumer<List<BatchRegValidateWrapper>> matchEmployeeAttachInfo(List<Map<String, Object>> attachInfo) {
        return batchRegValidateWrappers -> {
            Map<Long, List<Map<String, Object>>> attachInfoGroupByEmployeeId = attachInfo.stream()
                    .collect(Collectors.groupingBy(temp -> (Long) temp.get("employee.id")));
            batchRegValidateWrappers.forEach(batchRegValidateWrapper -> {
                List<Map<String, Object>> attachInfoList = attachInfoGroupByEmployeeId
                        .get(batchRegValidateWrapper.getEmloyeeId());
                if (attachInfoList != null) {
                    batchRegValidateWrapper.getData().setEmployeeAttachInfo(attachInfoList.get(0));
                }
                initExpandData(batchRegValidateWrapper.getData());
            });
        };
    }

    /**
     * Has an empty body here; matchEmployeeAttachInfo calls it once for every wrapper.
     */
    public static void initExpandData(BatchRegInfoEventArgs batchRegInfoEventArgs) {
    }
}
