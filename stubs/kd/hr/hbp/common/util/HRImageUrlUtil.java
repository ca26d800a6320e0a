// Stand-in for the host platform's HRImageUrlUtil: a stored image path as a full address under the host's url.
package kd.hr.hbp.common.util;

import kd.bos.url.UrlService;

public class HRImageUrlUtil {

    public static String getImageFullUrl(String path) {
        return UrlService.getDomainContextUrl() + (path.startsWith("/") ? "" : "/") + path;
    }
}
