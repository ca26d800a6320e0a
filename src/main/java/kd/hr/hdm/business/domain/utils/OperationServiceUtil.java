/*
 * Runs platform operations locally on data entities or ids and reconciles their OperationResult
 * objects. The localInvokeOperation overloads build or extend an OperateOption with permission
 * variables, and in most cases the owning app number, before invoking OperationServiceImpl. The
 * id-based overload that takes a boolean delegates to the one that takes an OperateOption. The
 * handle methods fold a second result into a first one, marking it failed and copying its message
 * and errors; the batch variants re-key errors to a batch bill pk or to employee position ids and
 * encode messages as "##pk##message". convertOperatreResult2FailMap reads such messages back into
 * a pk-to-message map, and operationResultThrowException turns a failed result into a
 * KDBizException.
 */
package kd.hr.hdm.business.domain.utils;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import org.apache.commons.lang3.StringUtils;

public class OperationServiceUtil {

    private final static Log LOGGER = LogFactory.getLog(OperationServiceUtil.class);

    /**
     * 本地执行操作
     */
    public static OperationResult localInvokeOperation(DynamicObject[] dataEntities, String operationKey, boolean onlyValidate) {
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperateOption operateOption = OperateOption.create();
        // The onlyvalidate variable is set only when requested; when the flag is false the option
        // carries no such variable.
        if(onlyValidate) {
            operateOption.setVariableValue("onlyvalidate", "true");
        }
        // Precondition: dataEntities is non-empty. Only the first entity's type decides the app
        // number placed in SpecialDataPerm_CurrentAppId.
        String appNumber = MetadataDao.getAppNumberByEntityNumber(dataEntities[0].getDataEntityType().getName());
        operateOption.setVariableValue("SpecialDataPerm_CurrentAppId", appNumber);
        // This log line is written before ishasright is added, so it does not show that variable.
        LOGGER.info("operationKey:{},operateOption:{}", operationKey, operateOption);
        operateOption.setVariableValue("ishasright", "true");
        OperationResult operationResult = operationService.localInvokeOperation(operationKey, dataEntities, operateOption);
        LOGGER.info("operationResult:{}", operationResult);
        return operationResult;
    }

    /**
     * 本地执行操作
     */
    public static OperationResult localInvokeOperation(Long[] ids, String entityNumber, String operationKey, boolean onlyValidate) {
        // A fresh option is built here and passed to the overload below, which adds the permission
        // and app variables.
        OperateOption operateOption = OperateOption.create();
        if(onlyValidate) {
            operateOption.setVariableValue("onlyvalidate", "true");
        }
        return OperationServiceUtil.localInvokeOperation(ids, entityNumber, operationKey, operateOption);
    }

    /**
     * 本地执行操作
     */
    public static OperationResult localInvokeOperation(Long[] ids, String entityNumber, String operationKey,
                                                       OperateOption operateOption) {
        OperationServiceImpl operationService = new OperationServiceImpl();
        // The caller's option object is modified in place; after the call it still carries
        // ishasright, skipCheckDataPermission and the app number.
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        // The app number comes from the entity number argument, so no element of ids is read here.
        String appNumber = MetadataDao.getAppNumberByEntityNumber(entityNumber);
        operateOption.setVariableValue("SpecialDataPerm_CurrentAppId", appNumber);
        LOGGER.info("operationKey:{},entityNumber:{},ids:{},operateOption:{}", operationKey, entityNumber, ids, operateOption);
        OperationResult operationResult = operationService.localInvokeOperation(operationKey, entityNumber, ids, operateOption);
        LOGGER.info("operationResult:{}", operationResult);
        return operationResult;
    }

    /**
     * 本地执行操作
     */
    public static OperationResult localInvokeOperation(DynamicObject[] dataEntities, String operationKey,OperateOption operateOption) {

        OperationServiceImpl operationService = new OperationServiceImpl();
        // This overload sets only ishasright; skipCheckDataPermission and the app number are left
        // to whatever the caller's option already holds.
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        LOGGER.info("operationKey:{},entityNumber:{},ids:{},operateOption:{}", operationKey, dataEntities, operateOption);
        OperationResult operationResult = operationService.localInvokeOperation(operationKey, dataEntities, operateOption);
        LOGGER.info("operationResult:{}", operationResult);
        return operationResult;
    }



    /**
     * 操作结果错误码和校验器错误码合并
     */
    public static void invokeOperationResultHandle(OperationResult billResult, OperationResult opResult) {
        LOGGER.info("billResult:{},opResult:{}", billResult, opResult);
        // Merging happens only while billResult is still successful, and opResult's own success
        // flag is not checked. After the first merge billResult is marked failed, so later calls
        // leave it unchanged.
        if (billResult.isSuccess()) {
            billResult.setSuccess(false);
            billResult.setMessage(opResult.getMessage());
            // Keeps only the pks that both results report as successful; e.g. bill ids {1,2,3}
            // against opResult ids {2} leave {2}.
            billResult.getSuccessPkIds().removeIf(id -> !opResult.getSuccessPkIds().contains(id));
            billResult.getAllErrorInfo().addAll(opResult.getAllErrorInfo());
            billResult.getValidateResult().getValidateErrors().addAll(opResult.getValidateResult().getValidateErrors());
            billResult.getAllErrorOrValidateInfo().addAll(opResult.getAllErrorOrValidateInfo());
        }
    }


    /**
     * 操作结果抛出异常
     */
    public static void operationResultThrowException(OperationResult operationResult) {
        LOGGER.info("operationResult:{}", operationResult);
        if (!operationResult.isSuccess()) {
            // Messages from both errors and validation results are joined with ";". When none
            // carry text, the result's own message is used instead.
            List<IOperateInfo> allErrorInfo = operationResult.getAllErrorOrValidateInfo();
            String errInfo = allErrorInfo.stream()
                    .map(IOperateInfo::getMessage)
                    .collect(Collectors.joining(";"));
            if(HRStringUtils.isEmpty(errInfo)){
                errInfo = operationResult.getMessage();
            }
            // Only failed results throw; a successful result returns without effect.
            throw new KDBizException(errInfo);
        }
    }

    /**
     * 将分录的操作结果合并到批次单据的操作结果
     * @param batchBillResult 批次单据的操作结果
     * @param entryBillResult  分录的操作结果
     * @param batchBillPkId   批次单据ID
     */
    public static void batchInvokeEntryOperationResultHandle(OperationResult batchBillResult,
                                                             OperationResult entryBillResult,
                                                             Object batchBillPkId) {

        LOGGER.info("batchBillPkId:{},batchBillResult:{},entryBilResult:{}", batchBillPkId,batchBillResult, entryBillResult);
        // A successful entry result changes nothing; otherwise the whole batch bill is counted as
        // failed.
        if (entryBillResult.isSuccess()) {
            return;
        }
        batchBillResult.setSuccess(false);
        // The batch bill pk leaves the success list, because one failed entry fails the whole
        // bill.
        batchBillResult.removeSuccessPkIds(Lists.newArrayList(batchBillPkId));
        //添加执行汇总信息
        batchBillResult.setMessage(entryBillResult.getMessage());
        List<OperateErrorInfo> operateErrorInfoList = batchBillResult.getAllErrorInfo();
        // Validation errors are copied first, then plain errors. Each copy keeps the original
        // code, level and message, is keyed to batchBillPkId, and passes the entry's own pk as the
        // fourth constructor argument.
        entryBillResult.getValidateResult().getValidateErrors().forEach(validateResult -> {
            List<OperateErrorInfo> errorInfoList = validateResult.getAllErrorInfo();
            errorInfoList.forEach(errorInfo -> {
                OperateErrorInfo operateErrorInfo = new OperateErrorInfo(errorInfo.getErrorCode(),
                        errorInfo.getLevel(),batchBillPkId,errorInfo.getPkValue());
                operateErrorInfo.setMessage(errorInfo.getMessage());
                operateErrorInfoList.add(operateErrorInfo);
            });
        });
        operateErrorInfoList.addAll(entryBillResult.getAllErrorInfo().stream().map(operateInfo->{
            OperateErrorInfo operateErrorInfo = new OperateErrorInfo(operateInfo.getErrorCode(),
                    operateInfo.getLevel(),batchBillPkId,operateInfo.getPkValue());
            operateErrorInfo.setMessage(operateInfo.getMessage());
            return operateErrorInfo;
        }).collect(Collectors.toList()));
    }

    /**
     * 批量员工任职信息处理校验单的执行结果和员工任职信息执行结果(校验结果中的主键是单据ID，需要转成员工任职里的ID)
     * @param billResult           校验单据执行结果
     * @param entryBillResult       员工信息批量生成校验单校验结果
     * @param billPkWithEmpPosRelIdMap 单据PK与员工任职信息对应关系的MAP
     */
    public static void batchInvokeEntryOperationResultHandle(OperationResult billResult,
                                                             OperationResult entryBillResult,
                                                             Map<Long, Long> billPkWithEmpPosRelIdMap) {
        // Entry errors are reported against employee position ids instead of bill pks, using
        // billPkWithEmpPosRelIdMap for the lookup.
        if (entryBillResult.isSuccess()) {
            return;
        }
        List<Object> failureIdList = Lists.newArrayListWithExpectedSize(10);
        billResult.setSuccess(false);
        billResult.setMessage(entryBillResult.getMessage());
        List<OperateErrorInfo> operateErrorInfoList = billResult.getAllErrorInfo();
        // Validation errors and plain entry errors are re-keyed the same way.
        Consumer<OperateErrorInfo> addFailure = errorInfo->{
            // The pk read from the error is the bill's pk; a pk absent from the map gives a null
            // id.
            Long empPosRelId = billPkWithEmpPosRelIdMap.get(errorInfo.getPkValue());
            failureIdList.add(empPosRelId);

            OperateErrorInfo operateErrorInfo = new OperateErrorInfo(errorInfo.getErrorCode(),errorInfo.getLevel(),empPosRelId,errorInfo.getPkValue());
            // The message is encoded as "##id##message" so that convertMessage2FailMap can
            // read it back; e.g. id 1001 and "missing post" become "##1001##missing post".
            operateErrorInfo.setMessage(formatPkAndErrorMsg(empPosRelId,errorInfo.getMessage()));
            operateErrorInfoList.add(operateErrorInfo);
        };
        entryBillResult.getValidateResult().getValidateErrors().forEach(validateResult->validateResult.getAllErrorInfo().forEach(addFailure));
        entryBillResult.getAllErrorInfo().forEach(addFailure);
        billResult.removeSuccessPkIds(failureIdList);
        billResult.setAllErrorInfo(operateErrorInfoList);
    }

    /**
     * 操作错误信息提示格式化
     * @param dataPk   主键
     * @param errorMsg 错误信息
     * @return 格式化错误信息提示
     */
    public static String formatPkAndErrorMsg(Long dataPk, String errorMsg) {
        return String.format("##%s##%s", dataPk,errorMsg);
    }

    /**
     * Null arguments end the call quietly. Errors are read from the result's own error list first,
     * then from every validation result, so for a pk that appears more than once the message read
     * last wins.
     */
    public static void convertOperatreResult2FailMap(OperationResult operationResult,Map<Long, String> failMap){
        if (null == failMap || null == operationResult){
            return;
        }
        List<OperateErrorInfo> operateErrorInfoList = operationResult.getAllErrorInfo();
        if (CollectionUtils.isNotEmpty(operateErrorInfoList)){
            convertErrorInfoList2FailMap(operateErrorInfoList,failMap);
        }
        List<ValidateResult> validateResultList = operationResult.getValidateResult().getValidateErrors();
        if (CollectionUtils.isNotEmpty(validateResultList)){
            for (ValidateResult validateResult : validateResultList){
                List<OperateErrorInfo> errorInfoList = validateResult.getAllErrorInfo();
                if (CollectionUtils.isNotEmpty(errorInfoList)){
                    convertErrorInfoList2FailMap(errorInfoList,failMap);
                }
            }
        }
    }

    /**
     * Each message is expected in the "##pk##message" form produced by formatPkAndErrorMsg.
     */
    public static void convertErrorInfoList2FailMap(List<OperateErrorInfo> operateErrorInfoList,Map<Long, String> failMap){
        if (CollectionUtils.isEmpty(operateErrorInfoList) || null == failMap){
            return;
        }
        for (OperateErrorInfo operateErrorInfo : operateErrorInfoList){
            convertMessage2FailMap(operateErrorInfo.getMessage(),failMap);
        }
    }


    /**
     * 解析格式为 ##{主键}##{错误信息} 的提示
     */
    public static void convertMessage2FailMap(String message,Map<Long, String> failMap){
        if (null == failMap || HRStringUtils.isEmpty(message)){
            return;
        }
        // Splitting "##1001##missing post" on "##" gives ["", "1001", "missing post"], so index 1
        // holds the pk and index 2 the message. Text without that shape, or with no pk (a bill pk
        // missing from the map gives "##null##..."), names no pk and is skipped.
        String[] errorMsgArr = message.split("##");
        if (errorMsgArr.length < 3 || !StringUtils.isNumeric(errorMsgArr[1])) {
            return;
        }
        failMap.put(Long.parseLong(errorMsgArr[1]),errorMsgArr[2]);
    }

}
