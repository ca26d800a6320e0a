/*
 * Fetches a prompt by id through the hrcs IHRCSService and returns only the content entry of the
 * returned map.
 */
package kd.hr.hdm.business.domain.utils;

import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class TipsUtil {
    public static String getPromptById(Long promptId) {
        Map<String, Object> contentAndHtmlMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrcs","IHRCSService", "getContentAndHtml",
                new Object[] { promptId });
        return (String) contentAndHtmlMap.get("content");
    }
}
