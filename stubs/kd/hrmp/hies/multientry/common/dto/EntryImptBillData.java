// Stand-in for the host platform's multi-entry import bill: one bill's data read from a sheet and its row range.
package kd.hrmp.hies.multientry.common.dto;

import com.alibaba.fastjson.JSONObject;

public class EntryImptBillData {

    private final String sheetName;
    private final int startIndex;
    private final int endIndex;
    private final JSONObject data;

    public EntryImptBillData(String sheetName, int startIndex, int endIndex, JSONObject data) {
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.data = data;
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
}
