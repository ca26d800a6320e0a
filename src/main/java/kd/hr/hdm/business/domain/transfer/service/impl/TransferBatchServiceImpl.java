/*
 * Service for the batch transfer header bill. Reads and writes go straight to
 * TransferBatchRepository. getTransferpersonAndNumberByIds loads the batches together with their
 * entry employees, and transferStatistics reduces each entry collection to a head count and a
 * comma-joined list of names, keyed by batch id.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.transfer.repository.TransferBatchRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchService;

/**
 * description: 批量调动-主单据
 */
public class TransferBatchServiceImpl implements ITransferBatchService {

  @Override
  public DynamicObject queryOne(String fields, long id) {
    // Direct pass-through to the repository, with no extra filtering.
    return TransferBatchRepository.getInstance().queryOne(fields, id);
  }

  @Override
  public DynamicObject[] query(String fields, QFilter[] qFilters) {
    return TransferBatchRepository.getInstance().query(fields, qFilters);
  }

  @Override
  public void update(DynamicObject dy) {
    TransferBatchRepository.getInstance().update(dy);
  }

  @Override
  public Map<Long, Map<String, Object>> getTransferpersonAndNumberByIds(List<Long> ids) {
    // Only the entry fields that transferStatistics needs are selected, plus bb_em_tid, whose name
    // is read through the reference.
    QFilter idsFilter = new QFilter("id", "in", ids);
    DynamicObject[] batchTransferBills =
        query(
            "id,entryentity.id,entryentity.transferstatus,entryentity.bb_em_tid",
            idsFilter.toArray());
    // The map is keyed by batch id. Ids with no matching bill are simply absent, not mapped to
    // zero.
    Map<Long, Map<String, Object>> idCountInfoMap = new HashMap<>(ids.size());
    for (DynamicObject item : batchTransferBills) {
      Map<String, Object> statisticsMap = transferStatistics(item.getDynamicObjectCollection("entryentity"));
      idCountInfoMap.put(item.getLong("id"), statisticsMap);
    }
    return idCountInfoMap;
  }

  /**
   * 根据调动明细，统计调动总人数及人员姓名
   *
   * @param entryDyCollection 子单据集合
   * @return Map<String ,Object>
   */
  private Map<String, Object> transferStatistics(DynamicObjectCollection entryDyCollection) {
    HashMap<String, Object> statisticsMap = new HashMap<>(2);
    // The count equals the number of entries, regardless of transfer status. A null collection
    // yields 0 and an empty name string. For example, entries named A and B give transfernumber 2
    // and transferperson "A,B", and a missing name is joined as "null".
    int transferNumber = 0;
    List<String> personNames = new ArrayList<>();
    if (Objects.nonNull(entryDyCollection)) {
      for (DynamicObject item : entryDyCollection) {
        transferNumber++;
        personNames.add(item.getString("bb_em_tid.name"));
      }
    }
    statisticsMap.put("transfernumber", transferNumber);
    statisticsMap.put("transferperson", String.join(",", personNames));
    return statisticsMap;
  }
}
