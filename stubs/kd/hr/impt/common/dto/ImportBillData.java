// Stand-in for the host platform's import row: one bill's data read from a sheet, its row range, and its resolved base data.
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {

    private final String sheetName;
    private final int startIndex;
    private final int endIndex;
    private final JSONObject data;
    private final JSONObject baseDataJson;

    public ImportBillData(String sheetName, int startIndex, int endIndex, JSONObject data, JSONObject baseDataJson) {
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.data = data;
        this.baseDataJson = baseDataJson;
    }

    public String getSheetName() {
        return sheetName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public Object getBaseDataJson(String key) {
        return baseDataJson == null ? null : baseDataJson.get(key);
    }
}
