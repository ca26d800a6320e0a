/*
 * Builds the column headers and row maps that the confirmation dialogs export for transfer bills.
 * One header/row pair serves the commit-style confirmation, shaped by a menu flag and a page id,
 * and a second pair serves the undo confirmation. Each header key must match a key written into
 * the row maps, so the two methods of a pair have to change together. Row building turns stored
 * status codes into localized labels through the static transfer-status table and a bill-status
 * table built per call, and turns each bill's validation outcome into an allowed flag plus a
 * reason.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillListService;

public class TransferBillListServiceImpl implements ITransferBillListService {
    /**
     * Column keys shared by the header lists and the row maps; a header and its row entry must use
     * the same key.
     */
    private static final String FIELD_ISLEGAL = "islegal";
    private static final String FIELD_REASON = "reason";
    /**
     * Transfer-status codes "0" to "4" mapped to localized labels, built once when the class loads
     * and read-only afterward; it is read by transferStatusMapping, and codes outside the table
     * give null.
     */
    private static final Map<String, String> TRANSFER_STATUS_MAPPING = Collections.unmodifiableMap(new HashMap<String, String>() {

        {
            put("0", ResManager.loadKDString("待调动", "TransferBillListServiceImpl_14", "hr-hdm-business", new Object[0]));
            put("1", ResManager.loadKDString("调动中", "TransferBillListServiceImpl_15", "hr-hdm-business", new Object[0]));
            put("2", ResManager.loadKDString("调动完成", "TransferBillListServiceImpl_16", "hr-hdm-business", new Object[0]));
            put("3", ResManager.loadKDString("调动终止", "TransferBillListServiceImpl_17", "hr-hdm-business", new Object[0]));
            put("4", ResManager.loadKDString("待生效", "TransferBillListServiceImpl_18", "hr-hdm-business", new Object[0]));
        }
    });

    @Override
    public List<HRExportHeadObject> initCommitConfirmExcelHead(String keywords, String menuFlag, String confirmPageId) {
        List<HRExportHeadObject> headObjectList = new ArrayList<>();
        String transferBillType = "";
        if ("in".equals(menuFlag)) {
            transferBillType = ResManager.loadKDString("调入", "TransferBillListServiceImpl_0", "hr-hdm-business", new Object[0]);
        } else if ("out".equals(menuFlag)) {
            transferBillType = ResManager.loadKDString("调出", "TransferBillListServiceImpl_1", "hr-hdm-business", new Object[0]);
        }
        headObjectList.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "TransferBillListServiceImpl_2", "hr-hdm-business", new Object[0])));
        headObjectList.add(new HRExportHeadObject("bb_em_tid.empnumber", ResManager.loadKDString("工号", "TransferBillListServiceImpl_3", "hr-hdm-business", new Object[0])));
        headObjectList.add(new HRExportHeadObject("org", ResManager.loadKDString("人事管理组织", "TransferBillListServiceImpl_4", "hr-hdm-business", new Object[0])));
        headObjectList.add(new HRExportHeadObject("transferstatus", ResManager.loadKDString("调动状态", "TransferBillListServiceImpl_5", "hr-hdm-business", new Object[0])));
        // Only the delete confirmation opened from the apply menu uses the unprefixed status
        // title; every other case formats the flag label in, and that label is empty for flags
        // other than "in" and "out".
        if ("hdm_deletecomfirm".equals(confirmPageId)
                && "apply".equals(menuFlag)) {
            headObjectList.add(new HRExportHeadObject("billstatus", ResManager.loadKDString("单据状态", "TransferBillListServiceImpl_31", "hr-hdm-business", new Object[0])));
        } else {
            headObjectList.add(new HRExportHeadObject("billstatus", String.format(Locale.ROOT, ResManager.loadKDString("%s单据状态", "TransferBillListServiceImpl_6", "hr-hdm-business", new Object[0]), transferBillType)));
        }
        headObjectList.add(new HRExportHeadObject(FIELD_ISLEGAL, String.format(Locale.ROOT, ResManager.loadKDString("是否可%s", "TransferBillListServiceImpl_7", "hr-hdm-business", new Object[0]), keywords)));
        headObjectList.add(new HRExportHeadObject(FIELD_REASON, String.format(Locale.ROOT, ResManager.loadKDString("不可%s原因", "TransferBillListServiceImpl_8", "hr-hdm-business", new Object[0]), keywords)));
        return headObjectList;
    }

    @Override
    public List<Map<String, Object>> initCommitConfirmExportData(List<DataDiv> dataDivs, String menuFlag, String confirmPageId) {
        // The capacity is twice the bill count, so 10 bills reserve room for 20 rows; this is only
        // a sizing hint, and the list still gets one row per bill.
        List<Map<String, Object>> exportDataList = Lists.newArrayListWithExpectedSize(dataDivs.size() << 1);
        for (int index = 0; index < dataDivs.size(); ++index) {
            DynamicObject transferBill = dataDivs.get(index).getDynamicObject();
            Map<String, Object> exportData = Maps.newHashMapWithExpectedSize(16);
            exportData.put("id", transferBill.getLong("id"));
            // The "name" column is read from the employee reference bb_em_tid, not from a field on
            // the bill itself.
            exportData.put("name", transferBill.getString("bb_em_tid.name"));
            exportData.put("bb_em_tid.empnumber", transferBill.getString("bb_em_tid.empnumber"));

            // The "out" menu shows the name of the bmainorg reference and every other menu shows
            // org, so the chosen reference must be set on the bill.
            String orgName = "out".equals(menuFlag)
                    ? transferBill.getDynamicObject("bmainorg").getLocaleString("name").toString()
                    : transferBill.getDynamicObject("org").getLocaleString("name").toString();
            exportData.put("org", orgName);
            exportData.put("transferstatus", transferStatusMapping(transferBill.getString("transferstatus")));

            // The status field depends on the menu: transferinstatus for "in", transferoutstatus
            // for "out", billstatus otherwise. audistatusMapping then labels the code with the
            // same flag, so an "in" bill with "B" shows "调入已提交".
            String status;
            if ("in".equals(menuFlag)) {
                status = transferBill.getString("transferinstatus");
            } else if ("out".equals(menuFlag)) {
                status = transferBill.getString("transferoutstatus");
            } else {
                status = transferBill.getString("billstatus");
            }

            exportData.put("billstatus", audistatusMapping(status, menuFlag, confirmPageId));
            ValidateContext validateContext = dataDivs.get(index).getValidatorContext();
            // Only level "1" marks the bill as not allowed and adds the reason from the context's
            // messages; any other level, null included, marks it allowed with no reason entry.
            String level = validateContext.getResultLevel();
            if ("1".equals(level)) {
                exportData.put(FIELD_ISLEGAL, ResManager.loadKDString("否", "TransferBillListServiceImpl_9", "hr-hdm-business", new Object[0]));
                exportData.put(FIELD_REASON, validateContext.map2String());
            } else {
                exportData.put(FIELD_ISLEGAL, ResManager.loadKDString("是", "TransferBillListServiceImpl_10", "hr-hdm-business", new Object[0]));
            }

            exportDataList.add(exportData);
        }

        return exportDataList;
    }

    @Override
    public List<HRExportHeadObject> inituncommitConfirmExcelHead() {
        List<HRExportHeadObject> headObjectList = new ArrayList<>();
        headObjectList.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "TransferBillListServiceImpl_2", "hr-hdm-business", new Object[0])));
        headObjectList.add(new HRExportHeadObject(FIELD_ISLEGAL, ResManager.loadKDString("是否可撤销", "TransferBillListServiceImpl_12", "hr-hdm-business", new Object[0])));
        headObjectList.add(new HRExportHeadObject(FIELD_REASON, ResManager.loadKDString("不可撤销原因", "TransferBillListServiceImpl_13", "hr-hdm-business", new Object[0])));
        return headObjectList;
    }

    @Override
    public List<Map<String, Object>> inituncommitConfirmExportData(DynamicObject[] transferBills, Map<Integer, String> errorlog) {
        List<Map<String, Object>> exportDataList = Lists.newArrayListWithExpectedSize(transferBills.length);

        for (int index = 0; index < transferBills.length; ++index) {
            DynamicObject transferBill = transferBills[index];
            Map<String, Object> exportData = Maps.newHashMapWithExpectedSize(16);
            exportData.put("id", transferBill.getLong("id"));
            if (errorlog.get(index) != null) {
                exportData.put(FIELD_ISLEGAL, ResManager.loadKDString("否", "TransferBillListServiceImpl_9", "hr-hdm-business", new Object[0]));
                exportData.put(FIELD_REASON, errorlog.get(index));
            } else {
                exportData.put(FIELD_ISLEGAL, ResManager.loadKDString("是", "TransferBillListServiceImpl_10", "hr-hdm-business", new Object[0]));
            }

            exportDataList.add(exportData);
        }

        return exportDataList;
    }

    /**
     * A null or unknown code returns null, which is then stored under transferstatus.
     */
    private static String transferStatusMapping(String transferStatus) {
        return TRANSFER_STATUS_MAPPING.get(transferStatus);
    }

    /**
     * Rebuilds the code-to-label table on every call, so each row gets labels formatted with its
     * own flag. Apply uses its own wording for A, G and C, and adds H only outside the delete
     * confirmation. Other menus phrase A, G and C around the flag label, B, D, E, F and LD are
     * shared, and unknown codes give null.
     */
    private static String audistatusMapping(String audistatus, String menuFlag, String confirmPageId) {
        Map<String, String> mapping = new HashMap<>();
        String title = "";
        if ("in".equals(menuFlag)) {
            title = ResManager.loadKDString("调入", "TransferBillListServiceImpl_0", "hr-hdm-business", new Object[0]);
        } else if ("out".equals(menuFlag)) {
            title = ResManager.loadKDString("调出", "TransferBillListServiceImpl_1", "hr-hdm-business", new Object[0]);
        }

        // For "apply" the title stays empty, so the shared %s labels lose their prefix and "B"
        // becomes "已提交".
        if ("apply".equals(menuFlag)) {
            mapping.put("A", ResManager.loadKDString("暂存", "TransferBillListServiceImpl_27", "hr-hdm-business", new Object[0]));
            mapping.put("G", ResManager.loadKDString("待重新提交", "TransferBillListServiceImpl_28", "hr-hdm-business", new Object[0]));
            if ("hdm_deletecomfirm".equals(confirmPageId)) {
                mapping.put("C", String.format(Locale.ROOT, ResManager.loadKDString("%s审批通过", "TransferBillListServiceImpl_21", "hr-hdm-business", new Object[0]), title));
            } else {
                mapping.put("C", ResManager.loadKDString("已审核", "TransferBillListServiceImpl_29", "hr-hdm-business", new Object[0]));
                mapping.put("H", ResManager.loadKDString("处理完成", "TransferBillListServiceImpl_30", "hr-hdm-business", new Object[0]));
            }

        } else {
            mapping.put("A", String.format(Locale.ROOT, ResManager.loadKDString("待%s部门提交。", "TransferBillListServiceImpl_19", "hr-hdm-business", new Object[0]), title));
            mapping.put("G", String.format(Locale.ROOT, ResManager.loadKDString("待%s部门重新提交。", "TransferBillListServiceImpl_25", "hr-hdm-business", new Object[0]), title));
            mapping.put("C", String.format(Locale.ROOT, ResManager.loadKDString("%s审批通过", "TransferBillListServiceImpl_21", "hr-hdm-business", new Object[0]), title));
        }

        mapping.put("B", String.format(Locale.ROOT, ResManager.loadKDString("%s已提交", "TransferBillListServiceImpl_20", "hr-hdm-business", new Object[0]), title));
        mapping.put("D", String.format(Locale.ROOT, ResManager.loadKDString("%s审批中", "TransferBillListServiceImpl_22", "hr-hdm-business", new Object[0]), title));
        mapping.put("E", String.format(Locale.ROOT, ResManager.loadKDString("%s审批不通过。", "TransferBillListServiceImpl_23", "hr-hdm-business", new Object[0]), title));
        mapping.put("F", ResManager.loadKDString("已废弃", "TransferBillListServiceImpl_24", "hr-hdm-business", new Object[0]));
        mapping.put("LD", String.format(Locale.ROOT, ResManager.loadKDString("%s已删除", "TransferBillListServiceImpl_26", "hr-hdm-business", new Object[0]), title));
        return mapping.get(audistatus);
    }

}
