/*
 * Writes import errors for a multi-entry bill to the import log, covering the bill's whole row
 * range in its sheet. The second variant first sets validatorflag to false on the bill's
 * entryentity JSON object, which changes the imported data itself, and then logs in the same way.
 */
package kd.hr.hdm.business.application.reg.service.helper;

import com.alibaba.fastjson.JSONObject;

import kd.hr.impt.common.dto.ImportLog;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

public class RegServiceHelper {

    private static String ENTITYNUMBER = "entitynumber";

    private static String SEQ = "seq";

    public static void writeErrorInfo(EntryImptBillData importBillData, ImportLog importLog, String errorMsg) {

        importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(),
                importBillData.getEndIndex(), errorMsg);
    }

    public static void writeErmanFileErrorInfo(EntryImptBillData importBillData, ImportLog importLog, String errorMsg) {
        JSONObject entry = importBillData.getData().getJSONObject("entryentity");
        entry.put("validatorflag", false);
        importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(),
                importBillData.getEndIndex(), errorMsg);
    }

}
