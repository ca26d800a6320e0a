// Stand-in for the host platform's import log: row errors by sheet and start row; messages for one row are joined.
package kd.hr.impt.common.dto;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImportLog {

    private final Map<String, Map<Integer, RowLog>> rowErrors = new LinkedHashMap<>();

    public void writeRowLog(String sheetName, int startIndex, int endIndex, String msg) {
        rowErrors.computeIfAbsent(sheetName, s -> new LinkedHashMap<>())
                .merge(startIndex, new RowLog(startIndex, msg),
                        (old, added) -> new RowLog(startIndex, old.getMsg() + "；" + added.getMsg()));
    }

    public Map<String, Map<Integer, RowLog>> getRowErrors() {
        return rowErrors;
    }

    public static class RowLog {

        private final int startIndex;
        private final String msg;

        RowLog(int startIndex, String msg) {
            this.startIndex = startIndex;
            this.msg = msg;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public String getMsg() {
            return msg;
        }
    }
}
