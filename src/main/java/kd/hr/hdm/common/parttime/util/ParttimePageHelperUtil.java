package kd.hr.hdm.common.parttime.util;

/**
 * Select lists of the part-time pages.
 */
public class ParttimePageHelperUtil {

    /**
     * 批量兼职单查询字段 (hdm_batchparttime): the header and its entries with their part-time status, which the
     * entry counts read.
     */
    public static final String BATCHQUERYFIELD = "id,billno,billstatus,entryentity,entryentity.parttimestatus";
}
