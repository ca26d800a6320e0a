/*
 * Declares a single registration effect step with no parameters, so none of its input comes from
 * the caller.
 */
package kd.hr.hdm.business.domain.reg.service.bill;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.reg.service.impl.bill.RegPersonChangeServiceImpl;

public interface IRegPersonChangeService {

	static IRegPersonChangeService getInstance() {
		return (IRegPersonChangeService) InstanceGenUtil.getSingletonInstance(RegPersonChangeServiceImpl.class);
	}

	/**
	 * 登记生效
	 */
	void executeRegEffect();
}
