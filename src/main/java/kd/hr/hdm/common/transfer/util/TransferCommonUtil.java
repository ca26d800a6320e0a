package kd.hr.hdm.common.transfer.util;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.DatePattern;

/**
 * 调动公共工具
 */
public class TransferCommonUtil {

    /**
     * A date as day-level text ("yyyy-MM-dd"), "" for null, so two dates can be compared by day with
     * equals (StaffIsUpdateJudgementVO).
     */
    public static final Function<Date, String> formatDate =
            date -> date == null ? "" : new SimpleDateFormat(DatePattern.YYYY_MM_DD).format(date);

    /**
     * A date as second-level text ("yyyy-MM-dd HH:mm:ss"), "" for null, so two versions (modifytime)
     * can be compared with equals (TransferInfoChangeDialogValidatorServiceImpl.checkVersion).
     */
    public static final Function<Date, String> formatStandardDate =
            date -> date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);

    /**
     * The transfer bill's org, company and position references that hold boids and get a version id
     * (TransferBoAndVidFeildUpgradeTask); each has a "bo" twin in that task's load fields.
     */
    public static List<String> getFeildList() {
        return Arrays.asList("acompany", "aorg", "aposition", "arealitycompany", "bcompany", "empmanageadminorg",
                "bb_a_manageadminorg", "ba_a_manageadminorg", "bb_po_adminorg", "bb_po_position", "ba_po_adminorg",
                "ba_po_position");
    }

    /**
     * Whether the view was opened from a workflow approval task: its show parameter then carries the task's
     * process instance ("processInstanceId", which RegProbationServiceImpl.fieldModifiedOfWorkFlow reads next).
     */
    public static boolean isAuditView(IFormView view) {
        FormShowParameter showParameter = view == null ? null : view.getFormShowParameter();
        return showParameter != null && showParameter.getCustomParam("processInstanceId") != null;
    }
}
