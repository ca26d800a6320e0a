/*
 * Declares the client contract for reading job data held by the hbjm module: job history, job
 * grade and job level ranges, scenario entry ids and job class names. Each lookup is keyed by job
 * number, base-version job id, scenario entry number or scenario query parameters. The invoke*
 * methods hand back the raw HrApiResponse for the caller to unpack. The query* methods and the
 * class-name lookup return data already turned into maps or lists. Callers obtain the
 * implementation through getInstance rather than by naming the implementation class.
 */
package kd.hr.hdm.business.infrastructure.client.hbjm;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.infrastructure.client.hbjm.impl.JobExternalServiceImpl;

/**
 * 要素对象对外服务接口
 */
public interface JobExternalService {

    /**
     * Delegates to InstanceGenUtil.getSingletonInstance with JobExternalServiceImpl, so every
     * caller of this interface reaches that implementation without constructing it.
     */
    static JobExternalService getInstance() {
        return InstanceGenUtil.getSingletonInstance(JobExternalServiceImpl.class);
    }

    /**
     * 根据职务编号查询相关的数据
     *
     * @param jobNumber 职务编号列表
     * @param tbDate 当前日期
     * @return HrApiResponse
     */
    HrApiResponse invokeQueryJobHisInfoByNumberToMap(List<String> jobNumber, Date tbDate);

    /**
     * 根据业务场景查询职务职等范围
     *
     * @param paramList 查询条件
     * @return HrApiResponse
     */
    HrApiResponse invokeQueryJobGradeRangeByScmId(List<Map<String, Object>> paramList);

    /**
     * 根据业务场景查询职务职级范围
     *
     * @param paramList 查询条件
     * @return HrApiResponse
     */
    HrApiResponse invokeQueryJobLevelRangeByScmId(List<Map<String, Object>> paramList);

    /**
     * 根据职等编码查询职等场景分录ID
     *
     * @param jobGradeScmNumbers 职等场景分录编号集合
     * @return HrApiResponse
     */
    HrApiResponse invokeQueryJobGradeScmIdByNumberToMap(Set<String> jobGradeScmNumbers);

    /**
     * 根据职级编码查询职级场景分录ID
     *
     * @param jobLevelScmNumbers 职级场景分录编号集合
     * @return HrApiResponse
     */
    HrApiResponse invokeQueryJobLevelScmIdByNumberMap(Set<String> jobLevelScmNumbers);

    /**
     * 根据基础版本职务Id查询职务职级范围
     *
     * @param jobIds 职务Id, tbDate-当前日期
     * @return HrApiResponse
     */
    HrApiResponse invokeQueryJobLevelRangeByJobBoIds(List<Long> jobIds, Date tbDate);

    /**
     * 根据基础版本职务Id查询职务职等范围
     *
     * @param jobIds 职务Id, tbDate-当前日期
     * @return HrApiResponse
     */
    HrApiResponse invokeQueryJobGradeRangeByJobBoIds(List<Long> jobIds, Date tbDate);

    /**
     * 查询职务基础版本职务所属职位分类名称集合
     *
     * @param jobIds 职务Id, date-当前日期
     * return map 返回 key：职务Id value：职务对应的职位分类名称
     */
    Map<Long, String> invokeQueryJobClassLongNameByJobAndBsedToMap(List<Long> jobIds, Date date);

    /**
     * 根据基础版本id查询职等
     *
     * @param jobIds 职务Id, tbDate-当前日期
     * @return Map<Long, Map < String, Object>> 返回jobId:职等
     */
    Map<Long, Map<String, Object>> queryJobGradeRangeByJobBoIds(List<Long> jobIds, Date tbDate);

    /**
     * 根据基础版本id查询职级
     *
     * @param jobIds 职务Id, tbDate-当前日期
     * @return Map<Long, Map < String, Object>> 返回jobId:职级
     */
    Map<Long, Map<String, Object>> queryJobLevelRangeByJobBoIds(List<Long> jobIds, Date tbDate);

    /**
     * 根据基础版本id查询职务信息
     *
     * @param jobIds 职务Id, tbDate-当前日期
     * @return List<Map < String, Object>> 返回职务信息列表
     */
    List<Map<String, Object>> queryJobHisInfoByBoIdToMap(List<Long> jobIds, Date tbDate);
}
