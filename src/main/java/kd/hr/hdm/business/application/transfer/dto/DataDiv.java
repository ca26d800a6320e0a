/*
 * Pairs a bill's data object with its ValidateContext and an int flag that tells whether it came
 * from a single bill or a batch bill, using the codes in DataType.
 */
package kd.hr.hdm.business.application.transfer.dto;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 批量调配和单据调配的封装类，批量化调配的单据需要指定标识
 *
 */
public class DataDiv implements Serializable {

    private static final long serialVersionUID = 0L;

    private DynamicObject dynamicObject;
    private ValidateContext validatorContext;
    /**
     * Defaults to singleBill's code 0, so the two-argument constructor always yields a single-bill
     * entry; only the three-argument constructor or setFlag can set batch code 1.
     */
    private int flag = DataType.singleBill.getFlag();

    public DynamicObject getDynamicObject() {
        return dynamicObject;
    }

    public void setDynamicObject(DynamicObject dynamicObject) {
        this.dynamicObject = dynamicObject;
    }

    public ValidateContext getValidatorContext() {
        return validatorContext;
    }

    public void setValidatorContext(ValidateContext validatorContext) {
        this.validatorContext = validatorContext;
    }

    public DataDiv(DynamicObject dynamicObject, ValidateContext validatorContext) {
        this.dynamicObject = dynamicObject;
        this.validatorContext = validatorContext;
    }

    /**
     * flag is a raw int, so any value is stored, not only the DataType codes.
     */
    public DataDiv(DynamicObject dynamicObject, ValidateContext validatorContext, int flag) {
        this.dynamicObject = dynamicObject;
        this.validatorContext = validatorContext;
        this.flag = flag;
    }

    /**
     * 数据的类型
     */
    public enum DataType {
        singleBill(0),
        batchBill(1);

        int flag;

        DataType(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }

    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
