// Stand-in for the host platform's licence check, a licence server: it always refuses (every person comes back with status false).
package kd.hr.hpfs.business.application.service.cert;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HRCertValidateServiceHelper {

    public static final String REFUSAL = "no licence is available for this person";

    public static Map<Long, Map<String, Object>> checkPersonLicenses(Set<Long> personIds) {
        Map<Long, Map<String, Object>> result = new HashMap<>();
        for (Long id : personIds) {
            Map<String, Object> person = new HashMap<>();
            person.put("status", Boolean.FALSE);
            person.put("name", String.valueOf(id));
            person.put("number", String.valueOf(id));
            result.put(id, person);
        }
        return result;
    }

    public static String getLicenseMsg(long personId, String businessMsg) {
        return businessMsg + ": " + REFUSAL;
    }
}
