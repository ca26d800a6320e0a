package kd.sdk.hr.hdm.business.args.reg;

import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * 试用期消息构建后事件参数: the message built for a probation notice, which an extension may change before it is
 * sent.
 */
public class ProbationMessageAfterBuildMessageInfoEventArgs {

    private final MessageInfo messageInfo;

    public ProbationMessageAfterBuildMessageInfoEventArgs(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }
}
