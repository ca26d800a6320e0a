/*
 * Resolves the "aevaluationjob" column of imported transfer entries from a job number to a job id,
 * checks it against the row's position or job, and back-fills the job's organisation, scheme,
 * sequence, family, class and full class name. The work runs in three phases over shared
 * concurrent maps. cacheNumbers collects numbers row by row. The function from listAllIdByNumber
 * then makes one batch of JobExternalService calls for all collected numbers, plus the job ids
 * already gathered by PositionImportHandler and JobImportHandler. number2Id finally reads those
 * maps for each row. The batch phase must therefore run after every cacheNumbers call and after
 * the position and job handlers have filled their maps, and before any number2Id call.
 */
package kd.hr.hdm.business.application.transfer.service.handler;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.application.common.service.handler.AbstractImportHandler;
import kd.hr.hdm.business.application.transfer.dto.TransferEntryImportNumberToIdBO;
import kd.hr.hdm.business.domain.utils.JsonObjectUtil;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;

public class EvaluationJobImportHandler extends AbstractImportHandler {

	private static final Log LOGGER = LogFactory.getLog(EvaluationJobImportHandler.class);

	// 待获取id的编码
	private final Set<String> evaluationJobList;

	// 已获取到的id和编码的映射
	private final Map<String, Long> evaluationJobMap;

	/**
	 * Keyed by job boid, holding the whole job history record from queryJobHisInfoByBoIdToMap;
	 * number2Id reads createorg, jobscms, jobseqhrid, jobfamilyhrid and jobclasshrid from it.
	 */
	private final Map<Long, Map<String, Object>> jobGradeScmInfoMap;

	// key:职务id
	// value:从根到本级的职务概念分类全称
	private final Map<Long, String> jobClassInfoMap;

	/**
	 * Filled from both the grade and the level results, so when both carry a creating organisation
	 * for a job, the level value written later wins.
	 */
	private final Map<Long, Long> jobIdAndCreateOrgIdMap;
	private final Map<Long, Long> jobIdAndJobGradeScmIdMap;
	private final Map<Long, Long> jobIdAndJobLevelScmIdMap;
	/**
	 * Range maps get an entry only when the service returned a non-empty range, so a missing key
	 * means no range rather than an empty list.
	 */
	private final Map<Long, List<Long>> jobIdAndJobLevelRangeMap;
	private final Map<Long, List<Long>> jobIdAndJobGradeRangeMap;

	public EvaluationJobImportHandler(TransferEntryImportNumberToIdBO transferEntryImportNumberToIdBO) {
		super(transferEntryImportNumberToIdBO);
		// Concurrent collections let the per-row methods add and read entries from several threads
		// without extra locking; all maps start empty and grow as the batch phase fills them.
		this.evaluationJobList = ConcurrentHashMap.newKeySet();
		this.evaluationJobMap = new ConcurrentHashMap<>(0);
		this.jobGradeScmInfoMap = new ConcurrentHashMap<>(0);
		this.jobClassInfoMap = new ConcurrentHashMap<>(0);

		this.jobIdAndCreateOrgIdMap = new ConcurrentHashMap<>(0);
		this.jobIdAndJobGradeScmIdMap = new ConcurrentHashMap<>(0);
		this.jobIdAndJobLevelScmIdMap = new ConcurrentHashMap<>(0);
		this.jobIdAndJobLevelRangeMap = new ConcurrentHashMap<>(0);
		this.jobIdAndJobGradeRangeMap = new ConcurrentHashMap<>(0);
	}

	@Override
	public void cacheNumbers(EntryImportWrapper entryImportWrapper) {
		JSONObject jsonObject = entryImportWrapper.getJsonObject();
		// Blank cells are skipped, so only real numbers reach the batch lookup; duplicates
		// collapse in the set.
		String number = getJsonBaseDataDyNumber(jsonObject, "aevaluationjob");
		if (HRStringUtils.isNotEmpty(number)) {
			this.evaluationJobList.add(number);
		}
	}

	@Override
	public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>>
	listAllIdByNumber() {
		return importSource -> {
			try {
				LOGGER.info("start EvaluationJobImportHandler listAllIdByNumber");
				JobExternalService jobExternalService = JobExternalService.getInstance();
				// 批量调用职务服务接口获取到id
				if (!evaluationJobList.isEmpty()) {
					HrApiResponse jobHisSimpleInfo = jobExternalService
							.invokeQueryJobHisInfoByNumberToMap(new ArrayList<>(evaluationJobList), null);
					// A null response or null data returns at once, which also skips every later
					// load, so number2Id then finds no back-fill data even for position-linked
					// jobs.
					if (jobHisSimpleInfo == null) {
						LOGGER.warn("EvaluationJobImportHandler listAllIdByNumber jobHisSimpleInfo is null");
						return importSource;
					}
					Object data = jobHisSimpleInfo.getData();
					if (data == null) {
						LOGGER.warn("EvaluationJobImportHandler listAllIdByNumber data is null");
						return importSource;
					}
					// The data is cast directly; any other type throws into the catch below, which
					// fails the whole batch.
					DynamicObjectCollection collection = (DynamicObjectCollection) data;
					// 编码和职务id映射map
					Map<String, Long> jobInfoMap = hisBaseDataToNumberBoIdGroupMap(collection);
					evaluationJobMap.putAll(jobInfoMap);
				}

				// 职务信息包括评定职务、岗位对应的职务及任职职务
				List<Long> jobIds = new ArrayList<>(evaluationJobMap.values());
				// Both handlers are looked up by name in the shared handler map; if either is
				// absent the resulting exception lands in the catch below.
				PositionImportHandler positionImportHandler = (PositionImportHandler) entryImportNumberToIdBO.getExecuteHandler().get("PositionImportHandler");
				JobImportHandler jobImportHandler = (JobImportHandler) entryImportNumberToIdBO.getExecuteHandler().get("JobImportHandler");
				jobIds.addAll(positionImportHandler.getPositionJobIdAndNumberMap().keySet());
				jobIds.addAll(jobImportHandler.getJobNumberAndIdMap().values());

				// 职务对应的职务职等范围、职务层级范围
				Map<Long, Map<String, Object>> jobGradeResult = jobExternalService.queryJobGradeRangeByJobBoIds(jobIds, new Date());
				if (jobGradeResult != null) {
					jobGradeResult.forEach((jobId, jobGradeInfo) -> {
						Long jobGradeScmId = (Long) jobGradeInfo.get("jobGradeScmId");
						Long createOrgId = (Long) jobGradeInfo.get("createOrgId");
						// A zero id is treated like a missing one and not stored.
						if (createOrgId != null && createOrgId != 0) {
							jobIdAndCreateOrgIdMap.put(jobId, createOrgId);
						}
						if (jobGradeScmId != null && jobGradeScmId != 0) {
							jobIdAndJobGradeScmIdMap.put(jobId, jobGradeScmId);
						}
						List<Map<String, Object>> jobGradeRang = (List<Map<String, Object>>) jobGradeInfo.get("jobGradeRange");
						if (CollectionUtils.isNotEmpty(jobGradeRang)) {
							List<Long> jobGradeIds = jobGradeRang.stream().map(dy -> (Long) dy.get("jobGradeId")).collect(Collectors.toList());
							jobIdAndJobGradeRangeMap.put(jobId, jobGradeIds);
						}
					});
				}
				Map<Long, Map<String, Object>> jobLevelResult = jobExternalService.queryJobLevelRangeByJobBoIds(jobIds, new Date());
				if (jobLevelResult != null) {
					jobLevelResult.forEach((jobId, jobLevelInfo) -> {
						Long jobLevelScmId = (Long) jobLevelInfo.get("jobLevelScmId");
						Long createOrgId = (Long) jobLevelInfo.get("createOrgId");
						if (createOrgId != null && createOrgId != 0) {
							jobIdAndCreateOrgIdMap.put(jobId, createOrgId);
						}
						if (jobLevelScmId != null && jobLevelScmId != 0) {
							jobIdAndJobLevelScmIdMap.put(jobId, jobLevelScmId);
						}
						List<Map<String, Object>> jobLevelRang = (List<Map<String, Object>>) jobLevelInfo.get("jobLevelRange");
						if (CollectionUtils.isNotEmpty(jobLevelRang)) {
							List<Long> jobLevelIds = jobLevelRang.stream().map(dy -> (Long) dy.get("jobLevelId")).collect(Collectors.toList());
							jobIdAndJobLevelRangeMap.put(jobId, jobLevelIds);
						}
					});
				}

				// 一次性请求所有职务历史版本对应的特征
				List<Map<String, Object>> jobHisInfoData = JobExternalService.getInstance().queryJobHisInfoByBoIdToMap(jobIds, new Date());
				if (CollectionUtils.isNotEmpty(jobHisInfoData)) {
					// If the history list holds two records for the same boid, the merge function
					// keeps the first one.
					Map<Long, Map<String, Object>> jobGradeScmInfoMap = jobHisInfoData.stream()
							.collect(Collectors.toMap(
									temp -> (Long) temp.get("boid")
									, temp -> temp
									, (v1, v2) -> v1
							));
					// The local variable shadows the field, so "this." is needed to write into the
					// shared map.
					this.jobGradeScmInfoMap.putAll(jobGradeScmInfoMap);
				}

				// 一次性请求所有职务对应职务概念分类的名称
				Map<Long, String> jobClassInfoMap = jobExternalService.invokeQueryJobClassLongNameByJobAndBsedToMap(jobIds, new Date());
				if (jobClassInfoMap != null) {
					this.jobClassInfoMap.putAll(jobClassInfoMap);
				}

				LOGGER.info("end EvaluationJobImportHandler listAllIdByNumber");
			} catch (Exception e) {
				LOGGER.error("EntryImportSerivceImpl EvaluationJobImportHandler listAllIdByNumber error ", e);
				LOGGER.error("EntryImportSerivceImpl EvaluationJobImportHandler listAllIdByNumber invokeParam : {}", importSource.toString());
				importSource.forEach(temp -> {
					JSONObject jsonObject = temp.getJsonObject();
					String number = getJsonBaseDataDyNumber(jsonObject, "aevaluationjob");
					if (HRStringUtils.isNotEmpty(number)) {
						temp.setCompleteValidResult(ERROR_SCENE,
								String.format(Locale.ROOT, ResManager.loadKDString("没有匹配到编码为“%1$s”对应的调动后评定职位ID，请检查。", "EntryImportNumberToIdBO_9", "hr-hdm-business"), number));
					}
				});
				throw new KDException(e, BosErrorCode.systemError);
			} finally {
				// Maps are logged only when 1 to 99 numbers resolved; for example, with 150
				// entries nothing is logged, which keeps large imports from flooding the log.
				if (!kd.bos.orm.util.CollectionUtils.isEmpty(evaluationJobMap) && evaluationJobMap.size() < 100) {
					LOGGER.info("EvaluationJobImportHandler evaluationJobMap:{}", evaluationJobMap);
					LOGGER.info("EvaluationJobImportHandler jobIdAndCrateOrgIdMap:{}", jobIdAndCreateOrgIdMap);
					LOGGER.info("EvaluationJobImportHandler jobIdAndJobGradeScmIdMap:{}", jobIdAndJobGradeScmIdMap);
					LOGGER.info("EvaluationJobImportHandler jobIdAndJobLevelScmIdMap:{}", jobIdAndJobLevelScmIdMap);
					LOGGER.info("EvaluationJobImportHandler jobIdAndJobGradeRangeMap:{}", jobIdAndJobGradeRangeMap);
					LOGGER.info("EvaluationJobImportHandler jobIdAndJobLevelRangeMap:{}", jobIdAndJobLevelRangeMap);
				}
			}
			return importSource;
		};
	}

	/**
	 * Key under which all of this handler's row errors are recorded, so each row keeps a single
	 * evaluated-job error.
	 */
	private static final String ERROR_SCENE = "evaluationJobNumber2Id";

	@Override
	public void number2Id(EntryImportWrapper entryImportWrapper) {
		LOGGER.info("start EvaluationJobImportHandler number2Id");
		JSONObject importJson = entryImportWrapper.getJsonObject();

		String number = getJsonBaseDataDyNumber(importJson, "aevaluationjob");
		try {
			// Zero means no number was entered.
			long inputEvaluationJobId = 0;
			if (HRStringUtils.isNotEmpty(number)) {

				// An unknown number maps to 0, records the error and returns, leaving the cell
				// holding the number and skipping all back-fill.
				inputEvaluationJobId = Optional.ofNullable(this.evaluationJobMap.get(number)).orElse(0L);
				if (inputEvaluationJobId == 0L) {
					entryImportWrapper.setCompleteValidResult(ERROR_SCENE, String.format(Locale.ROOT, ResManager.loadKDString("没有匹配到编码为“%1$s”对应的调动后评定职位ID，请检查。", "EntryImportNumberToIdBO_9", "hr-hdm-business"), number));
					return;
				}
				// The number cell is replaced by an id object, which later reads through
				// getJsonBaseDataDyId pick up.
				importJson.put("aevaluationjob", JsonObjectUtil.genJSONObject.apply(inputEvaluationJobId));
			}

			// 判断调动后评定职务是否受任职信息控制
			if (entryImportWrapper.isEvaluationJobIsCtr()) {
				JSONObject jsonObject = entryImportWrapper.getJsonObject();
				// Read back from the JSON, so it is the id written above, or 0 when the cell was
				// blank.
				long inputAEvaluationJobId = getJsonBaseDataDyId(jsonObject, "aevaluationjob");// 输入的评定职务对应的jobId
				// 调入岗位id
				long aPositionId = getJsonBaseDataDyId(importJson, "aposition");

				JSONObject aJob = jsonObject.getJSONObject("ajob");

				// A position takes precedence: the "ajob" value is consulted only when no position
				// id is present.
				if (aPositionId != 0) {
					PositionImportHandler positionImportHandler = (PositionImportHandler) entryImportNumberToIdBO.getExecuteHandler().get("PositionImportHandler");

					Map<Long, Long> positionAndJobIdMap = positionImportHandler.getPositionAndJobIdMap();

					Map<Long, String> positionJobIdAndNumberMap = positionImportHandler.getPositionJobIdAndNumberMap();

					// 获取岗位关联的职务id
					long positionRelJobId = Optional.ofNullable(positionAndJobIdMap.get(aPositionId)).orElse(0L);
					// The position's linked job always overwrites the cell. For example, if the
					// position links job 101 and the input was blank, the cell becomes 101; if the
					// input was 205, the cell still becomes 101 but the row gets a mismatch error
					// naming 101's number.
					if (positionRelJobId != 0) {

						importJson.put("aevaluationjob", JsonObjectUtil.genJSONObject.apply(positionRelJobId));

						String positionRelJobIdNumber = positionJobIdAndNumberMap.get(positionRelJobId);

						if (inputAEvaluationJobId != 0 && positionRelJobId != inputAEvaluationJobId) {
							// 调入岗位职务和评定职务不一样
							entryImportWrapper.setCompleteValidResult(ERROR_SCENE, String.format(Locale.ROOT, ResManager.loadKDString("调入岗位关联的职位为“%1$s”，与填写的调动后评定职位不一致。", "EntryImportDataBuilder_24", "hr-hdm-business"), positionRelJobIdNumber));
							return;
						}
					} else if (inputAEvaluationJobId != 0) {
						Map<Long, Long> noRelJobPositionIdAndJobGradeScmIdMap = positionImportHandler.getNoRelJobPositionIdAndJobGradeScmIdMap();
						long positionRelJobGradeScmId = Optional.ofNullable(noRelJobPositionIdAndJobGradeScmIdMap.get(aPositionId)).orElse(0L);

						Map<Long, Long> noRelJobPositionIdAndJobLevelScmIdMap = positionImportHandler.getNoRelJobPositionIdAndJobLevelScmIdMap();
						long positionRelJobLevelScmId = Optional.ofNullable(noRelJobPositionIdAndJobLevelScmIdMap.get(aPositionId)).orElse(0L);

						if (positionRelJobGradeScmId != 0 || positionRelJobLevelScmId != 0) {

							// 岗位未关联职务但有职等或职级方案时，填写的调动后评定职务不一致，并清空调动后评定职务
							entryImportWrapper.setCompleteValidResult(ERROR_SCENE, String.format(Locale.ROOT, ResManager.loadKDString("调入岗位关联的职位为“%1$s”，与填写的调动后评定职位不一致。", "EntryImportDataBuilder_24", "hr-hdm-business"), ResManager.loadKDString("空", "EntryImportDataBuilder_10", "hr-hdm-business")));
							importJson.put("aevaluationjob", null);
							return;
						}
					}
				} else if (aJob != null) {
					// Without an id in "ajob" there is nothing to compare, so the row is left as
					// is and back-fill is skipped.
					Long aJobId = aJob.getLong("id");
					if (null == aJobId) {
						LOGGER.info("EvaluationJobImportHandler aJobId is null");
						return;
					}
					JobImportHandler jobImportHandler = (JobImportHandler) entryImportNumberToIdBO.getExecuteHandler().get("JobImportHandler");
					Map<Long, String> jobIdAndNumberMap = jobImportHandler.getJobIdAndNumberMap();
					String aJobNumber = jobIdAndNumberMap.get(aJobId);
					// 如果未填写/直接取任职信息对应的职务
					if (inputAEvaluationJobId == 0) {
						importJson.put("aevaluationjob", JsonObjectUtil.genJSONObject.apply(aJobId));
					} else if (aJobId != inputEvaluationJobId) {
						// 任职职务与填写的评定职务不一致
						entryImportWrapper.setCompleteValidResult(ERROR_SCENE, String.format(Locale.ROOT, ResManager.loadKDString("已配置评定信息受任职信息控制，即员工任职到“%1$s”，评定职位也应为“%2$s”。", "EntryImportNumberToIdBO_10", "hr-hdm-business"), aJobNumber, aJobNumber));
						return;
					}
				}
			}

			// 根据评定职务回填职务所属组织、职务体系、序列、族、类及分类全称
			long aEvaluationJob = getJsonBaseDataDyId(importJson, "aevaluationjob");
			if (aEvaluationJob != 0) {
				Map<String, Object> jobInfo = jobGradeScmInfoMap.get(aEvaluationJob);
				if (jobInfo != null) {
					importJson.put("ajoborg", JsonObjectUtil.genJSONObject.apply((Long) jobInfo.get("createorg")));

					DynamicObjectCollection jobscms = (DynamicObjectCollection) jobInfo.get("jobscms");
					// The job scheme is filled only when the job has exactly one; with zero or
					// several, "ajobscm" is left untouched.
					if (!CollectionUtils.isEmpty(jobscms) && jobscms.size() == 1) {
						importJson.put("ajobscm", JsonObjectUtil.genJSONObject.apply(jobscms.get(0).getLong("fbasedataid.id")));
					}

					importJson.put("ajobseq", JsonObjectUtil.genJSONObject.apply((Long) jobInfo.get("jobseqhrid")));

					importJson.put("ajobfamily", JsonObjectUtil.genJSONObject.apply((Long) jobInfo.get("jobfamilyhrid")));

					importJson.put("ajobclass", JsonObjectUtil.genJSONObject.apply((Long) jobInfo.get("jobclasshrid")));

					// With no class name known for the job, the full-name text is set to an empty
					// string.
					String jobAllClass = jobClassInfoMap.getOrDefault(aEvaluationJob, "");
					importJson.put("ajobclasstext", jobAllClass);
				}
			}

			LOGGER.info("end EvaluationJobImportHandler number2Id");
		} catch (Exception e) {
			LOGGER.error("EvaluationJobImportHandler number2Id error", e);
			entryImportWrapper.setCompleteValidResult(ERROR_SCENE, String.format(Locale.ROOT, ResManager
					.loadKDString("没有匹配到编码为“%1$s”对应的调动后评定职位ID，请检查。", "EntryImportNumberToIdBO_9", "hr-hdm-business"), number));
			throw new KDException(e, BosErrorCode.systemError);
		}
	}

	/**
	 * Getters return the live collections, not copies, so callers see later updates and any change
	 * they make affects this handler.
	 */
	public Set<String> getEvaluationJobList() {
		return evaluationJobList;
	}

	public Map<String, Long> getEvaluationJobMap() {
		return evaluationJobMap;
	}

	public Map<Long, Map<String, Object>> getJobGradeScmInfoMap() {
		return jobGradeScmInfoMap;
	}

	public Map<Long, String> getJobClassInfoMap() {
		return jobClassInfoMap;
	}

	public Map<Long, Long> getJobIdAndCrateOrgIdMap() {
		return jobIdAndCreateOrgIdMap;
	}

	public Map<Long, Long> getJobIdAndJobGradeScmIdMap() {
		return jobIdAndJobGradeScmIdMap;
	}

	public Map<Long, Long> getJobIdAndJobLevelScmIdMap() {
		return jobIdAndJobLevelScmIdMap;
	}

	public Map<Long, List<Long>> getJobIdAndJobLevelRangeMap() {
		return jobIdAndJobLevelRangeMap;
	}

	public Map<Long, List<Long>> getJobIdAndJobGradeRangeMap() {
		return jobIdAndJobGradeRangeMap;
	}
}
