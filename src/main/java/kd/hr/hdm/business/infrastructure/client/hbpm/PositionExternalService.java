/*
 * Declares the client contract for position data held by the hbpm module, with getInstance binding
 * it to PositionExternalServiceImpl. The deprecated two-argument forms return an untyped map.
 * Their replacements take a selectProperties string and return a typed HrApiResponse.
 */
package kd.hr.hdm.business.infrastructure.client.hbpm;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.infrastructure.client.hbpm.impl.PositionExternalServiceImpl;

/**
 * 要素对象对外服务接口
 */
public interface PositionExternalService {

    static PositionExternalService getInstance() {
        return InstanceGenUtil.getSingletonInstance(PositionExternalServiceImpl.class);
    }

    @Deprecated
    public Map<String,Object> invokeQueryPositionHis(List<Long> positionIdList, Date date);

    /**
     * selectProperties is forwarded unchanged to the remote query along with the ids and date.
     */
    public HrApiResponse<Map<String,Object>> queryPositionHis(List<Long> positionIdList, Date date, String selectProperties);

    @Deprecated
    public Map<String,Object> queryPositionHisByNumber(List<String> numbers, Date date);

    public HrApiResponse<List<DynamicObject>> queryPositionHisByNumber(List<String> numbers, Date date, String selectProperties);

    @Deprecated
    public Map<String, Object> queryStandardPositionByOrg(List<Long> orgIdList);

    /**
     * 根据编制版本id获取编制关联职务的职等、职级、职位分类等信息
     * @param idList 编制版本id集合
     * @param date 生效日期
     * @return 结构化数据
     */
    Map<Long, Object> queryJobLevelGradeRangeAndScmOfPositionVersion(List<Long> idList, Date date);
}
