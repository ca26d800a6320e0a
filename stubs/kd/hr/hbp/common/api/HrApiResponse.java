// Stand-in for the host platform's API answer: success flag, code, data and error message.
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {

    private boolean success;
    private String code;
    private T data;
    private String errorMessage;

    public static <T> HrApiResponse<T> success(T data) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.success = true;
        response.code = "200";
        response.data = data;
        return response;
    }

    public static <T> HrApiResponse<T> fail(String errorMessage) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.code = "500";
        response.errorMessage = errorMessage;
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "HrApiResponse{success=" + success + ", code=" + code + ", data=" + data + ", errorMessage=" + errorMessage + "}";
    }
}
