/*
 * Prepares change-record parameters that apply a registration bill's outcome to the employee's
 * trial-period data. The array form of assembleHpfsParam pairs each bill with its change record by
 * affrecord id, and the single form routes on the regcomment id to either the agree path, which
 * closes the trial period at the bill's effective date, or the postpone path, which rewrites the
 * probation length and expected end. Both paths read the current trial period through
 * getTrialperiodOriDy and write an hrpi_trialperiod row into the record's paramentry via
 * ChgUtils.buildChgRecordEntry. Entity-change detection and position and job sync go to
 * JobPositionChgEffectSupport.
 */
package kd.hr.hdm.business.domain.reg.service.impl.bill;

import java.util.Date;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.timeline.util.TimeLineServiceUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.hpfs.chgrecord.serialization.CustomDynamicObjectJsonSerializer;
import kd.hr.hbp.common.constants.timeline.TimelineModelTypeEnum;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegEffectService;
import kd.hr.hdm.business.helper.reg.JobPositionChgEffectSupport;
import kd.hr.hdm.common.reg.model.RegEntityChangeResult;
import kd.sdk.hr.hdm.common.enums.reg.RegCategoryEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCommentEnum;
import kd.sdk.hr.hpfs.utils.ChgUtils;
import kd.sdk.hr.hrpi.common.enums.EmployeeModelConfigTypeEnum;

/**
 * @Description 登记生效ServiceImpl
 */
public class RegEffectServiceImpl implements IRegEffectService {

    private static final Log LOGGER = LogFactory.getLog(RegEffectServiceImpl.class);

    @Override
    public void assembleHpfsParam(DynamicObject[] regBills) {
        // The change-record map is fetched once for the whole batch; a bill is skipped without
        // logging when the map is null or holds nothing for its affrecord, so only matched bills
        // are logged.
        Map<Long, DynamicObject> affRecordMap = IRegBillService.getInstance().getAffrecordDy();
        for (DynamicObject effectRegBill : regBills) {
            long affRecord = effectRegBill.getLong("affrecord");
            if (affRecordMap ==null || affRecordMap.get(affRecord) == null){
                continue;
            }
            // The call goes through IRegEffectService.getInstance() rather than this object, so
            // whichever implementation that returns handles each bill.
            IRegEffectService.getInstance().assembleHpfsParam(effectRegBill, affRecordMap.get(affRecord));
            LOGGER.info("RegEffectServiceImpl.assembleHpfsParam affRecord={}", affRecord);
        }
    }

    @Override
    public void assembleHpfsParam(DynamicObject regBillObj, DynamicObject affrecordDy) {

        long commentId = regBillObj.getDynamicObject("regcomment").getLong("id");
        DynamicObject regCategoryDy = regBillObj.getDynamicObject("regcategory");
        // A bill without a regcategory gets category id 0, which is then compared against
        // RegCategoryEnum.POSTPHONE.getId() like any other id.
        long categoryId = regCategoryDy == null ? 0L : regCategoryDy.getLong("id");
        // There are three outcomes: regcomment 1010 fills the agree parameters; 1020 fills the
        // postpone parameters only when the category is the postpone one and otherwise leaves the
        // record untouched; any other id is logged as an error without throwing.
        if (1020L == commentId) {
            if (RegCategoryEnum.POSTPHONE.getId() == categoryId) {
                assemblePostphoneHpfsParam(regBillObj, affrecordDy);
            }
        } else if (RegCommentEnum.AGREE.getId().longValue() == commentId) {
            assembleAgreeHpfsParam(regBillObj, affrecordDy);
        } else {
            LOGGER.error("RegAppBillOp the regcomment put with error ID , please check table t_hdm_regcomment that if only contains 1020 and 1010");
        }
    }


    @Override
    public void assembleAgreeHpfsParam(DynamicObject regBillObj, DynamicObject chgRecord) {
        // The paramentry collection is edited in place on the passed change record, so the
        // caller's record carries the new or updated row afterwards.
        DynamicObjectCollection paramEntry = chgRecord.getDynamicObjectCollection("paramentry");
        HRBaseServiceHelper trialperiodHelper = new HRBaseServiceHelper("hrpi_trialperiod");

        long employeeId = regBillObj.getLong("bb_em_tid.id");
        // 生效的试用期原始数据(最新数据)
        DynamicObject trialPeriodDy = getTrialperiodOriDy(employeeId, trialperiodHelper);
        if (trialPeriodDy != null) {
            // 试用期id
            long trialPeriodId = trialPeriodDy.getLong("id");
            //查找paramentry中的相同数据行
            Optional<DynamicObject> paramEntryItemOptional = ChgUtils.getParamEntryItem(paramEntry, "hrpi_trialperiod",
                    "1", trialPeriodId);
            // Reuses the existing hrpi_trialperiod row for this trial period id and the "1"
            // marker, so the record never gets two rows for the same trial period; if there is
            // none, a blank row is appended.
            DynamicObject paramEntryItem = paramEntryItemOptional.orElseGet(paramEntry::addNew);
            // 变更前快照
            String dataBefore = CustomDynamicObjectJsonSerializer.convertDynamicObjectToJson(trialPeriodDy);
            String privacyPropJson = ChgUtils.getPrivacyPropJson();
            // 如果已存在相同的记录 需要在其后面操作
            if (paramEntryItemOptional.isPresent()) {
                String dataAfterTag = paramEntryItem.getString("paramdataafter_tag");
                trialPeriodDy = CustomDynamicObjectJsonSerializer.parseDynamicObjectJsonWithoutLoadReference(
                        chgRecord, dataAfterTag, "hrpi_trialperiod", privacyPropJson);
            }
            // 登记生效日期
            Date effectDate = regBillObj.getDate("b_effectivedate");
            // 实际结束日期
            trialPeriodDy.set("realendate", effectDate);
            // realendate takes the bill's effective date, while enddate is reset to the value from
            // TimeLineServiceUtil.getMaxEffEndDate().
            trialPeriodDy.set("enddate", TimeLineServiceUtil.getMaxEffEndDate());
            String employeeModel = EmployeeModelConfigTypeEnum.ASSIGNMENT_ATTACH_MODEL.getCode();
            String timelineModelType = TimelineModelTypeEnum.INTERRUPTION_OVERLAP.getType();
            // The same object is passed as both the new data and the reference data, together with
            // the before snapshot and the privacy property JSON. ASSIGNMENT_ATTACH_MODEL and
            // INTERRUPTION_OVERLAP are the employee model and the timeline model recorded for this
            // row.
            ChgUtils.buildChgRecordEntry(paramEntryItem, "1",
                    "hrpi_trialperiod", trialPeriodDy, trialPeriodDy, dataBefore,
                    employeeModel, timelineModelType, privacyPropJson);
            LOGGER.info("employeeId={} and trialPeriodId={}", employeeId, trialPeriodId);
            // The after-change enterprise and entry date on the bill fall back to their
            // before-change values when empty; this happens only when a trial period was found for
            // the employee.
            if (HRObjectUtils.isEmpty(regBillObj.get("ba_e_enterprise"))) {
                regBillObj.set("ba_e_enterprise", regBillObj.get("bb_e_enterprise"));
            }
            if (HRObjectUtils.isEmpty(regBillObj.get("ba_e_entrydate"))) {
                regBillObj.set("ba_e_entrydate", regBillObj.get("bb_e_entrydate"));
            }
        }
    }

    @Override
    public void assemblePostphoneHpfsParam(DynamicObject regBillObj, DynamicObject affrecordDy) {
        // Unlike the agree path, this path clears every existing paramentry row first, so the
        // record ends up with at most this single trial-period row.
        DynamicObjectCollection recorddetailEntities = affrecordDy.getDynamicObjectCollection("paramentry");
        recorddetailEntities.clear();
        // The record's action becomes the hpfs_chgaction with id 201250 and its effect time
        // becomes the current moment. Both are set even when no trial period is found below.
        affrecordDy.set("chgaction", getChgAction(201250L));
        affrecordDy.set("effecttime", new Date());

        HRBaseServiceHelper trialperiodHelper = new HRBaseServiceHelper("hrpi_trialperiod");

        long employeeId = regBillObj.getLong("bb_em_tid.id");
        DynamicObject trialperiodOriDy = getTrialperiodOriDy(employeeId, trialperiodHelper);
        if (trialperiodOriDy != null) {
            // 变更前，快照
            String dataBefore = CustomDynamicObjectJsonSerializer.convertDynamicObjectToJson(trialperiodOriDy);
            String probationExUnit = regBillObj.getString("probationunitex");
            int probationEx = regBillObj.getInt("probationex");
            // 延后后的试用期时长
            trialperiodOriDy.set("probation", probationEx);
            trialperiodOriDy.set("probationunit", probationExUnit);
            trialperiodOriDy.set("preenddate", regBillObj.getDate("postponedate"));
            trialperiodOriDy.set("enddate", TimeLineServiceUtil.getMaxEffEndDate());
            String employeeModel = EmployeeModelConfigTypeEnum.ASSIGNMENT_ATTACH_MODEL.getCode();
            String timelineModelType = TimelineModelTypeEnum.INTERRUPTION_OVERLAP.getType();
            // No privacy property JSON is passed here, unlike the agree path.
            ChgUtils.buildChgRecordEntry(recorddetailEntities.addNew(), "1",
                    "hrpi_trialperiod", trialperiodOriDy, trialperiodOriDy, dataBefore,
                    employeeModel, timelineModelType, null);
            LOGGER.info("employeeId={} and trialperiod.update.id={}", employeeId, trialperiodOriDy.getLong("id"));
        }

    }
    @Override
    public RegEntityChangeResult beforeDetectEntityChanges(BeforeOperationArgs e) {
        // The returned RegEntityChangeResult is the type that syncPositionJobInfo takes along with
        // the transaction arguments; both only delegate to JobPositionChgEffectSupport.
        return JobPositionChgEffectSupport.detectEntityChanges(e);

    }

    @Override
    public void syncPositionJobInfo(BeginOperationTransactionArgs e, RegEntityChangeResult entityChangeResult) {
        JobPositionChgEffectSupport.syncPositionJobInfo(e, entityChangeResult);
    }


    /**
     * 从hpfs的hpfs_chgaction表中加载对应的对象
     * @param chgActionId id值
     * @return 加载的动态对象
     */
    private DynamicObject getChgAction(long chgActionId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hpfs_chgaction");
        // Returns whatever loadOne yields for the id; the postpone path stores it on the change
        // record without checking it.
        return helper.loadOne(chgActionId);
    }


    /**
     * 取试用期当前的原始数据
     * @param employeeId 人员id
     * @param trialperiodHelper 试用期helper
     * @return 试用期记录
     */
    private DynamicObject getTrialperiodOriDy(long employeeId, HRBaseServiceHelper trialperiodHelper) {
        // 查询当前的人员任职信息
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_employee");
        // Only the employee's assignment field is queried. An unknown employee id yields null,
        // which both callers treat as no trial period, so they skip building the row.
        DynamicObject dy = helper.queryOriginalOne("assignment", new QFilter[]{new QFilter("id", "=", employeeId)});
        if (dy == null) {
            return null;
        }
        // 任职ID
        Long assignmentId = dy.getLong("assignment");
        QFilter qFilter = new QFilter("assignment", "=", assignmentId);
        // The trial period is looked up by the employee's assignment id, not the employee id,
        // using the hrpi_trialperiod helper that the caller passes in.
        return trialperiodHelper.loadDynamicObject(qFilter);
    }
}
