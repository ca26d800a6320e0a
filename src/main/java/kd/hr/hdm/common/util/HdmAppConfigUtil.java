package kd.hr.hdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hpfs.business.config.repository.DevParamConfigRepository;

/**
 * The application settings "evaluation job is controlled by the assignment", read from the
 * development parameters (hpfs_devconfig: businesskey, businessvalue); false when not set.
 * No caller names the keys; the two below are plain ones. The per-org setting is the row of its key
 * whose org is the given org.
 */
public final class HdmAppConfigUtil {

    private static final String EVALUATION_JOB_IS_CTR = "hdm_evaluationjob_isctr";

    private static final String HPFS_EVALUATION_JOB_IS_CTR = "hpfs_evaluationjob_isctr";

    private HdmAppConfigUtil() {
    }

    public static boolean getEvaluationJobIsCtr() {
        DynamicObject config = DevParamConfigRepository.queryConfigByBusinessKey(EVALUATION_JOB_IS_CTR);
        return config != null && config.getBoolean("businessvalue");
    }

    public static boolean getHpfsEvaluationJobIsCtrByOrgId(long orgId) {
        DynamicObject config = new HRBaseServiceHelper("hpfs_devconfig").queryOne("businesskey,businessvalue,org",
                new QFilter[]{new QFilter("businesskey", "=", HPFS_EVALUATION_JOB_IS_CTR),
                        new QFilter("org.id", "=", orgId)});
        return config != null && config.getBoolean("businessvalue");
    }
}
