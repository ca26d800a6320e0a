// Stand-in for the host platform's boid-to-vid upgrade task: execute loads the bills, hands them to upgradeVid and saves them; org and position versions come from the store.
package kd.hr.hpfs.business.application.task;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class AbstractUpgradeBoidTask extends AbstractTask {

    public abstract String getBillEntity();

    public abstract String getBillFiledStr();

    public abstract List<String> getFieldList();

    public abstract DynamicObject[] upgradeVid(DynamicObject[] batchDyArr);

    public Map<String, List<String>> getEntryFieldListMap() {
        return Collections.emptyMap();
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        DynamicObject[] bills = BusinessDataServiceHelper.load(getBillEntity(), getBillFiledStr(), new QFilter[0]);
        if (bills.length > 0) {
            HRBaseServiceHelper.store(getBillEntity(), upgradeVid(bills));
        }
    }

    /** The version rows (id, boid, bsed, bsled) of the admin orgs, by boid. */
    public Map<Long, List<DynamicObject>> getAdminorgMapByIdSet(Set<Long> boids) {
        return versionsByBoid("haos_adminorghrf7", boids);
    }

    /** The version rows (id, boid, bsed, bsled) of the positions, by boid. */
    public Map<Long, List<DynamicObject>> getPositionMapByIdSet(Set<Long> boids) {
        return versionsByBoid("hbpm_positionhrf7", boids);
    }

    /** The id of the version valid on the date (bsed <= date <= bsled, no bsled = open); the boid itself when none is. */
    public long getVidByBoid(long boid, Date date, Map<Long, List<DynamicObject>> versionMap) {
        for (DynamicObject version : versionMap.getOrDefault(boid, Collections.emptyList())) {
            Date bsed = version.getDate("bsed");
            Date bsled = version.getDate("bsled");
            if (date != null && bsed != null && !date.before(bsed) && (bsled == null || !date.after(bsled))) {
                return version.getLong("id");
            }
        }
        return boid;
    }

    private static Map<Long, List<DynamicObject>> versionsByBoid(String entity, Set<Long> boids) {
        return HRBaseServiceHelper.find(entity, new QFilter("boid", "in", boids)).stream()
                .collect(Collectors.groupingBy(row -> row.getLong("boid")));
    }
}
