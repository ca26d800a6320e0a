package kd.hr.hdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hpfs.business.config.repository.DevParamConfigRepository;

/**
 * Application settings of the personnel-change module, read from the developer-parameter rows.
 */
public class HdmAppConfigUtil {

    /**
     * Business key of the setting "the evaluation job is controlled by the position"; the callers imply no
     * key, so this plain one is chosen.
     */
    private static final String EVALUATION_JOB_IS_CTR = "hdm_evaluationjob_isctr";

    /**
     * Business key of the same setting made per org (the row's org); the callers imply no key, so this
     * plain one is chosen.
     */
    private static final String HPFS_EVALUATION_JOB_IS_CTR = "hpfs_evaluationjob_isctr";

    /**
     * 评定职位是否受控
     *
     * @return true only when the setting's businessvalue is "true"; false when it is unset
     */
    public static boolean getEvaluationJobIsCtr() {
        DynamicObject config = DevParamConfigRepository.queryConfigByBusinessKey(EVALUATION_JOB_IS_CTR);
        return config != null && Boolean.parseBoolean(config.getString("businessvalue"));
    }

    /**
     * 按组织的评定职位是否受控
     *
     * @return true only when the org's setting has businessvalue "true"; false when it is unset
     */
    public static boolean getHpfsEvaluationJobIsCtrByOrgId(long orgId) {
        DynamicObject config = new HRBaseServiceHelper("hpfs_devconfig").queryOne("businesskey,businessvalue,org",
                new QFilter[]{new QFilter("businesskey", "=", HPFS_EVALUATION_JOB_IS_CTR), new QFilter("org.id", "=", orgId)});
        return config != null && Boolean.parseBoolean(config.getString("businessvalue"));
    }
}
