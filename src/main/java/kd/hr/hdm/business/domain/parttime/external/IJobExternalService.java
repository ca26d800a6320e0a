/*
 * Declares the entry point for turning the part-time posts in job-experience records into hidden
 * positions; getInstance hands out the single JobExternalServiceImpl that makes the remote call.
 */
package kd.hr.hdm.business.domain.parttime.external;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.domain.parttime.external.impl.JobExternalServiceImpl;

/**
 * @Description 任职经历外部Service
 */
public interface IJobExternalService {

    static IJobExternalService getInstance(){
        return (IJobExternalService) InstanceGenUtil.getSingletonInstance(JobExternalServiceImpl.class);
    }

    /**
     * 用任职经历的兼职岗位生成暗岗
     * @param list
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    Map<String, Object> getDarkPositionByJob(List<Map<String, Object>> list);

}
