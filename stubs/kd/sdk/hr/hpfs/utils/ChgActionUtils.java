// Stand-in for the host platform's change-action utilities: the ids of enabled hpfs_chgaction rows in the store
// whose bill source is the given entity.
package kd.sdk.hr.hpfs.utils;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ChgActionUtils {

    public static List<Long> getActionEnableByEntityId(String entityId) {
        return HRBaseServiceHelper.find("hpfs_chgaction", new QFilter("billsource.number", "=", entityId),
                new QFilter("enable", "=", "1")).stream().map(action -> action.getLong("id")).collect(Collectors.toList());
    }
}
