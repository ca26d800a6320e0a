// Stand-in for the host platform's timeline utilities: the open end date of a timeline record is 2999-12-31.
package kd.hr.hbp.business.service.timeline.util;

import java.util.Date;
import java.util.GregorianCalendar;

public class TimeLineServiceUtil {

    public static Date getMaxEffEndDate() {
        return new GregorianCalendar(2999, 11, 31).getTime();
    }
}
