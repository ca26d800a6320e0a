/*
 * Supports the inquiry detail pages. It narrows a list to one trial period, re-sends ("urges") an
 * inquiry message and picks localized status icons. The instance methods are reached through a
 * lazily created singleton, while processTrialStartDate is static and works on a filter event and
 * its view.
 */
package kd.hr.hdm.business.application.reg.service.helper;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;

public class RegDetailInfoHelper {

    private static final Log LOG = LogFactory.getLog(RegDetailInfoHelper.class);

    private RegDetailInfoHelper(){}

    /**
     * The holder class loads only on the first getInstance call, so the instance is created lazily
     * and exactly once, with class initialization guarding against concurrent creation.
     */
    private static class RegDetailInfoHelperHolder {
        private static final RegDetailInfoHelper INSTANCE = new RegDetailInfoHelper();
    }

    public static final RegDetailInfoHelper getInstance() {
        return RegDetailInfoHelper.RegDetailInfoHelperHolder.INSTANCE;
    }

    public static void processTrialStartDate(SetFilterEvent e, IFormView view) {

        // The filter applies only when isshowhis is explicitly false; when the parameter is absent
        // or true, all trial periods stay listed.
        Boolean isShowHis = (Boolean) view.getFormShowParameter().getCustomParam("isshowhis");
        if (isShowHis != null && !isShowHis) {
            try {
                String date = (String) view.getFormShowParameter().getCustomParam("trialstartdate");
                // A missing trialstartdate parameter adds no filter. An unparsable one is logged
                // and rethrown as a system error, which stops the list from loading.
                if (date != null){
                    Date trialstartdate = HRDateTimeUtils.parseDate(date);
                    e.getQFilters().add(new QFilter("trialstartdate","=",trialstartdate));
                }

            } catch (ParseException ex) {
                LOG.error("trial_start_date parse exception", ex);
                throw new KDException(ex, BosErrorCode.systemError);
            }
        }
    }

    /**
     * Returns 0 when no detail exists for detailsId; otherwise it returns the id of the newly sent
     * message.
     */
    public Long urgeRegAsk(Long detailsId,Long employeeId) {
        DynamicObject askDetailsObject = RegAskServiceHelper.getAskDetailsServiceHelper().queryOne("message,employee,askperson",detailsId);
        if (askDetailsObject == null){
            return 0L;
        }
        Long messageId = askDetailsObject.getLong("message");
        //删除历史消息
        RegMessageServiceHelper.deleteMessage(messageId);

        Long askPersonId = askDetailsObject.getLong("askperson.id");
        Long detailId = askDetailsObject.getLong("id");
        // Same link shape as in RegAskServiceHelper.sendAskMessageToUser, so the reply form opens
        // the same detail.
        String contentUrl = UrlService.getDomainContextUrl() + "/?formId=hdm_regaskreply&detailId=" + detailId + "&ermanfile=" + employeeId;

        String messageTemplateNumber = "hdm_regask_other_urge";
        // When the asked person is the employee's own user, the self-urge template replaces the
        // default; a missing user mapping keeps the default.
        Map<Long, Long> userIdMap = RegPeronalBillHelper.getInstance().queryUserIdMap(Collections.singletonList(employeeId));
        if (askPersonId.equals(userIdMap.get(employeeId))){
            messageTemplateNumber = "hdm_regask_yourself_urge";
        }
        LocaleString tag = ResManager.getLocaleString("转正问询","RegDetailInfoHelper_2",
                "hr-hdm-business");
        return RegMessageServiceHelper.sendMessageNotice(contentUrl, Collections.singletonList(askPersonId), messageTemplateNumber, employeeId, tag);
    }

    /**
     * web端转正状态显示图标
     *
     * @param regStatus 转正状态
     * @return 转正状态图标链接
     */
    public String getTrialPeriodResultImageWeb(String regStatus) {
        // Only the two final statuses get an icon; any other status, or null, returns null. en_US
        // picks the English-labelled image and every other language gets the default one.
        String imageUrl = null;
        Lang lang = RequestContext.get().getLang();
        if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)) {
            imageUrl = "/icons/pc/label/hr_zztg_130_120.png";
            if (Lang.en_US.equals(lang)) {
                imageUrl = "/icons/pc/label/hr_zztgyw_116_112.png";
            }
        }
        if (RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus)) {
            imageUrl = "/icons/pc/label/hr_zzbtg_130_120.png";
            if (Lang.en_US.equals(lang)) {
                imageUrl = "/icons/pc/label/hr_zzbtgyw_116_112.png";
            }
        }
        return imageUrl;
    }

    /**
     * 手机端转正状态显示图标
     *
     * @param regStatus 转正状态
     * @return 转正状态图标链接
     */
    public String getTrialPeriodResultImageMob(String regStatus) {
        // Mirrors the web variant with mobile icon paths.
        String imageUrl = null;
        Lang lang = RequestContext.get().getLang();
        if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)) {
            imageUrl = "/icons/mobile/label/zztg_60_60.png";
            if (Lang.en_US.equals(lang)) {
                imageUrl = "/icons/mobile/label/pass_60_60.png";
            }
        }
        if (RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus)) {
            imageUrl = "/icons/mobile/label/zzbtg_60_60.png";
            if (Lang.en_US.equals(lang)) {
                imageUrl = "/icons/mobile/label/fail_60_60.png";
            }
        }
        return imageUrl;
    }
}
