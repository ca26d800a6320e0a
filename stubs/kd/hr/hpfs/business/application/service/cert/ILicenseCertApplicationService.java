// Stand-in for the host platform's licence service, a licence server: it always refuses.
package kd.hr.hpfs.business.application.service.cert;

import java.util.Map;
import java.util.Set;

public interface ILicenseCertApplicationService {

    static ILicenseCertApplicationService getInstance() {
        return HRCertValidateServiceHelper::checkPersonLicenses;
    }

    Map<Long, Map<String, Object>> validateEmployeeLicenseSign(Set<Long> personIds);
}
