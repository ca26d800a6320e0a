// Stand-in for the host platform's schedule service helper: a task is a sch_task store row (job, schedule).
package kd.bos.servicehelper.schedule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ScheduleServiceHelper {

    public static TaskInfo queryTask(String taskId) {
        List<DynamicObject> rows = HRBaseServiceHelper.find("sch_task", new QFilter("id", "=", taskId));
        return rows.isEmpty() ? null : new TaskInfo(rows.get(0).getString("job"), rows.get(0).getString("schedule"));
    }
}
