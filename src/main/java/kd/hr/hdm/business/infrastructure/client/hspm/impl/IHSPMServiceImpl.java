/*
 * Forwards person-file queries to the IHSPMService of the hspm HR service through
 * HRMServiceHelper.invokeHRService and reshapes the replies. The single-id card lookup reuses the
 * batch lookup keyed by "id", so both follow one remote call path and one grouping rule. The
 * employee-number lookup passes its list straight through and casts the reply to DynamicObject[].
 */
package kd.hr.hdm.business.infrastructure.client.hspm.impl;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.infrastructure.client.hspm.IHSPMService;

public class IHSPMServiceImpl implements IHSPMService {

    private static final Log LOGGER = LogFactory.getLog(IHSPMServiceImpl.class);


    @Override
    public  Map<Object, Map<String, Object>> getCardFieldByErManFileIds(List<Long> erManFileIds, String groupFieldName) {
        List<Map<String, Object>> result = (List<Map<String, Object>>) HRMServiceHelper.invokeHRService("hspm", "IHSPMService", "getCardFields",
                new Object[]{erManFileIds});
        // Rows are keyed by their "id" value when groupFieldName is empty and by that field's
        // value otherwise. When two rows share a key the later one wins: rows A and B that both
        // have key 5 leave only B under 5.
        return result.stream().collect(Collectors.toMap(map -> HRStringUtils.isEmpty(groupFieldName) ? map.get("id") : map.get(groupFieldName),
                map -> map, (v1, v2) -> v2));
    }



    @Override
    public Map<String, Object> getCardFieldByErManFileId(Long erManFileID){
        List<Long> erManFileIds = Lists.newArrayList(erManFileID);
        // Grouping by "id" lets the entry for the requested id be fetched with get below.
        Map<Object, Map<String, Object>> result = getCardFieldByErManFileIds(erManFileIds, "id");
        if(CollectionUtils.isEmpty(result))
        {
            return new HashMap<>();
        }

        // A missing entry also yields a fresh empty map, so this method never returns null.
        return  Optional.ofNullable(result.get(erManFileID)).orElseGet(HashMap::new);

    }


    @Override
    public DynamicObject[] listPrimaryErManFilesByEmpNumber(List<String> ecNumbers) {
        return (DynamicObject[]) HRMServiceHelper.invokeHRService("hspm", "IHSPMService", "listPrimaryErmanFilesByEmpnumber",
                new Object[]{ecNumbers});
    }


}
