// Stand-in for the host platform's MessageInfo: a plain holder of what is set on a message, by property name.
package kd.bos.workflow.engine.msg.info;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class MessageInfo {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /** What was set, by property name (type, contenturl, userids, templatenumber, bizdataid, ...). */
    public Map<String, Object> getValues() {
        return values;
    }

    public void setType(String type) {
        values.put("type", type);
    }

    public void setContentUrl(String contentUrl) {
        values.put("contenturl", contentUrl);
    }

    public void setMobContentUrl(String mobContentUrl) {
        values.put("mobcontenturl", mobContentUrl);
    }

    public void setUserIds(List<Long> userIds) {
        values.put("userids", userIds);
    }

    public void setSenderId(long senderId) {
        values.put("senderid", senderId);
    }

    public void setSendTime(Date sendTime) {
        values.put("sendtime", sendTime);
    }

    /**
     * Only the current-locale text of the LocaleString is kept, so other languages are lost, where
     * the platform's MessageInfo keeps the whole multilingual value.
     */
    public void setMessageTag(LocaleString tag) {
        values.put("tag", tag == null ? null : tag.getLocaleValue());
    }

    public void setPubaccNumber(String pubaccNumber) {
        values.put("pubaccnumber", pubaccNumber);
    }

    public void setOperation(String operation) {
        values.put("operation", operation);
    }

    public void setTemplateNumber(String templateNumber) {
        values.put("templatenumber", templateNumber);
    }

    public void setEntityNumber(String entityNumber) {
        values.put("entitynumber", entityNumber);
    }

    public void setBizDataId(long bizDataId) {
        values.put("bizdataid", bizDataId);
    }

    @Override
    public String toString() {
        return "MessageInfo" + values;
    }
}
