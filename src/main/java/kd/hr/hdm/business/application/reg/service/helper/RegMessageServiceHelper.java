/*
 * Sends, retracts and deletes message-center notices for trial period processing. Every send
 * funnels into the LocaleString overload of sendMessageNotice, which builds a MessageInfo, lets
 * extension plugins adjust it, then sends it outside the caller's transaction. It returns the
 * message id, which other helpers store and later delete.
 */
package kd.hr.hdm.business.application.reg.service.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.hr.hdm.business.args.reg.ProbationMessageAfterBuildMessageInfoEventArgs;
import kd.sdk.hr.hdm.business.extpoint.reg.IProbationMessageExtPlugin;

public class RegMessageServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(RegMessageServiceHelper.class);

    @Deprecated
    public static long sendMessageNotice(String contentUrl, Long userId, String messageTemplateNumber, long bizDataId, String tag) {
        // Wraps the single user in a list and delegates.
        return sendMessageNotices(contentUrl, Collections.singletonList(userId), messageTemplateNumber, bizDataId, tag);
    }

    /**
     * @param contentUrl             消息接收者点击后跳转的url
     * @param userIds                接收者ID
     * @param messageTemplateNumber  消息模板
     * @param bizDataId              员工ID
     * @param tag                    消息标签
     * @return 消息ID
     */
    @Deprecated
    public static long sendMessageNotices(String contentUrl, List<Long> userIds, String messageTemplateNumber, long bizDataId, String tag) {
        // Wraps the plain tag in a LocaleString and delegates to the non-deprecated overload.
        return sendMessageNotice(contentUrl, userIds, messageTemplateNumber, bizDataId, new LocaleString(tag));
    }

    /**
     * @param contentUrl             消息接收者点击后跳转的url
     * @param userIds                接收者ID
     * @param messageTemplateNumber  消息模板
     * @param bizDataId              员工ID
     * @param tag                    消息标签
     * @return 消息ID
     */
    public static long sendMessageNotice(String contentUrl, List<Long> userIds, String messageTemplateNumber, long bizDataId, LocaleString tag) {
        //移动端跳转地址
        String client = UrlService.getDomainContextUrl();
        // A slash is appended only when the context URL lacks one. The check trims whitespace, but
        // the appended base is not trimmed. The mobile link always opens the hdm_appdisable form,
        // whatever contentUrl points to.
        StringBuilder mobUrl = new StringBuilder(client);
        if (!client.trim().endsWith("/")) {
            mobUrl.append('/');
        }
        mobUrl.append("mobile.html?form=").append("hdm_appdisable");

        //消息发送
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setType("message");
        messageInfo.setContentUrl(contentUrl);
        messageInfo.setMobContentUrl(mobUrl.toString());
        messageInfo.setUserIds(userIds);
        // The sender is the current request user, and entity hrpi_employee together with bizDataId
        // ties the message to the employee.
        messageInfo.setSenderId(RequestContext.get().getCurrUserId());
        messageInfo.setSendTime(new Date(System.currentTimeMillis()));
        messageInfo.setMessageTag(tag);
        messageInfo.setPubaccNumber("flowassist");
        messageInfo.setOperation("edit");
        messageInfo.setTemplateNumber(messageTemplateNumber);
        messageInfo.setEntityNumber("hrpi_employee");
        messageInfo.setBizDataId(bizDataId);
        // Logged before plugins run, so the log shows the message as built here, not any plugin
        // changes.
        LOGGER.info("sendMessageNotice param: {}", messageInfo);
        ProbationMessageAfterBuildMessageInfoEventArgs messageInfoEventArgs = new ProbationMessageAfterBuildMessageInfoEventArgs(messageInfo);
        HRPluginProxy<IProbationMessageExtPlugin> pluginProxy = new HRPluginProxy<>(null, IProbationMessageExtPlugin.class,
                "kd.sdk.hr.hdm.business.reg.IProbationMessageNoticeService", null);
        // Registered IProbationMessageExtPlugin implementations can change messageInfo in
        // afterBuildMessageInfo before it is sent; the callback's return value is unused.
        pluginProxy.callReplace(plugin -> {
            plugin.afterBuildMessageInfo(messageInfoEventArgs);
            return null;
        });
        // TX.notSupported suspends any active transaction for the send, so rolling back the
        // caller's work does not undo a message already sent.
        try (TXHandle txHandle = TX.notSupported()) {
            long messageId = MessageCenterServiceHelper.sendMessage(messageInfo);
            LOGGER.info("sendMessageNotice response: {}", messageId);
            return messageId;
        }
    }

    /**
     * 撤回消息
     */
    public static void retractMessage(Long messageId) {
        MessageCenterServiceHelper.retractMessage(messageId);
    }

    /**
     * 删除消息
     */
    public static void deleteMessage(Long messageId) {
        // The platform delete takes a list, so the single id is wrapped.
        List<Object> msgIds = new ArrayList();
        msgIds.add(messageId);
        MessageCenterServiceHelper.deleteMessage(msgIds);
    }
}
