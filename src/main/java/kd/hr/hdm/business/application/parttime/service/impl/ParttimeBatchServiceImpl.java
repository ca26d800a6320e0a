/*
 * Provides part-time batch bills as a thin layer over ParttimeBatchRepository, re-runs delete with
 * the current app id, and counts entries per batch. getParttimenumberByIds loads the batches with
 * the shared batch query fields and passes each batch's entryentity to parttimeStatistics, which
 * counts all entries and those with parttimestatus "1".
 */
package kd.hr.hdm.business.application.parttime.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.application.parttime.service.IParttimeBatchService;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeBatchRepository;
import kd.hr.hdm.common.parttime.util.ParttimePageHelperUtil;
import kd.sdk.hr.hdm.common.enums.parttime.PartTimeStatusEnum;

/**
 * description: 兼职批量申请单服务实现类
 */
public class ParttimeBatchServiceImpl implements IParttimeBatchService {

    @Override
    public DynamicObject queryOne(String fields, long id) {
        return ParttimeBatchRepository.getInstance().queryOne(fields, id);
    }

    @Override
    public DynamicObject[] query(String fields, QFilter[] qFilters) {
        return ParttimeBatchRepository.getInstance().query(fields, qFilters);
    }

    @Override
    public void update(DynamicObject dy) {
        ParttimeBatchRepository.getInstance().update(dy);
    }

    @Override
    public void batchUpdate(List<DynamicObject> dys) {
        ParttimeBatchRepository.getInstance().batchUpdate(dys);
    }

    @Override
    public void beforeValidateDelete(AbstractFormPlugin formPlugin, BeforeDoOperationEventArgs args, String billStatus) {
        // args and billStatus are not read. The view's delete operation is invoked again with
        // currbizappid set to the app id of the form's show parameter.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("currbizappid", formPlugin.getView().getFormShowParameter().getAppId());
        formPlugin.getView().invokeOperation("delete",operateOption);

    }

    /**
     * 获取批次单中的兼职数量
     * @param ids 查询批次单id列表
     * @return parttimenumber : 总数、 parttimednumber : 生效数、 其他状态单据数量 = 总数 - 生效数量
     */
    @Override
    public Map<Long, Map<String, Object>> getParttimenumberByIds(List<Long> ids) {
        QFilter idsFilter = new QFilter("id","in",ids);
        DynamicObject[] batchParttimeList = this.query(ParttimePageHelperUtil.BATCHQUERYFIELD, idsFilter.toArray());
        // Results are keyed by batch id. Ids with no loaded batch are simply missing from the map
        // rather than mapped to zero counts.
        Map<Long, Map<String, Object>> idCountMap= new HashMap<>(ids.size());
        for(DynamicObject item : batchParttimeList){
            DynamicObjectCollection dynamicObjectCollection = item.getDynamicObjectCollection("entryentity");
            final Map<String, Object> statisticsMap = this.parttimeStatistics(dynamicObjectCollection);
            idCountMap.put(item.getLong("id"),statisticsMap);
        }
        return idCountMap;
    }

    /**
     * 统计批次单的兼职信息 总兼职单和生效兼职单
     * @param entryDyCollection 批次单分录
     * @return  {parttimenumber : 总数、
     *          parttimednumber : 生效数、
     *          其他状态单据数量 = 总数 - 生效数量
     *          }
     */
    private Map<String, Object> parttimeStatistics(DynamicObjectCollection entryDyCollection){
        // A null entry collection gives zero for both counts. For example, entries with statuses
        // "1", "0" and "1" give parttimenumber 3 and parttimednumber 2, so one entry is in another
        // status.
        HashMap<String, Object> statisticsMap = new HashMap<>(2);
        int parttimeNumber = 0;
        int parttimedNumber = 0;
        if(Objects.nonNull(entryDyCollection)){
            for(DynamicObject item : entryDyCollection){
                String parttimeStatus = item.getString("parttimestatus");
                if(PartTimeStatusEnum.PROCESS.getCode().equals(parttimeStatus)){
                    parttimedNumber++;
                }
                parttimeNumber++;
            }
        }
        statisticsMap.put("parttimenumber", parttimeNumber);
        statisticsMap.put("parttimednumber", parttimedNumber);
        return statisticsMap;
    }
}
