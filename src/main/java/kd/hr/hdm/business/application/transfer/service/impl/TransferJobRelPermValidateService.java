/*
 * Checks whether the job chosen on each transfer row belongs to the jobs usable under the org
 * design permission returned for the entity. The constructor prepares shared state once per batch:
 * field display names from the entity metadata, the permission itself, and the permitted job ids.
 * Those job ids are loaded only when the batch holds any job ids and the permission is not total.
 * validate is then called per row. It loads that row's field ids into the FieldNameInfo values and
 * returns an empty string when the job passes, or a localized message naming the job field when it
 * does not.
 */
package kd.hr.hdm.business.application.transfer.service.impl;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.xdb.util.ConcurrentHashSet;
import kd.hr.hbp.business.domain.odc.service.BizMserviceInvokeService;
import kd.hr.hbp.business.domain.odc.service.DataFilterService;
import kd.hr.hbp.common.odc.DimValueResultDTO;
import kd.hr.hbp.common.odc.FieldNameInfo;

public class TransferJobRelPermValidateService {

    private static final Log LOG = LogFactory.getLog(TransferJobRelPermValidateService.class);

    private DimValueResultDTO orgdesignPermResult;
    private String entityId;
    private FieldNameInfo fieldNameInfo;

    /**
     * Job ids usable by the permitted orgs; stays empty when the permission is total or the batch
     * has no job ids.
     */
    private final List<Long> jobList = new CopyOnWriteArrayList<Long>();
    /**
     * 存储待校验数据中的职位ID
     */
    private final Set<Long> jobIdSet = new ConcurrentHashSet();


    /**
     * Maps each configured field name to its display name in the current locale; fields absent
     * from the entity metadata get no entry.
     */
    private final Map<String, String> fieldDisplayNameMap = new ConcurrentHashMap<String, String>();

    /**
     * Setup runs only for a non-empty list; a null or empty list just writes a log line.
     */
    public TransferJobRelPermValidateService(final List<DynamicObject> list, final String entityId) {
        if (CollectionUtils.isEmpty(list)) {
            LOG.info("validate_CommonPermissionValidateService_list is empty, entityId = " + entityId);
        } else {
            LOG.info("validate_CommonPermissionValidateService_start  entityId = " + entityId + " , list size = " + list.size());
            init(list, entityId);
            LOG.info("validate_CommonPermissionValidateService_end" + entityId);
        }
    }

    private void init(final List<DynamicObject> list, final String entityId) {
        final MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityId);
        this.entityId = entityId;
        this.orgdesignPermResult = DataFilterService.getInstance().getOrgDesignPerm(entityId);

        for (final String fieldName : getFieldInfo().getFieldNames()) {
            final IDataEntityProperty property = dataEntityType.getAllFields().get(fieldName);
            if (property != null) {
                fieldDisplayNameMap.put(fieldName, property.getDisplayName().getLocaleValue());
            }
        }


        // Only rows that have the job property contribute; a row with the property but no value
        // adds 0.
        for (final DynamicObject dyn : list) {
            if (dyn.containsProperty(getFieldInfo().getJobFieldName())) {
                jobIdSet.add(getDynamicObjectFieldId(dyn, getFieldInfo().getJobFieldName()));
            }
        }

        // Must follow the assignment of orgdesignPermResult above, since initJobData reads it.
        initJobData();


    }

    /**
     * 可配置字段信息
     */
    private FieldNameInfo getFieldInfo() {
        // Created on first use and then reused, so its value map is shared by all validate calls
        // on this instance.
        if (fieldNameInfo == null) {
            this.fieldNameInfo = new FieldNameInfo(null,
                    null,
                    "aevaluationjob",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    false);
        }
        return fieldNameInfo;
    }

    /**
     * 校验
     */
    public String validate(final DynamicObject dyn) {
        LOG.info("validate_start");
        initValue(dyn);
        final StringBuilder stringBuilder = new StringBuilder();
        // Example: a row whose job id is 0 passes, so the returned string stays empty.
        if (!validateJobOrg()) {
            final String msg = String.format(Locale.ROOT, ResManager.loadKDString("“%s”所属的职位体系管理组织不在您的数据权限范围，请检查数据。", "TransferJobRelPermValidateService_0", "hr-hdm-business"),
                    fieldDisplayNameMap.get(getFieldInfo().getJobFieldName()));
            stringBuilder.append(msg);
        }


        final String result = stringBuilder.toString();
        LOG.info("validate_end ,result= " + result);
        return result;
    }


    private boolean validateJobOrg() {
        final long jobId = getFieldInfo().getFieldValue(getFieldInfo().getJobFieldName());
        if (jobId == 0) {
            //没有填写JOB，不做校验
            return true;
        }
        if (orgdesignPermResult.isAll()) {
            return true;
        }
        // The job must be among those loaded by initJobData; if that load returned nothing, every
        // non-zero job fails.
        return jobList.contains(jobId);

    }

    private void initJobData() {
        // With no job ids in the batch, no row can need the lookup, so the remote call is skipped.
        if (jobIdSet.size() == 0) {
            return;
        }
        if (orgdesignPermResult.isAll()) {
            return;
        }
        final List<Long> jobIdResultList = BizMserviceInvokeService.getInstance().getJobIdsByUseorgIdList(orgdesignPermResult.getOrgIds());
        if (!CollectionUtils.isEmpty(jobIdResultList)) {
            jobList.addAll(jobIdResultList);
        }
    }


    /**
     * 初始化数据
     */
    private void initValue(final DynamicObject data) {
        // Every configured field is written, with 0 when the row lacks it, so no value carries
        // over from the previously validated row.
        for (final String fieldName : getFieldInfo().getFieldNames()) {
            long value = 0L;
            if (data.containsProperty(fieldName)) {
                value = getDynamicObjectFieldId(data, fieldName);
            }
            getFieldInfo().getFieldValueMap().put(fieldName, value);
        }
        LOG.info("validate_initvalue_data [" + getFieldInfo().toString() + "]");
    }


    /**
     * Reads a reference field as an id. A DynamicObject or JSONObject gives its id entry and a
     * Long is used as is; null, a missing property or any other type gives 0.
     */
    private long getDynamicObjectFieldId(final DynamicObject entity, final String fieldName) {
        if (entity == null) {
            return 0L;
        }
        if (!entity.containsProperty(fieldName)) {
            return 0L;
        }
        final Object fieldValue = entity.get(fieldName);
        if (fieldValue == null) {
            return 0L;
        }
        if (fieldValue instanceof DynamicObject) {
            return ((DynamicObject) fieldValue).getLong("id");
        }
        if (fieldValue instanceof JSONObject) {
            // fastjson's getLongValue returns 0 when the id key is absent.
            return ((JSONObject) fieldValue).getLongValue("id");
        }
        if (fieldValue instanceof Long) {
            return ((Long) fieldValue).longValue();
        }
        return 0L;
    }
}
