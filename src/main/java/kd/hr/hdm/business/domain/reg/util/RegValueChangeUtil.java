/*
 * Static helpers that fill and derive fields on reg bills. setTempData pushes labor relation
 * status, process state, postpone ask result and probation remark for a batch of bills.
 * buildRegInfo and batchBuildRegInfo copy employee probation data onto a bill. setPostponeInfo
 * reconciles the postpone length with the extended probation, then calls executeProbation, which
 * turns trialstartdate plus probationex into postponedate. The bill must already carry its
 * probation fields before setPostponeInfo runs, since every branch reads them.
 */
package kd.hr.hdm.business.domain.reg.util;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.application.reg.service.helper.RegProcessServiceHelper;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegProbationService;
import kd.hr.hdm.business.domain.reg.service.common.IRegDateService;
import kd.hr.hdm.common.reg.enums.PostponeAskResultUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.ProbationRemarkUpdateSourceEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegDateUnitEnum;

public class RegValueChangeUtil {
    private static final Log LOGGER = LogFactory.getLog(RegValueChangeUtil.class);

    public static void setTempData(DynamicObject[] regBills, boolean isDirectReg,
                                   PostponeAskResultUpdateSourceEnum postponeAskResult,
                                   ProbationRemarkUpdateSourceEnum probationRemark) {
        // Employee ids are taken in bill order from bb_em_tid.id for the batch process update
        // below.
        List<Long> employeeIdList = Arrays.stream(regBills)
                .map(temp -> temp.getLong("bb_em_tid.id"))
                .collect(Collectors.toList());

        IRegBillService.getInstance().processLaborRelStatus(regBills);

        // The code WAIT_REG and the isDirectReg flag are passed through unchanged to
        // RegProcessServiceHelper.
        RegProcessServiceHelper.updateWhenRegBatch(employeeIdList, isDirectReg, RegBusinessStatusEnum.WAIT_REG.getCode());
        // 设置延期问询结果
        IRegProbationService.getInstance().setPostponeAskResult(regBills, postponeAskResult);
        // 设置试用期备注
        IRegProbationService.getInstance().setProbationRemark(regBills, probationRemark);
    }

    /**
     * A null map leaves the bill untouched, while a key missing from a non-null map sets that
     * field to null.
     */
    public static void buildRegInfo(DynamicObject billDy, Map<String, Object> regInfo) {
        if (regInfo != null) {
            billDy.set("trialstartdate", regInfo.get("trialstartdate"));
            billDy.set("probation", regInfo.get("probation"));
            billDy.set("probationunit", regInfo.get("probationunit"));
            billDy.set("preactualdate", regInfo.get("preactualdate"));
        }
    }

    public static Map<Long, Map<String, Object>> batchBuildRegInfo(List<Long> employeeIds) {
        List<Map<String, Object>> regInfos = IPersonAboutService.getInstance().batchBuildRegInfo(employeeIds);
        // Entries are keyed by their "employee.id" value cast to Long, and when two entries share
        // an employee the first is kept.
        return regInfos.stream().collect(Collectors.toMap(item -> (Long) item.get("employee.id"), item -> item, (v1, v2) -> v1));

    }

    public static void setPostponeInfo(DynamicObject regBill) {
        int postponeProbation = regBill.getInt("postponeprobation");
        int postponeEx = regBill.getInt("probationex");
        // When a postpone length is given, the service derives probationex and probationunitex
        // from the bill; otherwise an extended probation alone drives the postpone length.
        if (postponeProbation > 0) {
            Map<String, Object> postponeInfoMap = IRegProbationService.getInstance().getPostponeInfoOfEdit(regBill);
            regBill.set("probationex", postponeInfoMap.get("probationex"));
            regBill.set("probationunitex", postponeInfoMap.get("probationunitex"));
        } else if (postponeEx > 0){
            String probationUnit = regBill.getString("probationunit");
            String probationEXunit = regBill.getString("probationunitex");
            if (probationUnit.equals(probationEXunit)) {
                int probationEx = regBill.getInt("probationex");
                int probation = regBill.getInt("probation");
                // With the same unit, the postpone is a plain difference: probation 3 and
                // probationex 5 give postponeprobation 2 in that unit.
                regBill.set("postponeprobation", probationEx - probation);
                regBill.set("postponeprobationunit", probationUnit);
            } else {
                // 预计转正日期
                Date preActualDate = regBill.getDate("preactualdate");
                // 入职日期
                Date entryDate = regBill.getDate("trialstartdate");
                // 延期转正日期
                Date postponeDate = IRegDateService.getInstance().calcDate(entryDate, postponeEx, probationEXunit);
                // Because the units differ, both periods become dates. The postpone is stored as
                // the day count from preactualdate to the extended end date, together with the day
                // unit code.
                long dateDiff = HRDateTimeUtils.dateDiff("d", preActualDate, postponeDate);
                regBill.set("postponeprobation", dateDiff);
                regBill.set("postponeprobationunit", RegDateUnitEnum.DAY.getCode());
            }
        }
        // 设置延期转正日期
        executeProbation(regBill);
    }

    public static void executeProbation(DynamicObject regAppBill) {
        Date entryDate = regAppBill.getDate("trialstartdate");

        // Without a trialstartdate, postponedate keeps whatever value it already had.
        if (Objects.nonNull(entryDate)) {
            int count = regAppBill.getInt("probationex");
            String unit = regAppBill.getString("probationunitex");
            Date postPoneDate = IRegDateService.getInstance().calcDate(entryDate, count, unit);
            regAppBill.set("postponedate", postPoneDate);
        }
    }

}
