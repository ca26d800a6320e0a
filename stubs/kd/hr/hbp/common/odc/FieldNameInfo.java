// Stand-in for the host platform's field-name set of a permission check: nine field names (the third is the job field; null for unused) and their current ids.
package kd.hr.hbp.common.odc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class FieldNameInfo {

    private final List<String> fieldNames;
    private final String jobFieldName;
    private final Map<String, Object> fieldValueMap = new HashMap<>();

    public FieldNameInfo(String field1, String field2, String jobFieldName, String field4, String field5,
            String field6, String field7, String field8, String field9, boolean flag1, boolean flag2) {
        this.jobFieldName = jobFieldName;
        this.fieldNames = Arrays.stream(new String[]{field1, field2, jobFieldName, field4, field5, field6, field7,
                field8, field9}).filter(Objects::nonNull).collect(Collectors.toCollection(ArrayList::new));
    }

    public List<String> getFieldNames() {
        return fieldNames;
    }

    public String getJobFieldName() {
        return jobFieldName;
    }

    public Map<String, Object> getFieldValueMap() {
        return fieldValueMap;
    }

    public long getFieldValue(String fieldName) {
        Object value = fieldValueMap.get(fieldName);
        return value instanceof Long ? (Long) value : 0L;
    }

    @Override
    public String toString() {
        return fieldValueMap.toString();
    }
}
