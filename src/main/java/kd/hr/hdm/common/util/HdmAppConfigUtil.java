package kd.hr.hdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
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
     * 评定职位是否受控
     *
     * @return true only when the setting's businessvalue is "true"; false when it is unset
     */
    public static boolean getEvaluationJobIsCtr() {
        DynamicObject config = DevParamConfigRepository.queryConfigByBusinessKey(EVALUATION_JOB_IS_CTR);
        return config != null && Boolean.parseBoolean(config.getString("businessvalue"));
    }
}
