/*
 * Declares map-in, map-out operations for executing a person quit and revoking it, plus a status
 * update by regId when no bill exists. getInstance hands out one shared RegBillServiceForQuitImpl
 * through InstanceGenUtil.
 */
package kd.hr.hdm.business.application.reg.service;

import java.util.Map;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.reg.service.impl.RegBillServiceForQuitImpl;

public interface IRegBillServiceForQuit {

    static IRegBillServiceForQuit getInstance() {
    	return (IRegBillServiceForQuit) InstanceGenUtil.getSingletonInstance(RegBillServiceForQuitImpl.class);
    }

	public Map<String, Object> executePersonQuit(final Map<String, Object> params);

	public Map<String, Object> updateRegStatusWhenNoBill(final long regId);

	public Map<String, Object> executePersonQuitRevoke(final Map<String, Object> params);
}
