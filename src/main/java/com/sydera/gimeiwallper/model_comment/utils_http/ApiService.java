/*
 * Retrofit service declarations where every call takes its address through @Url, either full or
 * relative, so the base URL only serves to resolve it. All but the download return an RxJava
 * Observable of the raw Response, which keeps the status and headers alongside the unparsed body.
 */
package com.sydera.gimeiwallper.model_comment.utils_http;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The getResult overloads differ by body: a prebuilt RequestBody is sent as it is, while a Map is
 * form-encoded field by field. The register overloads differ the same way: one takes a single file
 * part plus a "pars" part, the other a list of parts.
 */
public interface ApiService {

    /**
     * 数据请求 -----方式 Get
     */
    @GET
    Observable<Response<ResponseBody>>  getTest(@Url String url);

    //下载 (streamed: the body is read as it arrives, not held in memory first)
    @Streaming
    @GET
    Call<ResponseBody> downLoad(@Url String url);

    //请求体
    @POST
    Observable<Response<ResponseBody>> getResult(@Url String url, @Body RequestBody bodys);

    //键值对
    @FormUrlEncoded
    @POST
    Observable<Response<ResponseBody>> getResult(@Url String url, @FieldMap Map<String,String> filedMap);

    //文件上传
    @Multipart
    @POST
    Observable<Response<ResponseBody>> uploadFiles(@Url String url, @PartMap Map<String, RequestBody> params);

    //头像上传
    @Multipart
    @POST
    Observable<Response<ResponseBody>> register(@Url String url, @Part MultipartBody.Part file, @Part("pars")RequestBody ids);

    //多文件上传
    @Multipart
    @POST
    Observable<Response<ResponseBody>> register(@Url String url,@Part List<MultipartBody.Part> imgs);


}
