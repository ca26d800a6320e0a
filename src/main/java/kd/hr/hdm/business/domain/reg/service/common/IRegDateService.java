/*
 * Declares one date calculation that derives a Date from a base date, an int amount and a unit
 * given as a String, reached through getInstance.
 */
package kd.hr.hdm.business.domain.reg.service.common;

import java.util.Date;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.reg.service.impl.common.RegDateServiceImpl;

public interface IRegDateService {

    static IRegDateService getInstance() {
        return (IRegDateService) InstanceGenUtil.getSingletonInstance(RegDateServiceImpl.class);
    }

    /**
     * 计算时间
     *
     */
    Date calcDate(Date baseDate, int value, String unit);
}
