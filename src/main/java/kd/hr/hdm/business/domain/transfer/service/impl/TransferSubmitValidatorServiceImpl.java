/*
 * Builds predicate checks that run over a batch of transfer entries when they are saved or
 * submitted. A failure is recorded by key on the entry's validator context instead of stopping the
 * batch. Most checks first narrow the batch to entries with no recorded result, so an entry failed
 * by an earlier check is skipped by later ones. The staff check calls the staff service once per
 * batch, and the in-process check queries other open transfer bills for the same employees. The
 * license check asks the license service for each employee's status, and several predicates return
 * true without checking anything.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.dto.TransferStaffVO;
import kd.hr.hdm.business.application.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferSubmitValidatorService;
import kd.hr.hdm.business.infrastructure.client.haos.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.TransferStaffEnum;
import kd.hr.hpfs.business.application.service.cert.ILicenseCertApplicationService;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

public class TransferSubmitValidatorServiceImpl implements ITransferSubmitValidatorService {
    private static final Log LOGGER = LogFactory.getLog(TransferSubmitValidatorServiceImpl.class);

    @Override
    @Deprecated
    public Predicate<List<DataDiv>> checkSubmitDataRule(String permItemId, String appid, String pageId, String errorMsg) {
        return (dataDivs) -> {
            return true;
        };
    }

    @Override
    @Deprecated
    public Predicate<List<DataDiv>> checkRepeat() {
        return (dataDivs) -> {
            return true;
        };
    }

    /**
     * 调动业务字段生效日期校验
     *
     * @param condition
     * @param menuFlag
     */
    @Override
    public Predicate<List<DataDiv>> validateBusinessFieldEffectDate(String condition, String menuFlag) {
        return (dataDivs) -> {
            // The application-level predicate is built inside the lambda, so each test uses
            // whatever instance getInstance returns at that moment.
            return ITransferValidatorService.getInstance().validateBusinessFieldEffectDate(condition, menuFlag).test(dataDivs);
        };
    }

    @Override
    public Predicate<List<DataDiv>> batchCheckRepeatInPerChg() {
        // Always true and records nothing, so entries pass this step unchanged.
        return (dataDivs) -> {
            return true;
        };
    }

    @Override
    public Predicate<List<DataDiv>> getStaffInfo() {
        return dataDivs -> {
            // Only entries with no recorded result, a nonzero ba_po_adminorg.id and a non-empty
            // b_effectivedate go to the staff service; for example, an entry whose org id reads 0
            // is left out and never gets a staff message.
            List<DataDiv> dataDivList = dataDivs.stream().filter(dataDiv -> {
                DynamicObject transferBill = dataDiv.getDynamicObject();
                return dataDiv.getValidatorContext().getValidateResult().size()
                        < 1 && 0L != transferBill.getLong("ba_po_adminorg.id")
                        && !HRObjectUtils.isEmpty(transferBill.get("b_effectivedate"));
            }).collect(Collectors.toList());

            // When no entry qualifies, the check passes without calling the service.
            if (dataDivList.size() < 1) {
                return true;
            }

            List<DynamicObject> transferBills = dataDivList.stream()
                    .map(DataDiv::getDynamicObject)
                    .collect(Collectors.toList());

            // A single batch call with the NEW staff type covers all qualifying bills, and the
            // results come back as a map with one entry per key.
            StaffResponse<StaffQueryOutParamMap> staffUseInfoDetail = TransferStaffService.getInstance()
                    .getStaffUseInfoDetail(TransferStaffEnum.NEW.name(), transferBills);

            // A null response fails every qualifying entry with the same staff-handling message,
            // and the predicate returns false, the only false this class returns.
            if (staffUseInfoDetail == null) {
                dataDivList.forEach(dataDiv -> {
                    dataDiv.getValidatorContext().setResult("validateStaffInfo",
                            ResManager.loadKDString("编制处理异常，请联系管理员处理。", "TransferValidatorServiceImpl_2",
                                    "hr-hdm-business", new Object[0]));
                });
                return false;
            }
            StaffQueryOutParamMap data = staffUseInfoDetail.getData();
            dataDivList.forEach(dataDiv -> {
                DynamicObject dynamicObject = dataDiv.getDynamicObject();
                // The lookup key comes from TransferStaffVO.getQueryStaffKey, so it must match the
                // keys in the returned map for the entry's answer to be found.
                String queryStaffKey = TransferStaffVO.getQueryStaffKey(dynamicObject);
                StaffQueryOutParam staffQueryOutParam = data.get(queryStaffKey);
                LOGGER.info("getStaffInfo###Predicate<List<DataDiv>>###queryStaffKey:{},staffQueryOutParam:{}",
                        queryStaffKey, staffQueryOutParam);
                boolean allow = staffQueryOutParam.isAllow();
                // A refused entry gets all of its reasons joined with semicolons; for example,
                // reasons [over quota, frozen] become "over quota;frozen". Allowed entries get
                // nothing recorded.
                if (!allow) {
                    dataDiv.getValidatorContext().setResult("validateStaffInfo",
                            String.join(";", staffQueryOutParam.getReasonList()));
                }
            });

            // Returns true even when some entries were refused, because those failures live on
            // each entry's context.
            return true;
        };
    }

    @Override
    public Predicate<List<DataDiv>> submitValidate(String menuFlag) {
        return (dataDivs) -> {
            return true;
        };
    }

    @Override
    @Deprecated
    public Predicate<List<DataDiv>> submitEffectValidate(String menuFlag) {
        return (dataDivs) -> {
            return true;
        };
    }


    private Function<List<DataDiv>, List<DataDiv>> getPassDataDiv() {
        // An entry counts as passing only while its validate result list is empty; a single
        // recorded result under any key excludes it.
        return dataDivs -> dataDivs.stream().filter(dataDiv -> dataDiv.getValidatorContext().getValidateResult().size() < 1).collect(Collectors.toList());
    }

    /**
     * Finds other transfer bills for the same employees, leaving out the given bills by id. A bill
     * qualifies if its billstatus is A, G, B or D, or if it is C with transferstatus 4. For save,
     * bills are further limited to originator MY. Only billno, bb_em_tid, billstatus, originator
     * and mid are loaded, which are the fields inProcessValidate reads.
     */
    private DynamicObject[] getOnTheWayTransferBill(List<DynamicObject> dynamicObjects, String operateType) {
        // 获取员工ID和单据ID的集合
        List<Long> empIds = new ArrayList(dynamicObjects.size());
        List<Long> ids = new ArrayList(dynamicObjects.size());
        for (DynamicObject dy : dynamicObjects) {
            empIds.add(dy.getLong("bb_em_tid.id"));
            ids.add(dy.getLong("id"));
        }
        QFilter empFilter = new QFilter("bb_em_tid", "in", empIds);
        QFilter idFilter = new QFilter("id", "not in", ids);
        if ("save".equals(operateType)) {
            QFilter originatorFilter = new QFilter("originator", "=", TransferOriginatorEnum.MY.getOriginator());
            empFilter.and(originatorFilter);
        }
        // 设置单据状态过滤器
        QFilter billStatusFilter1 = new QFilter("billstatus", "in", new String[]{"A", "G", "B", "D"});
        QFilter billStatusFilter2 = new QFilter("billstatus", "=", "C");
        QFilter transferStatusFilter = new QFilter("transferstatus", "=", "4");
        // The two status filters are joined with or before being joined with and. The result is
        // employee and id and (A/G/B/D or (C and transferstatus 4)).
        empFilter.and(idFilter).and(billStatusFilter1.or(billStatusFilter2.and(transferStatusFilter)));
        return TransferBillRepository.getInstance().query("billno,bb_em_tid,billstatus,originator,mid", new QFilter[]{empFilter});
    }

    /**
     * 流程中校验
     * <p>
     * 涉及场景：
     * 1.检验单据数据中是否存在流程中
     * 2.如果存在则设置该单据校验结果
     *
     * @param dynamicObjects
     * @param operateType
     */
    private Predicate<List<DataDiv>> inProcessValidate(List<DynamicObject> dynamicObjects, String operateType) {
        return dataDivs -> {
            List<DataDiv> passList = getPassDataDiv().apply(dataDivs);
            if (passList.size() < 1) {
                return true;
            }
            // The query uses the dynamicObjects passed to the factory, not the bills inside
            // dataDivs, so the id exclusion only leaves out the bills under check when both lists
            // hold the same bills.
            DynamicObject[] transferDys = getOnTheWayTransferBill(dynamicObjects, operateType);
            if (transferDys != null && transferDys.length >= 1) {
                // Grouping by employee lets each passing entry find all of its employee's open
                // bills in one lookup. The first bill in a group supplies the number shown in the
                // save message.
                Map<Long, List<DynamicObject>> transferMap = Arrays.stream(transferDys).collect(Collectors.groupingBy(temp -> temp.getLong("bb_em_tid.id")));
                passList.forEach(temp -> {
                    long empId = temp.getDynamicObject().getLong("bb_em_tid.id");
                    if (transferMap.get(empId) != null) {
                        // On save, any open bill for the employee blocks the entry, because the
                        // query already narrowed save to originator MY.
                        if ("save".equals(operateType)) {
                            temp.getValidatorContext().setResult("inProcessValidate", String.format(ResManager.loadKDString("员工已处于调动流程“%1$s）中，无法保存调动申请。", "TransferSubmitValidatorServiceImpl_19", "hr-hdm-business", new Object[0]), transferMap.get(empId).get(0).getString("billno")));

                        }
                        if ("submit".equals(operateType)) {
                            // 根据状态为A（暂存）和调动记录类型为个人的 过滤出不允许发起的单据
                            List<DynamicObject> repeatList = transferMap.get(empId).stream().filter(transfer -> {
                                // For example, another bill in status A raised by a different
                                // originator is dropped and does not block, while the same bill in
                                // status B blocks whatever its originator.
                                return !"A".equals(transfer.getString("billstatus")) || TransferOriginatorEnum.MY.getOriginator().equals(transfer.getString("originator"));
                            }).collect(Collectors.toList());
                            if (HRCollUtil.isNotEmpty(repeatList)) {
                                // The bill number shown is taken from mid when mid is set,
                                // otherwise from the bill itself.
                                String billNo = repeatList.get(0).getDynamicObject("mid") == null ? repeatList.get(0).getString("billno") : repeatList.get(0).getDynamicObject("mid").getString("billno");
                                String errorMsg = String.format(ResManager.loadKDString("员工已处于调动流程“%1$s”中，无法提交调动申请，请联系管理员处理。", "TransferSubmitValidatorServiceImpl_20", "hr-hdm-business", new Object[0]), billNo);
                                // 过滤出记录来源是“个人调动” 统计条数
                                long count = repeatList.stream().filter(transfer -> TransferOriginatorEnum.MY.getOriginator().equals(transfer.getString("originator"))).count();
                                // When any blocking bill has originator MY, the shorter message
                                // without the request to contact the administrator replaces the
                                // default one.
                                if (count > 0) {
                                    errorMsg = String.format(ResManager.loadKDString("员工已处于调动流程“%1$s”中，无法提交调动申请。", "TransferSubmitValidatorServiceImpl_15", "hr-hdm-business", new Object[0]), billNo);
                                }
                                temp.getValidatorContext().setResult("inProcessValidate", errorMsg);
                            }
                        }
                    }
                });
                return true;
            }
            return true;
        };
    }

    /**
     * 保存时候校验
     *
     * @param dynamicObjects
     */
    @Override
    public Predicate<List<DataDiv>> saveInProcessValidate(List<DynamicObject> dynamicObjects) {
        return dataDivs -> {
            // The inner result is discarded and true is returned, so failures reach the caller
            // only through the entries' contexts.
            inProcessValidate(dynamicObjects, "save").test(dataDivs);
            return true;
        };
    }

    /**
     * 提交时候校验
     *
     * @param dynamicObjects
     */
    @Override
    public Predicate<List<DataDiv>> submitInProcessValidate(List<DynamicObject> dynamicObjects) {
        return dataDivs -> {
            // Same flow as the save variant but with submit rules, under which draft bills from
            // other originators do not block.
            inProcessValidate(dynamicObjects, "submit").test(dataDivs);
            return true;
        };
    }

    /**
     * 校验员工是否有有效的许可证
     */
    @Override
    public Predicate<List<DataDiv>> validateLicense() {
        return dataDivs -> {
            List<DataDiv> passList = getPassDataDiv().apply(dataDivs);
            if (passList.size() < 1) {
                return true;
            }
            // Employee IDs are gathered from every entry in the batch, not only passing ones, and
            // duplicates collapse in the set.
            Set<Long> empIds = dataDivs.stream().map(dataDiv -> dataDiv.getDynamicObject().getLong("bb_em_tid.id")).collect(Collectors.toSet());
            Map<Long, Map<String, Object>> personLicenseMap = ILicenseCertApplicationService.getInstance().validateEmployeeLicenseSign(empIds);
            // A null map from the license service throws KDBizException, failing the whole
            // operation instead of marking single entries.
            if (personLicenseMap == null) {
                throw new KDBizException(ResManager.loadKDString("许可校验异常，无法发起调动，请联系系统管理员确认许可信息。", "TransferSubmitValidatorServiceImpl_16", "hr-hdm-business", new Object[0]));
            }
            passList.forEach(dataDiv -> {
                long empId = dataDiv.getDynamicObject().getLong("bb_em_tid.id");
                // An employee missing from the map gives a null personMap, which the emptiness
                // check below treats like an empty one.
                Map<String, Object> personMap = personLicenseMap.get(empId);
                // personMap为空时不做许可校验
                if (!CollectionUtils.isEmpty(personMap)) {
                    // status为false时许可校验不通过
                    if (!(Boolean) personMap.get("status")) {
                        dataDiv.getValidatorContext().setResult("validateLicense", ResManager.loadKDString("许可校验异常，无法发起调动，请联系系统管理员确认许可信息。", "TransferSubmitValidatorServiceImpl_16", "hr-hdm-business", new Object[0]));
                    }
                }
            });
            return true;
        };
    }

    @Override
    @Deprecated
    public Predicate<List<DataDiv>> saveValidateBillStatus(String operateKey) {
        return dataDivs -> {
            // Always true; nothing is checked for the given operateKey.
            return true;
        };
    }


}
