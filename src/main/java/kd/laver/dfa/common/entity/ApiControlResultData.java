/*
 * Wraps the outcome of an API call: a success flag, an error code, a message, an optional request
 * ID and a serializable payload. The static success and fail factories set the flag and the fields
 * that matter, and leave the rest at their defaults.
 */
package kd.laver.dfa.common.entity;

import java.io.Serializable;

@SuppressWarnings("java:S116")
public class ApiControlResultData<T extends Serializable> implements Serializable {

    /**
     * Defaults to true, so a plain new instance reads as a success until setStatus(false) is
     * called.
     */
    private boolean status = true;
    /**
     * Both fields start as empty strings rather than null, so success results still carry a
     * non-null error code and message.
     */
    private String errorCode = "";
    private String message = "";
    /**
     * Stays null unless a factory overload or setRequestId supplies it.
     */
    private String requestId;
    /**
     * T is bounded by Serializable so that the whole result, payload included, can be serialized;
     * data stays null on results built by fail.
     */
    private T data;

    public static <T extends Serializable> ApiControlResultData<T> success(T data) {
        ApiControlResultData<T> result = new ApiControlResultData<>();
        result.setStatus(true);
        result.setData(data);
        return result;
    }

    public static <T extends Serializable> ApiControlResultData<T> success(T data, String requestId) {
        ApiControlResultData<T> result = new ApiControlResultData<>();
        result.setStatus(true);
        result.setData(data);
        result.setRequestId(requestId);
        return result;
    }

    /**
     * fail is generic in T, so it can be returned wherever any ApiControlResultData<T> is
     * expected; for example, ApiControlResultData<String> r = fail(code, msg) compiles without a
     * cast.
     */
    public static <T extends Serializable> ApiControlResultData<T> fail(String errorCode, String errorMessage) {
        ApiControlResultData<T> result = new ApiControlResultData<>();
        result.setStatus(false);
        result.setErrorCode(errorCode);
        result.setMessage(errorMessage);
        return result;
    }

    public static <T extends Serializable> ApiControlResultData<T> fail(String errorCode, String errorMessage, String requestId) {
        ApiControlResultData<T> result = new ApiControlResultData<>();
        result.setStatus(false);
        result.setErrorCode(errorCode);
        result.setMessage(errorMessage);
        result.setRequestId(requestId);
        return result;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
