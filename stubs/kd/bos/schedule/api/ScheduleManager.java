// Stand-in for the host platform's schedule manager (from ServiceFactory, registered as "service/ScheduleManager"): disables sch_job / sch_schedule store rows.
package kd.bos.schedule.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public interface ScheduleManager {

    default void disableJob(String jobId) {
        disable("sch_job", jobId);
    }

    default void disableSchedule(String scheduleId) {
        disable("sch_schedule", scheduleId);
    }

    private static void disable(String entity, String id) {
        for (DynamicObject row : HRBaseServiceHelper.find(entity, new QFilter("id", "=", id))) {
            row.set("enable", Boolean.FALSE);
            HRBaseServiceHelper.store(entity, row);
        }
    }
}
