package com.sydera.gimeiwallper.model_comment.utils_http;

import com.google.gson.JsonElement;

/**
 * Response envelope whose data is any JSON value (object, array, boolean, ...):
 * {"error":0|1,"msg":"..","data":..}. Kept as a JsonElement so numbers are not turned into doubles.
 */
public class HttpBaseObjectDataBean {

    private int error;
    private String msg;
    private JsonElement data;

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    //"data": null 与缺少 data 一样返回 null
    public JsonElement getData() {
        return data == null || data.isJsonNull() ? null : data;
    }
}
