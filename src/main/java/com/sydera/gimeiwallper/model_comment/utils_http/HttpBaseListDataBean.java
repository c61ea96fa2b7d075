package com.sydera.gimeiwallper.model_comment.utils_http;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * Response envelope whose data is a list: {"error":0|1,"msg":"..","data":[..]}. The items stay
 * JsonElements so that numbers are written back exactly as the server sent them.
 */
public class HttpBaseListDataBean {

    private int error;
    private String msg;
    private List<JsonElement> data;

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public List<JsonElement> getData() {
        return data;
    }
}
