package kd.hr.hdm.common.reg.util;

/**
 * 批量登记单页面查询字段.
 */
public final class RegPageHelperUtil {

    /**
     * The select list of hdm_batchregbill read for the per-batch counts: the bill id and its entry rows
     * with their registration status.
     */
    public static final String BATCHQUERYFIELD = "id,billno,billstatus,entryentity,entryentity.regstatus";

    private RegPageHelperUtil() {
    }
}
