/*
 * Loads person, probation and leader details into the forms of probation regularization bills, and
 * looks up the related records. The two query methods read regularization bills of the source
 * entity by employee or by assignment, newest first. loadRegularBaseInfo uses the assignment query
 * with the approved status to fill the probation and outcome fields and to show or hide them. The
 * card loaders copy a cardFields map into labels and images. loadChargeInfoAndSup caches the
 * superior and charge lists as JSON in the page cache under the keys that beforeShowTips reads
 * later, so it must run before any tip is shown. One lazily built singleton serves every caller
 * and keeps no per-view state.
 */
package kd.hr.hdm.business.application.reg.service.helper;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.reg.repository.RegKeyEventRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.common.reg.util.RegDirectUtil;
import kd.hrmp.hrpi.business.application.service.IEmployeeApplicationService;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCategoryEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCommentEnum;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * hdm-转正单据人员信息相关
 */
public class RegPeronalBillHelper {
    private static final Log logger = LogFactory.getLog(RegPeronalBillHelper.class);
    // 上级/负责人名片控件标识前缀
    private static final String[] BUSINESS_CARD_ARR = {"superior", "charge"};
    // 试用期延期显隐性字段设置
    private static final String[] PROBATIONEX_FIELD = {"regcomment", "realendate", "regcategory", "postponeprobationview",
            "postponedate", "probationex", "reg_comment"};

    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, which
     * creates INSTANCE exactly once without explicit locking.
     */
    private static class RegPersonBillHelperHolder {
        private static final RegPeronalBillHelper INSTANCE = new RegPeronalBillHelper();
    }

    /**
     * Private so that getInstance is the only way to obtain the helper.
     */
    private RegPeronalBillHelper() {
    }

    public static RegPeronalBillHelper getInstance() {
        return RegPersonBillHelperHolder.INSTANCE;
    }

    /**
     * 查询转正申请
     *
     * @param employeeId 员工id
     * @param billStatus 单据状态
     * @return 转正申请信息
     */
    public DynamicObject[] queryRegApplyInfo(Long employeeId, String filter, String billStatus) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hdm_regapplysource");
        //bb_em_tid人员id
        QFilter idFilter = new QFilter("bb_em_tid", "=", employeeId);
        QFilter[] filters = new QFilter[]{idFilter};
        //billStatus单据状态
        if (!HRStringUtils.isEmpty(billStatus)) {
            // The caller's filter string is used as the comparison operator, for example "=" as
            // loadRegularBaseInfo passes, so callers choose how billstatus is compared.
            QFilter statusFilter = new QFilter("billstatus", filter, billStatus);
            filters = new QFilter[]{idFilter, statusFilter};
        }
        String select = "id,regcategory,regcomment,b_effectivedate,postponeprobation,postponeprobationunit," +
                "probationex,probationunitex,postponedate,comment,regstatus";
        // Sorted by createtime descending, so index 0 is the newest bill; loadRegularBaseInfo
        // relies on this.
        return serviceHelper.query(select, filters, "createtime desc");
    }

    /**
     * 查询转正申请
     *
     * @param assignmentId 任职id
     * @param billStatus   单据状态
     * @return 转正申请信息
     */
    public DynamicObject[] queryRegApplyInfoByAssignmentId(Long assignmentId, String filter, String billStatus) {
        // Same as queryRegApplyInfo but keyed on the assignment through bb_a_tid, so an employee
        // with several assignments gets only the bills of one of them.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hdm_regapplysource");
        //bb_a_tid任职id
        QFilter idFilter = new QFilter("bb_a_tid", "=", assignmentId);
        QFilter[] filters = new QFilter[]{idFilter};
        //billStatus单据状态
        if (!HRStringUtils.isEmpty(billStatus)) {
            QFilter statusFilter = new QFilter("billstatus", filter, billStatus);
            filters = new QFilter[]{idFilter, statusFilter};
        }
        String select = "id,regcategory,regcomment,b_effectivedate,postponeprobation,postponeprobationunit," +
                "probationex,probationunitex,postponedate,comment,regstatus";
        return serviceHelper.query(select, filters, "createtime desc");
    }

    /**
     * 加载人员基础信息
     *
     * @param cardFields 卡片信息
     * @param view       视图
     */
    public void loadCommonPersonInfo(Map<String, Object> cardFields, IFormView view) {
        // Every card value is cast to String, so for these keys cardFields must hold strings or
        // null, or a ClassCastException is thrown.
        String personHeadImage = (String) cardFields.get("headsculpture");
        String personName = (String) cardFields.get("name");//名称
        String genderName = (String) cardFields.get("gender");// 性别
        String empNumber = (String) cardFields.get("empnumber");//工号
        String positionName = (String) cardFields.get("position");//岗位
        String jobName = (String) cardFields.get("job");//职位
        String adminOrgName = (String) cardFields.get("adminorg");//部门
        String laborTypeName = (String) cardFields.get("laborreltype");//用工关系类型
        String laborStatusName = (String) cardFields.get("laborrelstatus");//用工关系状态
        String dependencyType = (String) cardFields.get("dependencytype");//依附关系
        String company = (String) cardFields.get("company");

        Image imgHeadSculpture = view.getControl("headsculpture");

        // An empty avatar falls back to the bundled default image path; otherwise the stored path
        // is expanded to a full URL.
        if (HRStringUtils.isEmpty(personHeadImage)) {
            personHeadImage = "/images/pc/emotion/default_person_82_82.png";
        } else {
            personHeadImage = HRImageUrlUtil.getImageFullUrl(personHeadImage);
        }
        imgHeadSculpture.setUrl(personHeadImage);
        Label lblPersonName = view.getControl("name");
        lblPersonName.setText(personName);
        Label gender = view.getControl("label_gender");
        if (HRStringUtils.isNotEmpty(genderName)) {
            gender.setText(genderName);
        } else {
            // When gender is missing its whole flex container is hidden, not just the label text.
            view.setVisible(Boolean.FALSE, "flexgender");
        }

        Label lblNumber = view.getControl("number");
        lblNumber.setText(empNumber);

        Label labelDependencytype = view.getControl("label_dependencytype");
        if (HRStringUtils.isEmpty(dependencyType)) {
            // The dependency label is hidden directly when empty, unlike gender, which hides a
            // container.
            view.setVisible(false, "label_dependencytype");
        } else {
            labelDependencytype.setText(dependencyType);
        }
        Label lblLaborType = view.getControl("laborreltype");
        lblLaborType.setText(laborTypeName);
        Label lblLaborStatus = view.getControl("laborrelstatus");
        lblLaborStatus.setText(laborStatusName);
        if (StringUtils.isEmpty(company)) {
            view.setVisible(Boolean.FALSE, "flexcompany");
        } else {
            Label companyLab = view.getControl("label_company");
            companyLab.setText(company);
        }

        Label lblPosName = view.getControl("position");
        Label lblJobName = view.getControl("job");
        lblPosName.setText(positionName);
        lblJobName.setText(jobName);
        // The position and job labels are always written, but their containers show only when the
        // text is non-empty.
        view.setVisible(HRStringUtils.isNotEmpty(positionName), "flexposition");
        view.setVisible(HRStringUtils.isNotEmpty(jobName), "flexjob");
        // An empty org name hides the org container and leaves the label unset.
        if (StringUtils.isEmpty(adminOrgName)) {
            view.setVisible(Boolean.FALSE, "flexorg");
        } else {
            Label lblOrgName = view.getControl("adminorg");
            lblOrgName.setText(adminOrgName);
        }
    }

    /**
     * 转正异动-加载试用期及转正申请信息
     */
    public void loadRegularBaseInfo(Long assignmentId, String regularStatus, DynamicObject entity, IFormView view) {
        // The probation query takes a list; only the first returned record is used.
        DynamicObject[] trialPeriods = IPersonAboutService.getInstance()
                .queryTrialPeriodByAssignmentId(Collections.singletonList(assignmentId));
        // With no probation record nothing is loaded and no field visibility is changed.
        if (trialPeriods != null && trialPeriods.length > 0) {
            DynamicObject trialPeriod = trialPeriods[0];
            Date actualRegularDate = null;
            if (!Objects.isNull(trialPeriod)) {
                Object probation = trialPeriod.get("probation");//试用期天数/月

                String periodUnit = (String) trialPeriod.get("probationunit");
                String periodUnitName = RegDirectUtil.getProbationUnit(periodUnit);
                //预计转正日期
                if (entity.getDate("preenddate") == null) {
                    entity.set("preenddate", trialPeriod.get("preenddate"));
                }

                FieldEdit fieldProbation = view.getControl("reg_probation");
                if (probation != null) {
                    // Shown as the number followed by the unit name; for example, probation 6 with
                    // unit name U becomes "6U".
                    entity.set("reg_probation", probation + periodUnitName);
                } else {
                    // Without a probation value a localized resource text is put on the control
                    // instead of writing to the entity.
                    fieldProbation.setText(ResManager.loadKDString("\u65e0", "RegPeronalBillHelper_3",
                            "hr-hdm-business", new Object[]{}));
                }
            }
            // Reads approved bills of the assignment; only the newest (index 0) counts, and a
            // newest bill with regstatus 1030 is handled like having no bill.
            DynamicObject[] applyInfoSubmit = RegPeronalBillHelper.getInstance()
                    .queryRegApplyInfoByAssignmentId(assignmentId, "=", RegBillStatusEnum.APPROVEPASSED.getCode());
            if (applyInfoSubmit != null && applyInfoSubmit.length != 0 && !StringUtils
                    .equals(applyInfoSubmit[0].getString("regstatus"), "1030")) {
                String category = null;
                long categoryId = 0L;
                String regComment = null;
                long regCommentId = 0L;
                // Category and comment are references; their names go to the entity, and their
                // ids, left at 0 when absent, choose the branch below.
                DynamicObject categoryObj = (DynamicObject) applyInfoSubmit[0].get("regcategory");
                DynamicObject commentObj = (DynamicObject) applyInfoSubmit[0].get("regcomment");
                actualRegularDate = applyInfoSubmit[0].getDate("b_effectivedate");
                if (categoryObj != null) {
                    category = categoryObj.getString("name");
                    categoryId = categoryObj.getLong("id");
                }
                if (commentObj != null) {
                    regComment = commentObj.getString("name");
                    regCommentId = commentObj.getLong("id");
                }
                entity.set("regcomment", regComment);
                entity.set("regcategory", category);
                entity.set("reg_comment", applyInfoSubmit[0].getString("comment"));

                // For regularStatus 1040 or 1050 the actual regular date shows only when the
                // comment id is AGREE, and the postponement fields are always hidden.
                if (StringUtils.equals("1040", regularStatus) || StringUtils.equals("1050", regularStatus)) {
                    if (regCommentId == RegCommentEnum.AGREE.getId().longValue()) {
                        entity.set("realendate", actualRegularDate);
                    } else {
                        view.setVisible(Boolean.FALSE, "realendate");
                    }
                    view.setVisible(Boolean.FALSE, "probationex", "postponedate", "postponeprobationview");
                } else {
                    // For 1010 with the POSTPHONE category the postponement details are shown and
                    // the actual date hidden; a missing category keeps id 0 and never matches
                    // here.
                    if (StringUtils.equals("1010", regularStatus) && categoryId == RegCategoryEnum.POSTPHONE.getId()
                            .longValue()) {
                        String postponeProbation = applyInfoSubmit[0].getString("postponeprobation");
                        String postponeProbationUnit = applyInfoSubmit[0].getString("postponeprobationunit");
                        String postponeProbationUnitName = RegDirectUtil.getProbationUnit(postponeProbationUnit);
                        // Postponement length and new probation are built like reg_probation,
                        // number followed by the unit name from RegDirectUtil.
                        entity.set("postponeprobationview", postponeProbation + postponeProbationUnitName);
                        String postpone = applyInfoSubmit[0].getString("probationex");
                        String postponeUnit = applyInfoSubmit[0].getString("probationunitex");
                        String postponeUnitName = RegDirectUtil.getProbationUnit(postponeUnit);
                        Date postponeDate = applyInfoSubmit[0].getDate("postponedate");
                        String name = applyInfoSubmit[0].getDataEntityType().getName();
                        // The postponement date is formatted by HRInteDateTimeUtil with the bill
                        // entity name and field key, and stored on the entity as text.
                        String formatPostponeDate = HRInteDateTimeUtil.formatDate(name, "postponedate", postponeDate);
                        entity.set("probationex", postpone + postponeUnitName);
                        entity.set("postponedate", formatPostponeDate);
                        view.setVisible(Boolean.FALSE, "realendate");
                    } else {
                        // Every other status hides all PROBATIONEX_FIELD fields, including
                        // regcomment and regcategory written just above.
                        setProbationexVisible(view, Boolean.FALSE);
                    }
                }
            } else {
                // No qualifying approved bill hides the same field set.
                setProbationexVisible(view, Boolean.FALSE);
            }
        }
    }

    /**
     * Applies one visibility flag to every key in PROBATIONEX_FIELD.
     */
    private void setProbationexVisible(IFormView view, Boolean isVisible) {
        Arrays.asList(PROBATIONEX_FIELD).forEach(field -> {
            view.setVisible(isVisible, field);
        });
    }


    /**
     * 加载上级及负责人信息
     *
     * @param cardFields 卡片信息
     * @param view       视图
     */
    public void loadChargeInfoAndSup(Map<String, Object> cardFields, IFormView view) {
        // superiorentry and chargeentry are entry grids on the model; the item type from each
        // EntryProp is used to build the new row.
        EntryProp superiorEntryProp = (EntryProp) view.getModel().getProperty("superiorentry");//上级

        DynamicObjectType superiorType = superiorEntryProp.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection superior = (DynamicObjectCollection) view.getModel().getEntryEntity("superiorentry");
        List<Map<String, Object>> superiorList = (List<Map<String, Object>>) cardFields.get("superiorinfo");
        if (CollectionUtils.isEmpty(superiorList)) {
            view.setVisible(Boolean.FALSE, "flexsup");
        } else {
            // The loop adds one empty row and breaks, so the grid gets exactly one row whatever
            // the list size; its details come from the first map and the cache.
            for (Map<String, Object> item : superiorList) {
                DynamicObject dynamicObject = new DynamicObject(superiorType);
                superior.add(dynamicObject);
                break;
            }
            // Only the first superior's avatar is set, on the superiorimage1 control.
            RegPeronalBillHelper.setLeaderInfo(view, superiorList.get(0), "superiorimage1");
            // 给上级弹层塞数据
            view.getPageCache().put("superior", JSONObject.toJSONString(superiorList));
            view.updateView("superiorentry");
        }

        EntryProp entryProp = (EntryProp) view.getModel().getProperty("chargeentry");

        DynamicObjectType type = entryProp.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection chargeInfo = (DynamicObjectCollection) view.getModel().getEntryEntity("chargeentry");
        List<Map<String, Object>> chargeinfoList = (List<Map<String, Object>>) cardFields.get("chargeinfo");

        // Charge is also hidden when the first entry has no empposrel, the value beforeShowTips
        // passes on to the tip.
        if (CollectionUtils.isEmpty(chargeinfoList) || chargeinfoList.get(0).get("empposrel") == null) {
            view.setVisible(Boolean.FALSE, "flexcharge");
        } else {
            for (Map<String, Object> item : chargeinfoList) {
                DynamicObject dynamicObject = new DynamicObject(type);
                chargeInfo.add(dynamicObject);
                break;
            }
            RegPeronalBillHelper.setLeaderInfo(view, chargeinfoList.get(0), "chargeimage1");
            // 给负责人弹层塞数据
            view.getPageCache().put("charge", JSONObject.toJSONString(chargeinfoList));
            view.updateView("chargeentry");
        }

        // The separator lines are hidden only when both lists are empty; a charge list whose first
        // entry lacks empposrel hides the charge block but keeps the lines.
        if (CollectionUtils.isEmpty(chargeinfoList) && CollectionUtils.isEmpty(superiorList)) {
            view.setVisible(Boolean.FALSE, "commonline", "statusline");
        }
    }

    /**
     * 加载表头：发起人姓名和发起时间
     *
     * @param view
     * @param model
     */
    public void loadAskOrExamHead(IFormView view, IDataModel model) {
        Label initiatorLabel = view.getControl("lbl_initiator");
        // When the initiator reference is null the label keeps its existing text.
        DynamicObject initiator = (DynamicObject) model.getValue("initiator");
        if (!Objects.isNull(initiator)) {
            initiatorLabel.setText(initiator.getString("name"));
        }
        Label initiateTimeLabel = view.getControl("lblinitiatetime");
        // A null initiatetime gives an empty label through formatTimeStamp.
        initiateTimeLabel.setText(formatTimeStamp(model.getValue("initiatetime")));
    }

    /**
     * 格式化日期
     *
     * @param time Date
     * @return 格式化后的日期
     */
    private String formatTimeStamp(Object time) {
        // Null input returns an empty string; any other input must be a Date or the cast fails.
        String format = "";
        if (Objects.isNull(time)) {
            return format;
        }
        // Pattern is four-digit year, month, day, then 24-hour time to the second.
        format = HRDateTimeUtils.format((Date) time, "yyyy-MM-dd HH:mm:ss");
        return format;
    }

    /**
     * 根据employeeId集合获取employee与user关系
     *
     * @param askEmps
     */
    public Map<Long, Long> queryUserIdMap(List<Long> askEmps) {
        // Sized from askEmps, so a null list fails here, outside the try.
        Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(askEmps.size());
        try {
            List<DynamicObject> dynamicObjects = IEmployeeApplicationService.getInstance().
                    queryUsersByEmployeeIds(askEmps, null);
            for (DynamicObject dy : dynamicObjects) {
                // A duplicate employee key keeps the last user id read; employees without a user
                // are absent from the map.
                resultMap.put(dy.getLong("employee"), dy.getLong("user"));
            }
        } catch (Exception e) {
            logger.error("RegPeronalBillHelper.queryUserIdMap error : " + ExceptionUtils.getStackTrace(e));
            throw new KDBizException(ResManager.loadKDString("\u83b7\u53d6\u7cfb\u7edf\u4eba\u5458\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002", "RegPeronalBillHelper_0",
                    "hr-hdm-business", new Object[]{}));
        }
        return resultMap;
    }

    /**
     * 通过当前用户获取employee id
     *
     * @return EmployeeId
     */
    public Long queryEmployeeByCurrentUser() {
        // The user comes from the current request context, so this works only inside a request.
        long userId = RequestContext.get().getCurrUserId();
        // Calls the hrpi employee service by name with a one-user list, null and "0"; the data
        // maps user id to an attribute map.
        HrApiResponse hrApiResponse = (HrApiResponse) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIEmployeeService", "queryEmployeeByUserIds", new Object[]{Lists.newArrayList(userId), null, "0"});
        if (!hrApiResponse.isSuccess()) {
            throw new KDBizException(ResManager.loadKDString("\u83b7\u53d6\u7cfb\u7edf\u4eba\u5458\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002", "RegPeronalBillHelper_0",
                    "hr-hdm-business", new Object[]{}));
        }
        Map<Long, Map<String, Object>> data = (Map<Long, Map<String, Object>>) hrApiResponse.getData();
        // A failed response, a missing user entry or an employee id of null or 0 all raise the
        // same localized error, so a non-zero id is always returned.
        if (CollectionUtils.isEmpty(data) || CollectionUtils.isEmpty(data.get(userId))) {
            throw new KDBizException(ResManager.loadKDString("\u83b7\u53d6\u7cfb\u7edf\u4eba\u5458\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002", "RegPeronalBillHelper_0",
                    "hr-hdm-business", new Object[]{}));
        }
        Long employee = (Long) data.get(userId).get("employee");
        if (employee == null || employee == 0) {
            throw new KDBizException(ResManager.loadKDString("\u83b7\u53d6\u7cfb\u7edf\u4eba\u5458\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002", "RegPeronalBillHelper_0",
                    "hr-hdm-business", new Object[]{}));
        }
        return employee;
    }

    /**
     * 设置上级/负责人头像，默认头像不处理
     *
     * @param view
     * @param leaderInfo
     * @param chargeImageKey
     */
    private static void setLeaderInfo(IFormView view, Map<String, Object> leaderInfo, String chargeImageKey) {
        Image chargeImage = view.getControl(chargeImageKey);
        String personHeadImage = (String) leaderInfo.get("headsculpture");
        // The avatar is replaced only by a real photo; empty or default-image paths leave the
        // control's preset image as it is.
        if (!HRStringUtils.isEmpty(personHeadImage) && !personHeadImage.contains("/images/pc/emotion/default_person_82_82.png")) {
            chargeImage.setUrl(HRImageUrlUtil.getImageFullUrl(personHeadImage));
        }
    }

    /**
     * Matches the hovered control key by prefix against superior and charge, reads the JSON list
     * cached by loadChargeInfoAndSup, and passes the first leader's empposrel, name and number as
     * custom parameters of the tip form.
     */
    public void beforeShowTips(BeforeShowTipsEvent evt, IFormView view) {
        Control source = (Control) evt.getSource();
        FormShowParameter formshowParameter = evt.getFormshowParameter();
        if (formshowParameter == null) {
            // A new FormShowParameter is made when the event carries none; it is set back on the
            // event only when a prefix matches.
            formshowParameter = new FormShowParameter();
        }
        String controlKey = source.getKey();
        for (String businessKey : BUSINESS_CARD_ARR) {
            if (controlKey.startsWith(businessKey)) {
                String leaderStr = view.getPageCache().get(businessKey);
                List<Map<String, Object>> leaderList = JSONObject.parseObject(leaderStr, new TypeReference<List<Map<String,
                        Object>>>() {
                });
                Map<String, Object> leaderMap = leaderList.get(0);
                // String.valueOf turns a missing map value into the text "null".
                formshowParameter.setCustomParam("empposrel", String.valueOf(leaderMap.get("empposrel")));
                formshowParameter.setCustomParam("name", String.valueOf(leaderMap.get("name")));
                formshowParameter.setCustomParam("number", String.valueOf(leaderMap.get("number")));
                evt.setFormshowParameter(formshowParameter);
            }
        }
    }

    /**
     * Finds the mobile self-service probation form as parent or grandparent, writes its key event
     * count into keyeventcount, and sends the change with sendFormAction so that form repaints.
     */
    public void refreshKeyEventCountForRegSelfBill(IFormView view) {
        IFormView targetView = null;

        IFormView parentView = view.getParentView();
        // 父视图即为自助试用期管理界面
        if (parentView != null && "hdm_regselfhelpbill_mob".equals(parentView.getFormShowParameter().getFormId())) {
            targetView = parentView;
        }

        // 否则取祖父视图判断是否为自助试用期管理界面
        if ((parentView != null && !"hdm_regselfhelpbill_mob".equals(parentView.getFormShowParameter().getFormId()))) {
            IFormView grandFatherView = parentView.getParentView();
            if (grandFatherView != null && "hdm_regselfhelpbill_mob".equals(grandFatherView.getFormShowParameter().getFormId())) {
                targetView = grandFatherView;
            }
        }

        if (targetView != null) {
            Label label = targetView.getControl("keyeventcount");
            DynamicObject[] dys = getProbationKeyEvent(targetView);
            label.setText(String.valueOf(dys.length));
            // The label change is made on the other view, so it has to be pushed through the
            // current view to reach the client.
            view.sendFormAction(targetView);
        }
    }


    private DynamicObject[] getProbationKeyEvent(IFormView targetView) {
        // The employee id is read from the target form's bb_em_tid reference.
        long employeeId = targetView.getModel().getDataEntity().getLong("bb_em_tid.id");

        // Reads only the assignment field of the employee; a missing employee returns an empty
        // array, which shows as a count of 0.
        DynamicObject dy = new HRBaseServiceHelper("hrpi_employee")
                .queryOriginalOne("assignment", new QFilter[]{new QFilter("id", "=", employeeId)});
        if (dy == null) {
            return new DynamicObject[0];
        }
        Long assignmentId = dy.getLong("assignment");
        QFilter qFilter = new QFilter("assignment", "=", assignmentId);
        // Counts only events matching the assignment, importsource "2" and the current user as
        // creator; qFilter.and merges the import condition into the assignment filter.
        QFilter userFilter = new QFilter("creator", "=", RequestContext.get().getCurrUserId());
        qFilter.and(new QFilter("importsource", "=", "2"));
        // 当前用户创建的关键事件
        return RegKeyEventRepository.getInstance().query("id", new QFilter[]{qFilter, userFilter}, null);
    }
}
