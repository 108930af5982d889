package it.telnomex.rest.response;

/**
 * The shape every backend reply shares: {"status":"OK"|"KO","result":{"code":..,"msg":..,"data":..}}.
 * A KO reply carries the error code and message in result, and usually no data.
 */
public class BaseResponse<T> {

    private String status;
    private Result<T> result;

    public String getStatus() {
        return status;
    }

    public Result<T> getResult() {
        return result;
    }

    public static class Result<T> {

        private String code;
        private String msg;
        private T data;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public T getData() {
            return data;
        }
    }
}
