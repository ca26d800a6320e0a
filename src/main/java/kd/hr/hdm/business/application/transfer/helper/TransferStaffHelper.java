/*
 * Turns a transfer bill into the parameter objects used to query and consume staffing quota,
 * building a TransferStaffVO from the bill for each call. Transfer-in parameters carry the new
 * position, organisation, job and labor relation type plus configured dimension values.
 * Transfer-out parameters carry the original side's values and no dimensions. Submit and effect
 * variants differ by change event number, and the transfer-in effect variant also sets old and new
 * assignment ids. buildBaseStaffUseInParam supplies the shared employee, assignment, date and bill
 * fields that the side-specific builders then extend or overwrite.
 */
package kd.hr.hdm.business.application.transfer.helper;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.transfer.dto.TransferStaffVO;
import kd.hr.hdm.business.infrastructure.client.haos.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.TransferStaffEnum;

/**
 * @description： 定员相关辅助构建类
 */
public class TransferStaffHelper {

    private static final Log LOGGER = LogFactory.getLog(TransferStaffVO.class);
    /**
     * Change event numbers attached to usage parameters, in order: in-submit, in-effect,
     * out-submit and out-effect.
     */
    private static final String IN_SUBMIT_CHANGE_EVENT_NUMBER = "1050_S";
    private static final String IN_EFFECT_CHANGE_EVENT_NUMBER = "1060_S";
    private static final String OUT_SUBMIT_CHANGE_EVENT_NUMBER = "1070_S";
    private static final String OUT_EFFECT_CHANGE_EVENT_NUMBER = "1080_S";
    /**
     * Keys read from each dimension config map: the dimension name used in the result map, and the
     * bill field that supplies its value.
     */
    private static final String STAFF_DIMENSION = "staffdimension";
    private static final String MAP_FIELD = "mapfield";


    /**
     * 构建定编消耗数据查询入参
     *
     * @param dimensions  维度值
     * @param transferBill 调动单据
     * @return  消耗数据查询入参
     */
    public static StaffQueryInParam buildStaffQueryInParam(List<Map<String, String>> dimensions, DynamicObject transferBill,String condition) {
        // The query pairs the new side's position, organisation, job and labor relation type with
        // the original side's assignment id from getBEmpPosOrgRelId.
        StaffQueryInParam staffQueryInParam = new StaffQueryInParam();
        TransferStaffVO transferStaffVO = new TransferStaffVO(transferBill);
        staffQueryInParam.setPositionId(transferStaffVO.getPositionId());
        staffQueryInParam.setEffDate(transferStaffVO.getEffDate());
        staffQueryInParam.setJobId(transferStaffVO.getJobId());
        staffQueryInParam.setJobLevelId(transferStaffVO.getJobLevelId());
        staffQueryInParam.setLaborRelTypeId(transferStaffVO.getLaborRelTypeId());
        staffQueryInParam.setOrgTeamId(transferStaffVO.getOrgTeamId());
        staffQueryInParam.setEmployeeId(transferStaffVO.getEmpId());
        staffQueryInParam.setEmpposorgrelId(transferStaffVO.getBEmpPosOrgRelId());
        staffQueryInParam.setOther(getDimensionInfoMap(transferBill, dimensions));
        // Update mode is on only when condition equals the name of TransferStaffEnum.UPDATE; null
        // or any other text turns it off.
        staffQueryInParam.setUpdate(HRStringUtils.equals(condition, TransferStaffEnum.UPDATE.name()));
        LOGGER.info("buildStaffQueryInParam staffQueryInParam:{}",staffQueryInParam);
        return staffQueryInParam;
    }

    /**
     * 构建调入提交占用入参
     *
     * @param dimensions  维度值
     * @param transferBill  调动单据
     * @return  消耗数据入参
     */
    public static StaffUseInParam buildTransferInPreStaffUseInParam(List<Map<String, String>> dimensions, DynamicObject transferBill) {
        StaffUseInParam staffUseInParam = buildTransferInStaffUseInParam(dimensions, transferBill);
        // Same values as buildTransferInStaffUseInParam, tagged with the in-submit event number.
        staffUseInParam.setChangeEventNumber(IN_SUBMIT_CHANGE_EVENT_NUMBER);
        LOGGER.info("buildTransferInPreStaffUseInParam staffUseInParam:{}",staffUseInParam);
        return staffUseInParam;
    }

    /**
     * 调入生效入参
     *
     * @param dimensions  维度值
     * @param transferBill  调动单据
     * @return  消耗数据入参
     */
    public static StaffUseInParam buildTransferInEffectStaffUseInParam(List<Map<String, String>> dimensions, DynamicObject transferBill) {
        TransferStaffVO transferStaffVO = new TransferStaffVO(transferBill);
        StaffUseInParam staffUseInParam = buildTransferInStaffUseInParam(dimensions, transferBill);
        staffUseInParam.setChangeEventNumber(IN_EFFECT_CHANGE_EVENT_NUMBER);
        // Unlike the fallback in buildTransferInStaffUseInParam, both ids are set as read here. A
        // new-side id of 0 therefore stays 0, while the old id keeps the original assignment.
        staffUseInParam.setOldEmpposorgrelId(transferStaffVO.getBEmpPosOrgRelId());
        staffUseInParam.setEmpposorgrelId(transferStaffVO.getEmpPosOrgRelId());
        LOGGER.info("buildTransferInEffectStaffUseInParam staffUseInParam:{}",staffUseInParam);
        return staffUseInParam;
    }

    /**
     * 构建调入定员消耗数据入参
     *
     * @param dimensions  维度值
     * @param transferBill  调动单据
     * @return  消耗数据入参
     */
    public static StaffUseInParam buildTransferInStaffUseInParam(List<Map<String, String>> dimensions, DynamicObject transferBill) {
        TransferStaffVO transferStaffVO = new TransferStaffVO(transferBill);
        // The base sets the original assignment id, which the next line replaces when the bill has
        // a new-side one.
        StaffUseInParam staffUseInParam = buildBaseStaffUseInParam(transferStaffVO);
        long empPosOrgRelId = transferStaffVO.getEmpPosOrgRelId();
        // For example, new-side 0 with original 55 gives 55, while new-side 88 gives 88.
        staffUseInParam.setEmpposorgrelId(empPosOrgRelId == 0L ? transferStaffVO.getBEmpPosOrgRelId() : empPosOrgRelId);
        staffUseInParam.setPositionId(transferStaffVO.getPositionId());
        staffUseInParam.setOrgTeamId(transferStaffVO.getOrgTeamId());
        staffUseInParam.setJobId(transferStaffVO.getJobId());
        staffUseInParam.setJobLevelId(transferStaffVO.getJobLevelId());
        staffUseInParam.setLaborRelTypeId(transferStaffVO.getLaborRelTypeId());
        // Dimension values are attached only on the transfer-in side; the transfer-out builder
        // leaves other unset.
        staffUseInParam.setOther(getDimensionInfoMap(transferBill, dimensions));
        return staffUseInParam;
    }

    /**
     * 构建调出提交占用入参
     *
     * @param transferBill  调动单据
     * @return  消耗数据入参
     */
    public static StaffUseInParam buildTransferOutPreStaffUseInParam(DynamicObject transferBill) {
        // Same values as buildTransferOutStaffUseInParam, tagged with the out-submit event number.
        StaffUseInParam staffUseInParam = buildTransferOutStaffUseInParam(transferBill);
        staffUseInParam.setChangeEventNumber(OUT_SUBMIT_CHANGE_EVENT_NUMBER);
        LOGGER.info("buildTransferOutPreStaffUseInParam staffUseInParam:{}",staffUseInParam);
        return staffUseInParam;
    }

    /**
     * 构建调出生效入参
     *
     * @param transferBill  调动单据
     * @return   消耗数据入参
     */
    public static StaffUseInParam buildTransferOutEffectStaffUseInParam(DynamicObject transferBill) {
        // Same values again, tagged with the out-effect event number instead.
        StaffUseInParam staffUseInParam = buildTransferOutStaffUseInParam(transferBill);
        staffUseInParam.setChangeEventNumber(OUT_EFFECT_CHANGE_EVENT_NUMBER);
        LOGGER.info("buildTransferOutEffectStaffUseInParam staffUseInParam:{}",staffUseInParam);
        return staffUseInParam;
    }

    /**
     * 构建调出入参
     *
     * @param transferBill 调动单据
     * @return 消耗数据入参
     */
    public static StaffUseInParam buildTransferOutStaffUseInParam(DynamicObject transferBill) {
        TransferStaffVO transferStaffVO = new TransferStaffVO(transferBill);
        // The assignment id stays the original-side one set by the base, and every placement value
        // below comes from the b-prefixed getters.
        StaffUseInParam staffUseInParam = buildBaseStaffUseInParam(transferStaffVO);
        staffUseInParam.setPositionId(transferStaffVO.getbPositionId());
        staffUseInParam.setOrgTeamId(transferStaffVO.getbOrgTeamId());
        staffUseInParam.setJobId(transferStaffVO.getbJobId());
        staffUseInParam.setJobLevelId(transferStaffVO.getbJobLevelId());
        staffUseInParam.setLaborRelTypeId(transferStaffVO.getbLaborRelTypeId());
        return staffUseInParam;
    }


    /**
     * 构建基础消耗数据入参
     *
     * @param transferStaffVO 调动单基础信息
     * @return  消耗数据入参
     */
    public static StaffUseInParam buildBaseStaffUseInParam(TransferStaffVO transferStaffVO) {
        // Shared fields for every usage parameter. The assignment id here is always the original
        // side's, which transfer-in builders may overwrite.
        StaffUseInParam staffUseInParam = new StaffUseInParam();
        staffUseInParam.setEmployeeId(transferStaffVO.getEmpId());
        staffUseInParam.setEmpposorgrelId(transferStaffVO.getBEmpPosOrgRelId());
        staffUseInParam.setEffDate(transferStaffVO.getEffDate());
        staffUseInParam.setBizBillId(transferStaffVO.getBizBillId());
        return staffUseInParam;
    }

    /**
     * 调动维度值获取
     *
     * @param transferBill 调动单据
     * @param dimensions 维度配置
     * @return 维度值
     */
    public static Map<String, Object> getDimensionInfoMap(DynamicObject transferBill, List<Map<String, String>> dimensions) {
        // A null or empty config list gives an empty map. Each entry maps its staffdimension name
        // to the value TransferStaffService reads for its mapfield; for example, staffdimension d1
        // with mapfield f1 maps d1 to the bill's f1 value. When names repeat, the last value is
        // kept.
        Map<String, Object> other = Maps.newHashMapWithExpectedSize(dimensions == null ? 0 : dimensions.size());
        if (! CollectionUtils.isEmpty(dimensions)) {
            dimensions.forEach(item->{
                other.put(item.get(STAFF_DIMENSION),TransferStaffService.getInstance().getDimensionValue(item.get(MAP_FIELD),transferBill));
            });
        }
        return other;
    }

}
