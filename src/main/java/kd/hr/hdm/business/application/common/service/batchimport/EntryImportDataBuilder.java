/*
 * Fills in the fields of imported entry rows by running a fixed chain of subclass-supplied steps
 * over the list of wrappers. Each step is a Function from list to list, and each receives the list
 * returned by the one before it. Steps report problems on a row's ValidateContext instead of
 * removing the row. The concrete helpers build id-reference JSON objects and resolve the
 * change-action type of every row against the hpfs_chgaction entity in one batched query.
 */
package kd.hr.hdm.business.application.common.service.batchimport;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class EntryImportDataBuilder {
    private static final Log LOG = LogFactory.getLog(EntryImportDataBuilder.class);

    /**
     * @param importSource 待处理的数据
     * @return CopyOnWriteArrayList<EntryImportWrapper>
     * @Description 补全导入字段信息
     */
    @SuppressWarnings("java:S1448")
    public CopyOnWriteArrayList<EntryImportWrapper> build(CopyOnWriteArrayList<EntryImportWrapper> importSource) {
        // setAffAction runs first and setAppRemoveInfo last; reordering changes which values each
        // later step can see. The chain's final return value is discarded and importSource is
        // returned, so results reach the caller only through changes made to the wrappers in this
        // list.
        setAffAction()
                .andThen(baseDataNumber2Id())
                .andThen(getPeopleRecordByNumber())
                .andThen(setDefaultFieldValue())
                .andThen(getBelongCompany())
                .andThen(getOrgChargers())
                .andThen(setPositionJob())
                .andThen(setBJobInfo())
                .andThen(setRealityDate())
                .andThen(genBillNo())
                .andThen(setAppRemoveInfo())
                .apply(importSource);
        return importSource;
    }


    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> baseDataNumber2Id();

    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> getPeopleRecordByNumber();

    /**
     * 设置字段默认值
     *
     * @return Function<CopyOnWriteArrayList < EntryImportWrapper>, CopyOnWriteArrayList < EntryImportWrapper>>
     */
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setDefaultFieldValue();

    /**
     * 设置调动类型，离职类型等
     *
     * @return Function<CopyOnWriteArrayList < EntryImportWrapper>, CopyOnWriteArrayList < EntryImportWrapper>>
     */
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setAffAction();

    /**
     * 设置所属公司
     *
     * @return Function<CopyOnWriteArrayList < EntryImportWrapper>, CopyOnWriteArrayList < EntryImportWrapper>>
     */
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> getBelongCompany();

    /**
     * 设置直属主管
     *
     * @return Function<CopyOnWriteArrayList < EntryImportWrapper>, CopyOnWriteArrayList < EntryImportWrapper>>
     */
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> getOrgChargers();

    /**
     * 设置职位职务信息
     *
     * @return Function<CopyOnWriteArrayList < EntryImportWrapper>, CopyOnWriteArrayList < EntryImportWrapper>>
     */
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setPositionJob();

    /**
     * 设置业务岗信息
     *
     * @return Function<CopyOnWriteArrayList < EntryImportWrapper>, CopyOnWriteArrayList < EntryImportWrapper>>
     */
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setBJobInfo();

    /**
     * 设置实际生效日期
     *
     * @return Function<CopyOnWriteArrayList < EntryImportWrapper>, CopyOnWriteArrayList < EntryImportWrapper>>
     */
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setRealityDate();

    /**
     * 产生单据编号
     *
     * @return Function<CopyOnWriteArrayList < EntryImportWrapper>, CopyOnWriteArrayList < EntryImportWrapper>>
     */
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> genBillNo();

    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setAppRemoveInfo();

    /**
     * @return com.alibaba.fastjson.JSONObject，id为空或为0时返回null
     * @Description 构建jsonobj对象
     */
    public JSONObject genJSONObject(Long id) {
        // Both null and 0 mean no reference and yield null. For example, 42 yields
        // {"importprop":"id","id":42}.
        if (id == null || id == 0L) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("importprop", "id");
        jsonObject.put("id", id);
        return jsonObject;
    }

    /**
     * There is no null check here: a missing key still produces an object, with "id" set to null.
     */
    public JSONObject genJSONObject(Map<String, Object> perInfo, String key) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("importprop", "id");
        jsonObject.put("id", perInfo.get(key));
        return jsonObject;
    }


    /**
     * @Description 根据编码/名称设置调动类型
     */
    public void setAffActionId(CopyOnWriteArrayList<EntryImportWrapper> importSource, String errorMsg) {
        // The early return is needed because the next step reads the first row.
        if (importSource.size() < 1) {
            return;
        }
        //判断取的是调动类型的编码还是名称
        String type = "number";
        // The first row alone decides whether lookup uses "number" or "name" for the whole batch.
        // A later row carrying only the other key gets a null input value and fails the lookup.
        if (!((JSONObject) importSource.get(0).getJsonObject().get("affaction")).containsKey(type)) {
            type = "name";
        }
        // The lambdas below need an effectively final copy of type. The query fetches id plus the
        // chosen column for the distinct inputs only, and when several records share a value the
        // first id is kept.
        String finalType = type;
        //获取输入的调动编码
        Object[] affActionData = importSource.stream()
                .map(entryImportWrapper -> entryImportWrapper.getJsonObject().getJSONObject("affaction").getString(finalType))
                .distinct().toArray();

        //查询到输入调动类型与调动类型id的映射值
        Map<String, Long> affActionMap = Arrays.stream(new HRBaseServiceHelper("hpfs_chgaction")
                .queryOriginalArray(String.join(",", Lists.newArrayList("id", finalType))
                        , new QFilter[]{new QFilter(finalType, "in", affActionData)})
        ).collect(Collectors.toMap(dy -> dy.getString(finalType), dy -> dy.getLong("id"), (v1, v2) -> v1));

        //这边需要注意是否可以改变jsonobj里面的值，正常应该是可以的，不然后续保存不会生效的。
        importSource.forEach(temp -> {
            // This is the nested object inside the row's own JSON, so putting "id" here updates
            // the row in place. A row with no match instead gets errorMsg recorded under the key
            // "setAffActionId".
            JSONObject jsonObject = temp.getJsonObject().getJSONObject("affaction");
            String inputValue = jsonObject.getString(finalType);
            LOG.info("setAffActionId.jsonObject={}, inputValue={}", jsonObject, inputValue);
            //从数据库中获取到对应的数据
            if (!affActionMap.isEmpty() && affActionMap.containsKey(inputValue)) {
                //将id设置到jsonobj对象中
                jsonObject.put("id", affActionMap.get(inputValue));
            } else {
                //没找到数据则设置校验失败信息
                temp.getValidateContext().setCompleteValidResult("setAffActionId", errorMsg);
            }
        });

    }
}
