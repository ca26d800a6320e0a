// Stand-in for the host platform's cross-business check, another application: answers come from the HRMServiceHelper registry ("hpfs/ChgCrossValidateService/<method>").
package kd.hr.hpfs.business.domain.perchg.crossvalidate;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class ChgCrossValidateService {

    private static final ChgCrossValidateService INSTANCE = new ChgCrossValidateService();

    public static ChgCrossValidateService getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> crossValidate(Map<String, Object> param) {
        return HRMServiceHelper.call("hpfs/ChgCrossValidateService/crossValidate", param);
    }

    public Map<String, Object> crossValidateBatch(List<Map<String, Object>> params) {
        return HRMServiceHelper.call("hpfs/ChgCrossValidateService/crossValidateBatch", params);
    }
}
