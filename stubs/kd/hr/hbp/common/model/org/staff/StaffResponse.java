// Stand-in for the host platform's StaffResponse: a plain holder of a staffing answer (success flag, error list, data).
package kd.hr.hbp.common.model.org.staff;

import java.util.List;

public class StaffResponse<T> {

    private boolean success;
    private List<String> errorMsg;
    private T data;

    public static <T> StaffResponse<T> success(T data) {
        StaffResponse<T> response = new StaffResponse<>();
        response.success = true;
        response.data = data;
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "StaffResponse{success=" + success + ", errorMsg=" + errorMsg + ", data=" + data + "}";
    }
}
