/*
 * Resolves the job grade scheme (ajobgradescm) column of imported transfer rows from a code to an
 * id, and reconciles it with the scheme implied by the row's evaluation job or, when the row is
 * controlled, its position. cacheNumbers collects the filled codes row by row. listAllIdByNumber
 * then queries them in one batch, together with the codes PositionImportHandler collected, and
 * fills the code-to-id and id-to-create-org maps. number2Id reads those maps for each row and also
 * reads maps owned by EvaluationJobImportHandler and PositionImportHandler, so their batch queries
 * must run before it.
 */
package kd.hr.hdm.business.application.transfer.service.handler;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.application.common.service.handler.AbstractImportHandler;
import kd.hr.hdm.business.application.transfer.dto.TransferEntryImportNumberToIdBO;
import kd.hr.hdm.business.domain.utils.JsonObjectUtil;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;

/**
 * @desc : 评定职位信息的 -> 职等方案字段导入处理器
 */
public class JobGradeScmImportHandler extends AbstractImportHandler {

    private static final Log LOGGER = LogFactory.getLog(JobGradeScmImportHandler.class);
    /**
     * 职等方案编码Set
     */
    private final Set<String> jobGradeScmNumberSet;
    /**
     * 职等方案编码与Id映射
     */
    private final Map<String, Long> jobGradeNumberAndIdMap;

    /**
     * Maps a scheme id to the id of its create org, filled by the batch query; number2Id uses it
     * to default ajoborg when the evaluation job has no scheme.
     */
    private final Map<Long, Long> jobGradeScmIdAndCreateOrgId;

    /**
     * Key under which this handler records validation messages on a row.
     */
    private static final String ERROR_SCENE = "jobgradescmNumber2Id";

    public JobGradeScmImportHandler(TransferEntryImportNumberToIdBO transferEntryImportNumberToIdBO) {
        super(transferEntryImportNumberToIdBO);
        this.jobGradeScmNumberSet = ConcurrentHashMap.newKeySet();
        this.jobGradeNumberAndIdMap = new ConcurrentHashMap<>(16);
        this.jobGradeScmIdAndCreateOrgId = new ConcurrentHashMap<>(0);
    }

    @Override
    public void cacheNumbers(EntryImportWrapper entryImportWrapper) {
        JSONObject jsonObject = entryImportWrapper.getJsonObject();
        // Rows with an empty scheme code are skipped, so they never add to the remote query.
        String number = getJsonBaseDataDyNumber(jsonObject, "ajobgradescm");
        if (HRStringUtils.isEmpty(number)) {
            return;
        }
        this.jobGradeScmNumberSet.add(number);
    }

    /**
     * 按编码批量查询职等方案id及创建组织
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber() {
        return entryImportWrappers -> {
            try {
                //获取岗位 Handler
                PositionImportHandler positionImportHandler = (PositionImportHandler) this.entryImportNumberToIdBO.getExecuteHandler()
                        .get("PositionImportHandler");
                // The handler registry must contain a PositionImportHandler under this key. Its
                // scheme codes are merged with this handler's own, and the set removes codes that
                // appear in both.
                Set<String> positionNoRelJobGradeScmNumberSet = positionImportHandler.getNoRelJobGradeScmNumberSet();
                Set<String> queryJobGradeScmNumberSet = new HashSet<>(16);
                queryJobGradeScmNumberSet.addAll(positionNoRelJobGradeScmNumberSet);
                queryJobGradeScmNumberSet.addAll(this.jobGradeScmNumberSet);
                // With no codes to resolve, no remote call is made and both maps stay empty.
                if (queryJobGradeScmNumberSet.isEmpty()) {
                    return entryImportWrappers;
                }
                HrApiResponse jobGradeScmInfo = JobExternalService.getInstance()
                        .invokeQueryJobGradeScmIdByNumberToMap(queryJobGradeScmNumberSet);
                // A null response or any code other than "200" marks every row that has an
                // ajobgradescm object with the no-match message, and the maps stay empty.
                if (jobGradeScmInfo == null || !jobGradeScmInfo.getCode().equals("200")) {
                    entryImportWrappers.forEach(temp -> {
                        if (temp.getJsonObject().getJSONObject("ajobgradescm") != null) {
                            temp.setCompleteValidResult(ERROR_SCENE,
                                    ResManager.loadKDString("职等方案编码无匹配的基础资料。",
                                            "JobGradeScmImportHandler_0", "hr-hdm-business"));
                        }

                    });
                    return entryImportWrappers;
                }
                // Each result entry supplies number, boid (used as the scheme id) and createorg. A
                // code missing from the response gets no map entry, which number2Id reports as
                // having no match.
                List<Map<String, Object>> data = (List)jobGradeScmInfo.getData();
                for (Map<String, Object> temp : data) {
                    String jobGradeNumber = (String)temp.get("number");
                    Long jobGradeScmId = (Long) temp.get("boid");
                    Long createOrg = (Long) temp.get("createorg");
                    this.jobGradeScmIdAndCreateOrgId.put(jobGradeScmId,createOrg);
                    this.jobGradeNumberAndIdMap.put(jobGradeNumber, jobGradeScmId);
                }
            }finally {
                // The maps are logged only when the code-to-id map holds between 1 and 99 entries.
                // This runs even when the query step threw.
                if(!CollectionUtils.isEmpty(jobGradeNumberAndIdMap) && jobGradeNumberAndIdMap.size() <100) {
                    LOGGER.info("JobLevelScmImportHandler jobGradeScmIdAndCrateOrgId:{}",jobGradeScmIdAndCreateOrgId);
                    LOGGER.info("JobLevelScmImportHandler jobGradeNumberAndIdMap:{}",jobGradeNumberAndIdMap);
                }
            }
            return entryImportWrappers;
        };
    }

    @Override
    public void number2Id(EntryImportWrapper entryImportWrapper) {
        // The relative scheme id computed below is the scheme the evaluation job implies, or the
        // position's scheme when the row is controlled. A value of 0 means no such scheme exists.
        JSONObject jsonObject = entryImportWrapper.getJsonObject();
        // 评估职务Id
        long evaluationJobId = getJsonBaseDataDyId(jsonObject, "aevaluationjob");
        // 填写的职等方案编码
        String aJobGradeScmNumber = getJsonBaseDataDyNumber(jsonObject, "ajobgradescm");
        // 评估职务是否ctr
        boolean evaluationJobIsCtr = entryImportWrapper.isEvaluationJobIsCtr();
        //获取评估职务 Handler
        EvaluationJobImportHandler evaluationJobImportHandler = (EvaluationJobImportHandler) this.entryImportNumberToIdBO.getExecuteHandler()
                .get("EvaluationJobImportHandler");
        // 职务id与组织id 映射
        Map<Long, Long> jobIdAndCreateOrgIdMap = evaluationJobImportHandler.getJobIdAndCrateOrgIdMap();
        // 职务id与职等方案id 映射
        Map<Long, Long> jobIdAndJobGradeScmIdMap = evaluationJobImportHandler.getJobIdAndJobGradeScmIdMap();
        // 是否有评估职务 / ctr 进行 取接口值/岗位值 赋值
        long relativeJobGradeScmId = this.getRelativeJobGradeScmId(jsonObject, jobIdAndJobGradeScmIdMap,
                evaluationJobId, evaluationJobIsCtr);

        long aJobOrgId;
        // 校验输入值与取值是否相等
        if (HRStringUtils.isNotEmpty(aJobGradeScmNumber)) {
            // A filled code that the batch query did not resolve is reported, and the row is
            // returned with no further changes.
            long inputJobGradeScmId = Optional.ofNullable(this.jobGradeNumberAndIdMap.get(aJobGradeScmNumber)).orElse(0L);
            if (inputJobGradeScmId == 0L) {
                entryImportWrapper.setCompleteValidResult(ERROR_SCENE,
                        ResManager.loadKDString("职等方案编码无匹配的基础资料。", "JobGradeScmImportHandler_0",
                                "hr-hdm-business"));
                return;
            }
            // 输入值与联动值不一致
            if (relativeJobGradeScmId != inputJobGradeScmId && relativeJobGradeScmId != 0L
                    && evaluationJobId != 0L) {
                // 如果查询出 aposition 那么提示 取 aposition 映射值
                Object aposition = jsonObject.get("aposition");
                // This branch is reached only when an evaluation job exists, it implies a scheme,
                // and that scheme differs from the filled one. For example, input resolving to 5
                // with an evaluation job mapped to 7 records a message and replaces ajobgradescm
                // with 7.
                Object ajob = jsonObject.get("ajob");
                // The control message stays empty when the row has neither aposition nor ajob.
                String controlMsg = "";
                if (aposition != null){
                    controlMsg = ResManager.loadKDString("已配置评定信息受任职信息控制，查询出“岗位”关联的职等方案与填写的不一致。", "JobGradeScmImportHandler_2",
                            "hr-hdm-business");
                } else if(ajob != null){
                    controlMsg = ResManager.loadKDString("已配置评定信息受任职信息控制，查询出“职位”关联的职等方案与填写的不一致。", "JobGradeScmImportHandler_3",
                            "hr-hdm-business");
                }
                // 评估职务不为控制字段，则 调动后职等方案与调动后评定职位不匹配。
                String validResult = evaluationJobIsCtr ? controlMsg :ResManager.loadKDString("调动后职等方案与调动后评定职位不匹配。", "JobGradeScmImportHandler_1",
                        "hr-hdm-business");
                // An uncontrolled row gets the generic mismatch message, and a controlled row gets
                // the position or job wording chosen above.
                entryImportWrapper.setCompleteValidResult(ERROR_SCENE, validResult);
                // 以联动值覆盖填写的职等方案
                jsonObject.put("ajobgradescm", JsonObjectUtil.genJSONObject.apply(relativeJobGradeScmId));
                // 联动职等方案为空且受控时，清空职等
                if(relativeJobGradeScmId == 0L && evaluationJobIsCtr) {
                    jsonObject.put("ajobgrade", null);
                }
                // Mismatched rows return here, so ajoborg is not defaulted for them.
                return;
            } else {
                // 输入值与联动值相等
                jsonObject.put("ajobgradescm", JsonObjectUtil.genJSONObject.apply(inputJobGradeScmId));
            }
        } else {
            // 输入值为空取联动值
            if (relativeJobGradeScmId != 0L) {
                // With no filled code, the relative scheme is used. When there is none, ajobgrade
                // is cleared if the row has an evaluation job or is controlled.
                jsonObject.put("ajobgradescm", JsonObjectUtil.genJSONObject.apply(relativeJobGradeScmId));
            } else if(evaluationJobId !=0L || evaluationJobIsCtr){
                jsonObject.put("ajobgrade", null);
            }
        }

        // If the evaluation job has a scheme, for example job 10, the org comes from that job's
        // create org. Otherwise it comes from the create org of whatever scheme id ajobgradescm
        // now holds.
        if (jobIdAndJobGradeScmIdMap.containsKey(evaluationJobId)) {
            // 评估职务关联了职等方案时，取评估职务的创建组织
            aJobOrgId = Optional.ofNullable(jobIdAndCreateOrgIdMap.get(evaluationJobId)).orElse(0L);
        } else {
            // 否则取职等方案的创建组织
            aJobOrgId = Optional.ofNullable(
                    this.jobGradeScmIdAndCreateOrgId.get(
                            getJsonBaseDataDyId(jsonObject, "ajobgradescm")))
                    .orElse(0L);
        }
        // An ajoborg the user already filled is never overwritten, and 0 means no org was found.
        if (jsonObject.get("ajoborg") == null && aJobOrgId != 0) {
            jsonObject.put("ajoborg", JsonObjectUtil.genJSONObject.apply(aJobOrgId));
        }
    }

    /**
     * 获取评估职务联动职等方案 id
     * @return  jobGradeScmId
     */
    private long getRelativeJobGradeScmId(JSONObject jsonObject, Map<Long, Long> jobIdAndJobGradeScmIdMap, long evaluationJobId,boolean evaluationJobIsCtr){

        // The position fallback applies only when the evaluation job gave no scheme, the row is
        // controlled, and a position id is present. It reads PositionImportHandler's
        // position-to-scheme map.
        long jobGradeScmId = 0L;
        if(evaluationJobId != 0L){
            // 如果有 评估职务
            // 获取评估职务确定的职等方案
            jobGradeScmId = Optional.ofNullable(jobIdAndJobGradeScmIdMap.get(evaluationJobId)).orElse(0L);
        }
        long aPositionId = getJsonBaseDataDyId(jsonObject, "aposition");

        // 评估职务没有值&&控制标识为true，则取岗位对应的职等方案id
        if (jobGradeScmId == 0L && evaluationJobIsCtr && aPositionId != 0L) {
            // 获取岗位 Handler
            PositionImportHandler positionImportHandler = (PositionImportHandler) this.entryImportNumberToIdBO
                    .getExecuteHandler()
                    .get("PositionImportHandler");
            Map<Long, Long> positionIdAndJobGradeScmIdMap = positionImportHandler
                    .getNoRelJobPositionIdAndJobGradeScmIdMap();
            jobGradeScmId = Optional.ofNullable(
                            positionIdAndJobGradeScmIdMap.get(aPositionId))
                    .orElse(0L);
        }
        return jobGradeScmId;
    }


    /**
     * Returns the live set, not a copy.
     */
    public Set<String> getJobGradeScmNumberSet() {
        return this.jobGradeScmNumberSet;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Long> getJobGradeNumberAndIdMap() {
        return this.jobGradeNumberAndIdMap;
    }
}
