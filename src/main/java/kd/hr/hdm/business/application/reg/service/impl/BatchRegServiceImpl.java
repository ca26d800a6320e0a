/*
 * Prepares the entry rows of a batch registration for either saving or importing. Both paths first
 * fill the labor-relation status, then set one field on each row, then fill the labor-relation
 * type, all through the shared IRegBillService instance working on the same row objects.
 */
package kd.hr.hdm.business.application.reg.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hdm.business.application.reg.service.IBatchRegService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;

public class BatchRegServiceImpl implements IBatchRegService {

    @Override
    public void fillDynamicObjectCollection4Save(DynamicObjectCollection entryEntity) {
        fillDynamicObjectCollection(entryEntity,true);
    }

    @Override
    public void fillDynamicObjectCollection4Import(DynamicObjectCollection entryEntity) {
        fillDynamicObjectCollection(entryEntity,false);
    }

    public void fillDynamicObjectCollection(DynamicObjectCollection entryEntity,boolean isSave){
        // 处理关联的劳动关系字段
        IRegBillService regBillService = IRegBillService.getInstance();
        // The rows are passed as a new array, but it holds the same row objects, so whatever the
        // service sets lands in entryEntity. Status is processed before the loop and type after
        // it.
        regBillService.processLaborRelStatus(entryEntity.toArray(new DynamicObject[0]));

        for(DynamicObject dy : entryEntity){
            // On save, every row's entrybillstatus becomes A. On import, personname is instead
            // copied from the name of the bb_em_tid reference.
            if(isSave) {
                dy.set("entrybillstatus", RegBillStatusEnum.TEMPSTORAGE.getCode());
            }else{
                //员工姓名取用户基础信息的姓名
                dy.set("personname", dy.getString("bb_em_tid.name"));
            }
        }

        // 处理关联的劳动关系类型字段
        regBillService.processLaborRelType(entryEntity.toArray(new DynamicObject[0]));

    }
}
