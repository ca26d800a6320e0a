/*
 * Contract for building export data when transfer confirm operations fail, resolved to the single
 * TransferBillListServiceImpl. Each failure kind has a pair of methods: one produces the Excel
 * header objects and the other produces the rows as field maps. The commit pair varies with
 * operation type and menu flag. The uncommit pair uses a header that takes no arguments and reads
 * its rows from bills plus an error message map keyed by Integer index.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferBillListServiceImpl;

public interface ITransferBillListService {
    static ITransferBillListService getInstance() {
        return (ITransferBillListService)InstanceGenUtil.getSingletonInstance(TransferBillListServiceImpl.class);
    }

    /**
     * 获取提交确认导出失败的excel表头
     *
     *
     * @return
     */
    List<HRExportHeadObject> initCommitConfirmExcelHead(String operateType,String menuFlag,String confirmPageId);

    /**
     * 获取提交确认失败的导出excel数据
     * @param dataDivs
     * @return
     */
    List<Map<String, Object>> initCommitConfirmExportData(List<DataDiv> dataDivs,String menuFlag,String confirmPageId);

    /**
     * 获取撤销失败的excel表头
     *
     * @return
     */
    List<HRExportHeadObject> inituncommitConfirmExcelHead();

    /**
     * 获取撤销失败的导出excel数据
     * @return
     */
    List<Map<String, Object>> inituncommitConfirmExportData(DynamicObject[] transferBills, Map<Integer, String> errorMsgByIndex);
}
