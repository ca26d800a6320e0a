/*
 * Service for the child entries of a batch transfer. It reads the entries of a batch by its id,
 * and it saves one edited entry inside a transaction. The stored bill status is kept on save, and
 * position pre-occupation runs only when StaffIsUpdateJudgementVO reports a relevant change. Any
 * failure rolls the transaction back and is rethrown as a business exception.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Collections;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.application.transfer.dto.StaffIsUpdateJudgementVO;
import kd.hr.hdm.business.domain.transfer.repository.BatchTransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchEntryService;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.infrastructure.client.haos.TransferStaffService;

/**
 * description: 批量调动-子单据
 *
 */
public class TransferBatchEntryServiceImpl implements ITransferBatchEntryService {

  private static final Log LOG = LogFactory.getLog(TransferBatchEntryServiceImpl.class);

  @Override
  public DynamicObject[] queryEntryEntities(Long mid) {
    // A null batch id returns an empty array without touching the repository.
    if (Objects.isNull(mid)) {
      return new DynamicObject[0];
    }
    return BatchTransferBillRepository.getInstance().queryEntryEntities(mid);
  }

    @Override
    public void update(DynamicObject newDynamicObject) {
    // The handle is closed in finally on every path, and rollback is marked only in the catch
    // block.
    TXHandle tx = TX.required();
    try {
      DynamicObject oldDynamicObject = ITransferBillService.getInstance().queryOne(
              TransferStaffService.getInstance().getSelectProperties(),
              newDynamicObject.getLong("id"));
        // The change check runs on the stored record and the incoming object before billstatus is
        // overwritten below.
        StaffIsUpdateJudgementVO staffIsUpdateJudgementVO = new StaffIsUpdateJudgementVO(oldDynamicObject, newDynamicObject);
        boolean update = staffIsUpdateJudgementVO.isUpdate();
        // 设置状态字段
        newDynamicObject.set("billstatus", oldDynamicObject.getString("billstatus"));
        BatchTransferBillRepository.getInstance().update(newDynamicObject);
        LOG.info("ITransferBatchEntryService.update: ", update);
        // Pre-occupation runs after the update has been written and inside the same transaction,
        // so its failure also rolls the update back.
        if (update) {
            // 岗位预占
            TransferStaffService.getInstance().staffPreOccupy(Collections.singletonList(newDynamicObject), null);

        }
    } catch (Exception exception) {
      LOG.error("ITransferBatchEntryService error: ", exception);
        // Any exception, including one from pre-occupation, marks rollback. It is rethrown as a
        // KDBizException carrying only the message, not the original cause.
        tx.markRollback();
      // 抛出异常保证事务回滚
      throw new KDBizException(exception.getMessage());
    } finally {
        tx.close();
    }
  }

}
