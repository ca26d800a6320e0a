/*
 * Decides whether a staffing change alters any tracked staff attribute between a before record and
 * an after record. One constructor reads the after values from a form data model and checks
 * organisation, job, position and effective date directly, then falls back to the configured staff
 * dimension fields. The other compares two objects over the union of those dimension fields and
 * mvpField. Both set isUpdate when the first difference is found and skip all later checks, while
 * isUpdate(before, after, field) does the type-aware comparison for a single field.
 */
package kd.hr.hdm.business.application.transfer.dto;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.infrastructure.client.haos.TransferStaffService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 人员信息是否发生变动的判断
 *
 */
public class StaffIsUpdateJudgementVO {
    private final Log LOGGER = LogFactory.getLog(StaffIsUpdateJudgementVO.class);
    private DynamicObject before;
    private IDataModel model;
    private DynamicObject after;
    // 始终参与比较的字段
    List<String> mvpField = Arrays.asList("ba_po_adminorg", "b_effectivedate", "ba_po_job", "ba_po_position");
    private boolean isUpdate = false;

    public StaffIsUpdateJudgementVO(DynamicObject before, IDataModel model) {
        this.before = before;
        this.model = model;
        this.after = this.model.getDataEntity();
        // Organisations are compared by real organisation team id, reading before from
        // ba_po_adminorg and after from aorg.
        long beforeOrgId = TransferStaffService.getInstance().getRealOrgTeamId("ba_po_adminorg.id", before);
        DynamicObject beforeJob = before.getDynamicObject("ba_po_job");
        DynamicObject beforePosition = before.getDynamicObject("ba_po_position");
        Date beforeDate = before.getDate("b_effectivedate");
        long afterOrgId = TransferStaffService.getInstance().getRealOrgTeamId("aorg.id", after);
        DynamicObject afterJob = (DynamicObject) model.getValue("ajob");
        DynamicObject afterPosition = (DynamicObject) model.getValue("aposition");
        Date afterDate = (Date) model.getValue("b_effectivedate");
        if (!Objects.equals(beforeOrgId, afterOrgId)) {
            this.isUpdate = true;
        }
        // A missing job or position counts as id 0, so null on both sides is equal, while null
        // against a selected value is a change.
        long beforeJobId = beforeJob == null ? 0 : beforeJob.getLong("id");
        long afterJobId = afterJob == null ? 0 : afterJob.getLong("id");
        if (!this.isUpdate && beforeJobId != afterJobId) {
            this.isUpdate = true;
        }
        long beforePositionId = beforePosition == null ? 0 : beforePosition.getLong("id");
        long afterPositionId = afterPosition == null ? 0 : afterPosition.getLong("id");
        if (!this.isUpdate && beforePositionId != afterPositionId) {
            this.isUpdate = true;
        }
        // Dates are compared through TransferCommonUtil.formatDate, so only the formatted text
        // matters, not the exact instant.
        if (!this.isUpdate && !TransferCommonUtil.formatDate.apply(beforeDate).equals(TransferCommonUtil.formatDate.apply(afterDate))) {
            this.isUpdate = true;
        }
        List<Map<String, String>> dimension = TransferStaffService.getInstance().queryStaffDimensions();
        // With no configured dimensions, the result rests only on the four checks above.
        if (dimension == null || dimension.isEmpty()) {
            return;
        }
        dimension.forEach(item -> {
            String field = item.get("mapfield");
            // Each dimension entry contributes its mapfield; blank ones are skipped, and once a
            // change has been found the rest are not compared.
            if (!this.isUpdate && HRStringUtils.isNotEmpty(field)) {
                if (isUpdate(before, after, field)) {
                    this.isUpdate = true;
                }
            }
        });
    }

    public StaffIsUpdateJudgementVO(DynamicObject before, DynamicObject after) {
        this.before = before;
        this.after = after;
        // Organisation, job, position and effective date reach this loop through mvpField, so the
        // same per-field rules apply to them.
        getDimensionSet().forEach(field -> {
            if (!isUpdate && HRStringUtils.isNotEmpty(field) && isUpdate(before, after, field)) {
                isUpdate = true;
            }
        });
    }

    public boolean isUpdate() {
        return this.isUpdate;
    }

    public boolean isUpdate(DynamicObject before, DynamicObject after, String field) {
        // Properties are keyed by name; if two share a name, the later one wins.
        Map<String, IDataEntityProperty> propertyMap = after.getDataEntityType().getProperties()
                .stream().collect(Collectors.toMap(IMetadata::getName, prop -> prop, (oldEntry, newEntry) -> newEntry));
        // Only the part before the first dot has to exist on after, so ba_po_job.number checks for
        // ba_po_job; a field the after entity lacks counts as unchanged.
        if(!after.containsProperty(field.split("\\.")[0])) {
            return false;
        }
        Object oldValue;
        Object newValue;
        // 行政组织取实际组织团队id再进行比较
        if ("ba_po_adminorg".equals(field)) {
            oldValue = TransferStaffService.getInstance().getRealOrgTeamId("ba_po_adminorg.boid", before);
            newValue = TransferStaffService.getInstance().getRealOrgTeamId("ba_po_adminorg.boid", after);
        } else {
            try {
                oldValue = before.get(field);
                newValue = after.get(field);
            } catch (ORMDesignException e) {
                LOGGER.error("StaffIsUpdateJudgementVO.isUpdate invalid mapField", e);
                throw new KDException(e, BosErrorCode.systemError);
            }
        }
        // Two empty values mean no change, whatever their type.
        if (ObjectUtils.isEmpty(oldValue) && ObjectUtils.isEmpty(newValue)) {
            return false;
        }
        // propertyMap holds only top-level names, so a dotted field finds no property here and is
        // compared by its value type instead.
        IDataEntityProperty property = propertyMap.get(field);
        String fieldDyIdName = field + ".id";
        if (property instanceof BasedataProp) {
            String baseEntityId = ((BasedataProp) property).getBaseEntityId();
            // 如果是历史模板，使用BOID比较
            if (HisModelServiceHelper.isInheritHisModelTemplate(baseEntityId)) {
                fieldDyIdName = field + ".boid";
            }
            oldValue = oldValue == null ? 0L : oldValue;
            newValue = newValue == null ? 0L : newValue;
        }
        // Returns true when exactly one side is empty, when the ids differ for basedata or object
        // values, when the calendar day differs for dates, when the text differs for strings, or
        // when the int differs for integers. For example, dates at 9:00 and 18:00 on the same day
        // are unchanged, and other non-empty value types never count as changed.
        return ObjectUtils.isEmpty(oldValue) ^ ObjectUtils.isEmpty(newValue) || ((oldValue instanceof DynamicObject || property instanceof BasedataProp) && before.getLong(fieldDyIdName) != after.getLong(fieldDyIdName)
                || (oldValue instanceof Date) && !DateUtils.isSameDay(before.getDate(field), after.getDate(field))
                || (oldValue instanceof String) && !HRStringUtils.equals(before.getString(field), after.getString(field))
                || (oldValue instanceof Integer) && before.getInt(field) != after.getInt(field));
    }

    public DynamicObject getBefore() {
        return before;
    }

    public IDataModel getModel() {
        return model;
    }

    public DynamicObject getAfter() {
        return after;
    }

    public List<String> getMvpField() {
        return mvpField;
    }

    /**
     * The set is rebuilt on every call from queryStaffDimensions plus mvpField, and duplicates
     * between the two collapse.
     */
    public final Set<String> getDimensionSet() {
        List<Map<String, String>> dimension = TransferStaffService.getInstance().queryStaffDimensions();
        Set<String> dimensionSet = new HashSet<>(16);
        if (dimension != null && !dimension.isEmpty()) {
            dimension.stream().forEach(item -> dimensionSet.add(item.get("mapfield")));
        }
        dimensionSet.addAll(mvpField);
        return dimensionSet;
    }

    public void setBefore(DynamicObject before) {
        this.before = before;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    public void setAfter(DynamicObject after) {
        this.after = after;
    }

    public void setMvpField(List<String> mvpField) {
        this.mvpField = mvpField;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }
}
