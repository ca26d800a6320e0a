/*
 * Declares a batch service that fills import and save result collections in place; both methods
 * return nothing, so callers read the results from the same collection. getInstance hands out one
 * shared BatchRegServiceImpl through InstanceGenUtil.
 */
package kd.hr.hdm.business.application.reg.service;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.reg.service.impl.BatchRegServiceImpl;

public interface IBatchRegService {

	static IBatchRegService getInstance() {
		return (IBatchRegService) InstanceGenUtil.getSingletonInstance(BatchRegServiceImpl.class);
	}

	/**
	 * 对导入结果进行组装填充
	 * @param resultColl 导入结果
	 */
	public void fillDynamicObjectCollection4Import(DynamicObjectCollection resultColl);

	/**
	 * 对保存结果进行组装填充
	 * @param resultColl 保存结果
	 */
	public void fillDynamicObjectCollection4Save(DynamicObjectCollection resultColl);
}
