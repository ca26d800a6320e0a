/*
 * Builds query filters and counts for the probation-person list on entity hdm_probationquery, and
 * fills multi-select base-data filter columns with preset values. getBaseListFilters supplies the
 * fixed employment conditions, getRegProbationPersonFilters adds an employee-stage condition on
 * top, and the due, ask and count methods each extend that list with their own conditions.
 * Organization scope comes from id lists held as JSON arrays in the page cache of the
 * hdm_apphome_reg view or, when none are cached, from the permission service. Every list-returning
 * method builds a fresh ArrayList, so callers may append to it.
 */
package kd.hr.hdm.business.domain.reg.repository;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.QueryEntityType;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.business.infrastructure.client.hcrs.IHRCSService;

/**
 * 试用期查询仓储
 */
public class RegProbationPersonQueryRepository extends HRBaseServiceHelper {

    /**
     * Shared helper over hrpi_empposorgrel, read only by getRegProbationPersonFilters to collect
     * employee-stage ids.
     */
    private static final HRBaseServiceHelper empposorgrelHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
    /**
     * Singleton returned by getInstance and used by the count methods; the constructor stays
     * public, so other entity names can still get their own instance.
     */
    private static final RegProbationPersonQueryRepository REPOSITORY = new RegProbationPersonQueryRepository("hdm_probationquery");
    /**
     * View type passed to PermissionServiceHelper.getAllPermOrgs in getOrgPermissionFilter.
     */
    private static final String HR_ORG_VIEWTYPE = "25";

    public RegProbationPersonQueryRepository(String entityName) {
        super(entityName);
    }

    public static RegProbationPersonQueryRepository getInstance() {
        return REPOSITORY;
    }

    /**
     * 获取查询条件，组织/行政组织权限控制
     *
     * @param formView          当前view
     * @param affiliateAdminOrg 行政组织字段标识
     * @param org               组织字段标识
     * @param appId             当前应用编码
     * @return QFilters
     */
    public QFilter getOrgAndAffiliateAdminOrgFilter(IFormView formView, String affiliateAdminOrg, String org, String appId) {
        if (formView == null) {
            return null;
        }
        // Walks up through parent views until it reaches the one whose entity id is
        // hdm_apphome_reg, because the selected org ids are cached on that view's page; with no
        // such ancestor the method returns null and applies no org restriction.
        IFormView parentView = formView;
        while (!HRStringUtils.equals(parentView.getEntityId(), "hdm_apphome_reg")) {
            parentView = parentView.getParentView();
            if (parentView == null) {
                return null;
            }
        }
        IPageCache pageCache = parentView.getPageCache();
        String affiliateAdminOrgStr = pageCache.get("baffiliateadminorg");
        List<Long> adminOrgIds = getMulBaseDataIdListByStr(affiliateAdminOrgStr);
        String orgStr = pageCache.get("borg");
        List<Long> orgIds = getMulBaseDataIdListByStr(orgStr);
        // A cached selection replaces the permission lookup: with borg holding ["100","200"] the
        // filter is org in [100, 200], otherwise getOrgPermissionFilter decides, and it may return
        // null for full access.
        QFilter orgFilter = orgIds != null ? new QFilter(org, "in", orgIds) : RegProbationPersonQueryRepository.getInstance().getOrgPermissionFilter(org, appId);
        QFilter adminOrgFilter = adminOrgIds != null ? new QFilter(affiliateAdminOrg, "in", adminOrgIds) : RegProbationPersonQueryRepository.getInstance().getAdminOrgPermissionFilter(affiliateAdminOrg, appId);
        // Both present gives org AND admin org, one null gives the other alone, and both null
        // yields null, meaning no org condition at all.
        if (orgFilter != null && adminOrgFilter != null) {
            return orgFilter.and(adminOrgFilter);
        } else if (adminOrgFilter == null) {
            return orgFilter;
        }
        return adminOrgFilter;
    }

    /**
     * 设置筛选器的默认项
     *
     * @param filterColumn 筛选器字段
     * @param idsStr       id组字符串
     */
    public void setMulBaseDataDefaultFilter(FilterColumn filterColumn, String baseDataFormId, String idsStr) {
        // filterColumn must be a CommonBaseDataFilterColumn, since its combo items are read
        // through that cast; an empty or missing id string only clears the default and leaves the
        // items alone.
        List<Long> baseDataIds = getMulBaseDataIdListByStr(idsStr);
        if (baseDataIds == null || baseDataIds.size() == 0) {
            filterColumn.setDefaultValue(null);
            return;
        }
        //默认值
        List<Object> defaultValues = filterColumn.getDefaultValues();
        //清空
        defaultValues.clear();
        //筛选器的所有项
        List<ComboItem> comboItems = ((CommonBaseDataFilterColumn) filterColumn).getComboItems();
        //没在筛选器存在的项
        List<Long> notExistComboItems = new ArrayList<>();
        // Ids already offered as combo items become defaults directly, matched by comparing the id
        // as a string with the item value; the rest are queued for lookup. Example: ids 5 and 9
        // with only item "5" present makes "5" a default and queues 9.
        for (Long baseDataId : baseDataIds) {
            boolean existComboItemFlag = false;
            //查找已存在的项
            for (ComboItem comboItem : comboItems) {
                String value = comboItem.getValue();
                if (HRStringUtils.equals(String.valueOf(baseDataId), value)) {
                    //默认项
                    defaultValues.add(value);
                    existComboItemFlag = true;
                    break;
                }
            }
            if (!existComboItemFlag) {
                notExistComboItems.add(baseDataId);
            }
        }
        //查询项，最多30条
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(baseDataFormId);
        // Looks up the queued ids in the baseDataFormId entity, reading at most 30 rows, so beyond
        // 30 missing ids some are neither added as items nor preselected.
        DynamicObject[] dynamicObjects = serviceHelper.query("name", new QFilter[]{new QFilter("id", "in", notExistComboItems)}, null, 30);
        // Each found record is appended as a new combo item captioned with its localized name and
        // also marked as a default, so the filter shows selections that were not in its item list.
        for (DynamicObject dynamicObject : dynamicObjects) {
            Long baseDataId = dynamicObject.getLong("id");
            ComboItem comboItem = new ComboItem();
            comboItem.setValue(String.valueOf(baseDataId));
            comboItem.setCaption(new LocaleString(dynamicObject.getLocaleString("name").getLocaleValue()));
            comboItems.add(comboItem);
            defaultValues.add(String.valueOf(baseDataId));
        }
    }

    /**
     * 获取基础数据对象集，行政组织
     *
     * @param baseDataIdsStr JSON数组格式的id组字符串
     * @return 包含所有基础数据id的集合对象，无数据时为null
     */
    private List<Long> getMulBaseDataIdListByStr(String baseDataIdsStr) {
        // Parses the cached text as a JSON array; each element must be a string holding a long,
        // because it is cast to String before Long.valueOf. Null is returned for an empty array or
        // a null parse result, and callers read null as no selection.
        JSONArray array = (JSONArray) JSONObject.parse(baseDataIdsStr);
        if (array == null || array.size() == 0) {
            return null;
        }
        List<Long> ids = new ArrayList<>(array.size());
        array.forEach(id -> ids.add(Long.valueOf((String) id)));
        return ids;
    }

    /**
     * 获取试用期人员信息查询的基本过滤项，默认：任职经历是主任职,雇佣关系中是试用期员工或择优录用
     *
     * @return 试用期对应的过滤项
     */
    public List<QFilter> getRegProbationPersonFilters() {
        // Starts from a fresh base list, so adding here never alters another caller's list.
        List<QFilter> filters = this.getBaseListFilters();
        //添加人员员工阶段的过滤项
        DynamicObject[] empposorgrels = empposorgrelHelper.load("empstage", new QFilter("iscurrentdata", "=", "1").and("isprimary", "=", "1").and(new QFilter("isdeleted", "=", "0")).toArray());
        // Only current, primary, undeleted hrpi_empposorgrel rows are read, and their non-null
        // empstage ids restrict the list through empstage.id; with no such rows no stage condition
        // is added.
        if (empposorgrels.length > 0) {
            List<Object> empstageids = Arrays.stream(empposorgrels).filter(v -> null != v.get("empstage")).map(v -> v.getDynamicObject("empstage").get("id")).collect(Collectors.toList());
            QFilter empstageIdFilter = new QFilter("empstage.id", "in", empstageids);
            filters.add(empstageIdFilter);
        }
        return filters;
    }

    /**
     * 获取试用期人员信息查询的基本过滤项，默认：任职经历是主任职,雇佣关系中是试用期员工或择优录用
     *
     * @return 试用期对应的过滤项
     */
    public List<QFilter> getBaseListFilters() {
        // Six conditions: primary assignment, assignment status not "2", hired, on trial, current
        // employment record, and labor relation status among the trial ids that
        // IPersonAboutService reports.
        List<QFilter> filters = new ArrayList<>(10);
        QFilter assignmentFilter = new QFilter("assignment.isprimary", "=", "1");
        QFilter assignmentStatusFilter = new QFilter("assignment.assignmentstatus", "!=", "2");
        QFilter isHiredFilter = new QFilter("hrpi_empentrel.ishired", "=", "1");
        QFilter isTrialFilter = new QFilter("hrpi_empentrel.istrial", "=", "1");
        QFilter currentDataFilter = new QFilter("hrpi_empentrel.iscurrentdata", "=", "1");
        //雇佣关系中是试用期员工或择优录用
        QFilter laborRelStatusFilter = new QFilter("hrpi_empentrel.laborrelstatus", "in", IPersonAboutService.getInstance().getTrialLaborRelStatusIds());
        //雇佣经历的是否受聘和是否试用期过滤
        filters.add(assignmentFilter);
        filters.add(isHiredFilter);
        filters.add(isTrialFilter);
        filters.add(laborRelStatusFilter);
        filters.add(assignmentStatusFilter);
        filters.add(currentDataFilter);
        return filters;
    }

    /**
     * Adds the optional custom filter, a labor-relation-status condition and an expected
     * regularization date cut off at new Date(), which includes the time of day, so the result
     * depends on the clock at the moment the list is built.
     */
    public List<QFilter> getDueRegQFilters(QFilter customFilter) {
        List<QFilter> filters = this.getRegProbationPersonFilters();
        if (customFilter != null) {
            filters.add(customFilter);
        }
        QFilter isTrialFilter = new QFilter("hrpi_empentrel.laborrelstatus", "in", IPersonAboutService.getInstance().getTrialLaborRelStatusIds());
        filters.add(isTrialFilter);
        //预计转正日期不晚于当前时间
        filters.add(new QFilter("hrpi_trialperiod.preregulardate", "<=", new Date()));
        return filters;
    }

    /**
     * 转正申请查询列表得过滤项，默认的：任职经历是主任职,雇佣关系中是试用期员工或择优录用，并按转正状态过滤
     *
     * @return 转正申请的过滤项
     */
    public List<QFilter> getRegAskQFilters(QFilter customFilter) {
        // Keeps records with askstatus 1020 or 1030; a null customFilter is simply skipped.
        List<QFilter> filters = this.getRegProbationPersonFilters();
        if (customFilter != null) {
            filters.add(customFilter);
        }
        //添加转正状态得过滤项
        filters.add(new QFilter("hdm_regprocess.askstatus", "in", new String[]{"1020", "1030"}));
        return filters;
    }

    /**
     * Counts rows of hdm_probationquery through the singleton's count using the due filters.
     */
    public int dueRgeCount(QFilter customFilter) {
        List<QFilter> filters = this.getDueRegQFilters(customFilter);
        return REPOSITORY.count("hdm_probationquery", filters.toArray(new QFilter[0]));
    }

    /**
     * Narrower than getRegAskQFilters: only askstatus 1020 is counted. It fetches every matching
     * primary key of the query entity through HRQueryEntityHelper and returns how many there are,
     * so the cost grows with the number of matches.
     */
    public int regAskCount(QFilter customFilter) {
        List<QFilter> filters = this.getRegProbationPersonFilters();
        if (customFilter != null) {
            filters.add(customFilter);
        }
        //添加转正状态得过滤项
        filters.add(new QFilter("hdm_regprocess.askstatus", "=", "1020"));
        List<Object> pkIds = HRQueryEntityHelper.getInstance().queryAllPkByKSql((QueryEntityType) REPOSITORY.generateEmptyDynamicObject().getDataEntityType(), filters.toArray(new QFilter[0]), null);
        return pkIds.size();
    }

    /**
     * 根据权限获取行政组织的查询规则
     *
     * @param adminOrgF7FieldName 行政组织字段标识
     * @param appId               当前应用编码
     * @return 过滤条件，有全部权限时为null
     */
    public QFilter getAdminOrgPermissionFilter(String adminOrgF7FieldName, String appId) {
        // Asks the HR service for admin orgs authorized on hdm_probationquery for field
        // hrpi_assignment.adminorg within appId.
        IHRCSService hrcsService = IHRCSService.getInstance();
        // 从权限服务获取有权行政组织
        AuthorizedOrgResult result = hrcsService.getAuthorizedAdminOrgsF7("hdm_probationquery", "47150e89000000ac", "hrpi_assignment.adminorg", appId);
        // 没有则返回空数据过滤
        if (result == null) {
            // A null result becomes an in-filter over an empty list, which keeps no rows, rather
            // than null, which would keep all.
            return new QFilter(adminOrgF7FieldName, "in", new ArrayList<>());
        } else if (!result.isHasAllOrgPerm()) {
            // 不是所有行政组织均在有权限的行政组织范围，根据有权行政组织设置查询条件
            // 查询所有启用且为最新版的行政组织作为过滤条件
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorghrf7");
            DynamicObject[] orgDys = serviceHelper.query(
                    "id", new QFilter[]{new QFilter("id", "in", result.getHasPermOrgs()), new QFilter("iscurrentversion", "=", "1"), new QFilter("enable", "=", "1")});
            if (orgDys.length == 0) {
                return new QFilter(adminOrgF7FieldName, "in", new ArrayList<>());
            }
            return new QFilter(adminOrgF7FieldName, "in", Arrays.stream(orgDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet()));
        } else {
            // Null signals full permission, and getOrgAndAffiliateAdminOrgFilter then drops the
            // admin org condition.
            return null;
        }
    }

    /**
     * 根据权限获取组织的查询规则
     *
     * @param orgIdFieldName 组织字段标识
     * @param appId          当前应用编码
     * @return 过滤条件，有全部权限时为null
     */
    public QFilter getOrgPermissionFilter(String orgIdFieldName, String appId) {
        // 从权限服务获取有权组织，无则返回空数据过滤
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), HR_ORG_VIEWTYPE, appId, "hdm_probationquery", "47150e89000000ac");
        // Same three outcomes as the admin org variant, for the current user and view type
        // HR_ORG_VIEWTYPE, but the authorized ids are used as returned, with no version or enable
        // check.
        if (result == null) {
            return new QFilter(orgIdFieldName, "in", new ArrayList<>());
        } else if (!result.hasAllOrgPerm()) {
            // 不是所有组织均在有权限的组织范围，根据有权组织设置查询条件
            return new QFilter(orgIdFieldName, "in", result.getHasPermOrgs());
        } else {
            return null;
        }
    }

}
