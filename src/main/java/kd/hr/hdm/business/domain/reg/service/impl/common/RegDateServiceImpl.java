/*
 * Adds a counted period to a date, where unit codes "1", "2" and "3" select months, weeks and
 * days.
 */
package kd.hr.hdm.business.domain.reg.service.impl.common;

import java.util.Date;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.hr.hdm.business.domain.reg.service.common.IRegDateService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;

/**
 * description: 日期计算实现类
 */
public class RegDateServiceImpl implements IRegDateService {

    private static final Log LOGGER = LogFactory.getLog(RegDateServiceImpl.class);

    private static final String MONTH = "1";
    private static final String WEEK = "2";
    private static final String DAY = "3";

    @Override
    public Date calcDate(Date entryDate, int count, String unit) {

        // A zero count or an empty unit logs the inputs and returns the start date as given, so
        // callers get no shift.
        if (count == 0 || ObjectUtils.isEmpty(unit)) {
            LOGGER.info("illegal param is entry , probation or probationEx : " + count + ";probationUnit or probationUnitEx : " + unit);
            return entryDate;
        }

        // For example, unit "2" with count 3 gives the date three weeks later. An unknown unit
        // code is logged and, like the zero case, returns the start date.
        switch (unit) {
            case MONTH:
                // 月
                return DateUtils.addMonths(entryDate, count);
            case WEEK:
                // 周
                return DateUtils.addWeeks(entryDate, count);
            case DAY:
                // 日
                return DateUtils.addDays(entryDate, count);
            default:
                LOGGER.info("illegal param is entry , probationUnit or probationUnitEx : " + unit);
                return entryDate;
        }
    }
}
