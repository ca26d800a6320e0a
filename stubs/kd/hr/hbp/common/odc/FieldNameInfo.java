// Stand-in for the host platform's FieldNameInfo: the field names a permission check reads (the third is the job field) and the ids read from one row.
package kd.hr.hbp.common.odc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FieldNameInfo {

    private final String[] fieldNames;
    private final String jobFieldName;
    private final Map<String, Object> fieldValueMap = new HashMap<>();

    public FieldNameInfo(String fieldName1, String fieldName2, String jobFieldName, String fieldName4, String fieldName5,
                         String fieldName6, String fieldName7, String fieldName8, String fieldName9,
                         boolean flag1, boolean flag2) {
        this.fieldNames = new String[]{fieldName1, fieldName2, jobFieldName, fieldName4, fieldName5, fieldName6,
                fieldName7, fieldName8, fieldName9};
        this.jobFieldName = jobFieldName;
    }

    public List<String> getFieldNames() {
        List<String> names = new ArrayList<>();
        Arrays.stream(fieldNames).filter(Objects::nonNull).forEach(names::add);
        return names;
    }

    public String getJobFieldName() {
        return jobFieldName;
    }

    public Map<String, Object> getFieldValueMap() {
        return fieldValueMap;
    }

    public long getFieldValue(String fieldName) {
        Object value = fieldValueMap.get(fieldName);
        return value == null ? 0L : (Long) value;
    }

    @Override
    public String toString() {
        return "FieldNameInfo" + fieldValueMap;
    }
}
