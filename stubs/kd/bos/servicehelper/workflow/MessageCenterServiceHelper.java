// Stand-in for the host platform's message centre: messages are rows of "wf_message" in the store (what the
// MessageInfo holds, state "sent" or "retracted"); send gives the row's generated id, delete removes rows.
package kd.bos.servicehelper.workflow;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MessageCenterServiceHelper {

    public static final String MESSAGE_ENTITY = "wf_message";

    public static long sendMessage(MessageInfo messageInfo) {
        DynamicObject row = new DynamicObject(HRBaseServiceHelper.typeOf(MESSAGE_ENTITY));
        messageInfo.getValues().forEach(row::set);
        row.set("state", "sent");
        HRBaseServiceHelper.store(MESSAGE_ENTITY, row);
        return row.getLong("id");
    }

    public static void retractMessage(Long messageId) {
        DynamicObject row = HRBaseServiceHelper.findById(MESSAGE_ENTITY, messageId);
        if (row != null) {
            row.set("state", "retracted");
            HRBaseServiceHelper.store(MESSAGE_ENTITY, row);
        }
    }

    public static void deleteMessage(List<Object> messageIds) {
        HRBaseServiceHelper.remove(MESSAGE_ENTITY, new QFilter("id", "in", messageIds));
    }
}
