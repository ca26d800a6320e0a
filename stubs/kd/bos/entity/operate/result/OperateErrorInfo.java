// Stand-in for the host platform's OperateErrorInfo: an error of an operation, for one row.
package kd.bos.entity.operate.result;

public class OperateErrorInfo implements IOperateInfo {

    private String errorCode;
    private String level;
    private String message;
    private Object pkValue;
    private Object rowPkValue;
    private int dataEntityIndex;

    public OperateErrorInfo() {
    }

    public OperateErrorInfo(String errorCode, String level, Object pkValue, Object rowPkValue) {
        this.errorCode = errorCode;
        this.level = level;
        this.pkValue = pkValue;
        this.rowPkValue = rowPkValue;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getLevel() {
        return level;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    public Object getRowPkValue() {
        return rowPkValue;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public void setDataEntityIndex(int dataEntityIndex) {
        this.dataEntityIndex = dataEntityIndex;
    }

    @Override
    public String toString() {
        return pkValue + ":" + message;
    }
}
