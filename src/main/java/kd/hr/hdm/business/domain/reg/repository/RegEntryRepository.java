/*
 * Repository bound to hdm_entryregbill with no queries of its own; a single eager instance behind
 * a private constructor is returned by getInstance.
 */
package kd.hr.hdm.business.domain.reg.repository;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * DESCRIPTION:录用申请单
 */
public class RegEntryRepository extends HRBaseServiceHelper {

    private static final RegEntryRepository service = new RegEntryRepository("hdm_entryregbill");

    public static RegEntryRepository getInstance() {
        return service;
    }

    private RegEntryRepository(String entityName) {
        super(entityName);
    }
}
