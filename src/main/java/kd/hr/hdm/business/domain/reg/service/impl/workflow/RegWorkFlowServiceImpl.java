/*
 * Finds the workflow process instances still open for a set of business keys and returns them as a
 * map from business key to process instance id. It reads the wf_hiprocinst entity through
 * HRBaseServiceHelper and loads only the two fields the map needs. Callers reach it through
 * IRegWorkFlowService.getInstance.
 */
package kd.hr.hdm.business.domain.reg.service.impl.workflow;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.domain.reg.service.workflow.IRegWorkFlowService;

public class RegWorkFlowServiceImpl implements IRegWorkFlowService {

    private static final Log LOGGER = LogFactory.getLog(RegWorkFlowServiceImpl.class);


    @Override
    public Map<String, Long> getProcessInstanceIdsByBusinessKeys(List<String> businessKeys) {
        // Null or empty input returns a new empty map without running a query.
        if (CollectionUtils.isEmpty(businessKeys)) return new HashMap<>();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wf_hiprocinst");
        // A row must have an endtype other than "20", a superprocessinstanceid of 0 and no
        // endtime, so subprocess instances and instances with an end time never appear.
        DynamicObject[] hiProcInstArray = serviceHelper.query(
                String.join(",", new String[]{"processinstanceid", "businesskey"}),
                new QFilter[]{new QFilter("businesskey", "in", businessKeys),
                        new QFilter("endtype", "!=", "20"),
                        new QFilter("superprocessinstanceid", "=", 0L),
                        QFilter.isNull("endtime")});
        if (hiProcInstArray.length == 0) {
            LOGGER.error("hiProcInstArray is null");
            return new HashMap<>();
        } else {
            // When two rows share a business key, the id from the later row wins.
            return Arrays.stream(hiProcInstArray).collect(Collectors.toMap(dy -> dy.getString("businesskey"),
                    dy -> dy.getLong("processinstanceid"),
                    (v1, v2) -> v2));
        }
    }
}
