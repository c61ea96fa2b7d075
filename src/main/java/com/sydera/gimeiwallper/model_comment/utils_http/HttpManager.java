/*
 * Sends one form-encoded POST to a URL resolved against Constants.BASE_URL and reports the decoded
 * outcome through HttpManagerListen. Callers configure a Builder, call build, set a listener, and
 * then call addData. addData builds a fresh Retrofit client, logs the parameters, and runs the
 * request on the io scheduler. Gson parses the raw body into a list-shaped or object-shaped
 * envelope chosen by UserType. On the main thread, the envelope's error code decides between
 * onSucceed with the data re-serialized as JSON, onFailed with the message, or no callback, and
 * transport or parse failures reach onError.
 */
package com.sydera.gimeiwallper.model_comment.utils_http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * <p>POST请求封装类
 *
 */
public class HttpManager {

    private String TAG = HttpManager.class.getSimpleName();

    private String url;

    private String count;

    private UserType type;

    private Map<String,String> parames;

    /**
     * This flag matters only when error is 0 and the data is null or an empty list: false makes
     * the listener get a fixed message instead of the serialized data.
     */
    private boolean isExist = true;

    private Context context;

    private ApiService apiService;

    private Gson gson;

    /**
     * The listener is read only inside onNext and onError, so setting it after addData but before
     * the answer arrives still takes effect.
     */
    private HttpManagerListen listener;

    public void  setListener(HttpManagerListen  listener){
        this.listener = listener;
    }

    //枚举
    public  enum UserType{
        TYPE_LIST,    //列表（有数组）
        TYPE_OBJECT,  //对象（正常结构）
    }

    /**
     * The Gson made here both parses the response and turns its data back into a JSON string.
     */
    private HttpManager(Builder builder){
       this.url = builder.url;
       this.count = builder.count;
       this.type = builder.type;
       this.parames = builder.parames;
       this.isExist = builder.isExist;
       this.context = builder.context;
        gson = new Gson();
    }

    //添加值
    public void   addData(){

        // A missing Context throws here, before any client is built.
        if (null==context){
            LogUtils.e(TAG,"网络请求必须传入Context！！");
            throw  new RuntimeException("网络请求必须传入Context");
        }

        final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        OkHttpClient okHttpClient  = builder.build();

        // No converter factory is added, so only Retrofit's built-in handling of ResponseBody,
        // RequestBody and string-valued maps is available.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        apiService = retrofit.create(ApiService.class);

        // The version code stays 0 if the package lookup below throws NameNotFoundException.
        int  versionCode = 0;

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            versionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // A null map can arrive through setParames; replacing it gives the loop and the request
        // below a map instead of null.
        if (parames==null){
            parames = new HashMap<>();
        }
        //打印日志（记录请求参数）
        JSONObject jsonObject = new JSONObject();
        // The JSON copy serves only the log line; a JSONException on one entry skips that entry
        // and keeps the rest.
        if (!parames.isEmpty()){
           for (Map.Entry<String,String> entry : parames.entrySet()){
               try {
                   jsonObject.put(entry.getKey(),entry.getValue());
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }
           LogUtils.e("param",jsonObject.toString());
        }


        //被观察者
        Observable.create(new ObservableOnSubscribe<Map<String,String>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, String>> emitter) throws Exception {
                emitter.onNext(parames);
            }
        })
        .flatMap(new Function<Map<String, String>, ObservableSource<Response<ResponseBody>>>() {
            @Override
            public ObservableSource<Response<ResponseBody>> apply(Map<String, String> emittedParames) throws Exception {

                LogUtils.e(TAG,"apply: 标记的日志~~~~~~~~");
                // Passing a Map selects the form-encoded getResult overload, so each entry becomes
                // a url-encoded field posted to url.
                return apiService.getResult(url,parames);
            }
        })
        .flatMap(new Function<Response<ResponseBody>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Response<ResponseBody> responseBodyResponse) throws Exception {
                // string() reads the whole body into memory and can be called only once per
                // response.
                String    body = responseBodyResponse.body().string();
                LogUtils.e(TAG, " body is "+body);
                Observable<?> observable = null;

                //集合
                switch (type){

                    case TYPE_LIST:
                        observable = Observable.just(gson.fromJson(body,HttpBaseListDataBean.class));
                        break;
                    case TYPE_OBJECT:
                        observable = Observable.just(gson.fromJson(body,HttpBaseObjectDataBean.class));
                        break;
                }
                return observable;
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {

                if (null==listener){

                   return;
                }


                if (o instanceof    HttpBaseListDataBean ){

                   HttpBaseListDataBean  dataBean  =  (HttpBaseListDataBean)  o;

                    // Error code 0 means success and 1 means failure; any other code produces no
                    // callback. For example, error 0 with data holding two items sends those two
                    // items to the listener as a JSON array string.
                    switch (dataBean.getError()){

                            case 0:

                                // Null and empty lists are treated alike: both give the fixed
                                // message when isExist is false, and otherwise fall through to
                                // serialize the data.
                                if (dataBean.getData()==null) {

                                    if (!isExist) {

                                        listener.onSucceed("数据发送成功");
                                        return;
                                    }

                                } else if (dataBean.getData().isEmpty()) {

                                    if (!isExist)  {

                                        listener.onSucceed("数据发送成功");
                                        return;
                                    }
                                }
                                String  request  =  gson.toJson(dataBean.getData());
                                listener.onSucceed(request);
                                break;
                            case 1:

                                LogUtils.e(TAG,  " failed -> "+ dataBean.getMsg());
                                listener.onFailed(dataBean.getMsg());

                            break;

                        }

                }else if (o instanceof  HttpBaseObjectDataBean ){

                        HttpBaseObjectDataBean  dataBean  = (HttpBaseObjectDataBean) o ;

                        switch (dataBean.getError())    {

                            case 0:
                               // The object envelope has only the null check; any non-null data is
                               // serialized and passed on.
                               if (dataBean.getData() == null) {

                                    if (!isExist) {

                                        listener.onSucceed("数据发送成功");
                                        return;
                                    }
                               }

                                String  request = gson.toJson(dataBean.getData());

                                listener.onSucceed(request);
                                break;

                            case 1:

                                LogUtils.e(TAG, " failed -> "+ dataBean.getMsg());
                                listener.onFailed(dataBean.getMsg());
                                break;


                        }



                    }

                }

            @Override
            public void onError(Throwable e) {

                LogUtils.e(TAG,"HTTP ERROR : "+e.toString());

                if (null!=listener){
                    listener.onError();
                }


            }

            @Override
            public void onComplete() {

            }

        });



    }









    /**
     * Builder 构造者模式
     */
    public static class Builder{

        private Context context;  //上下文

        private String url;       //http请求url

        private String count = "0"; //记录用户数量

        private  UserType  type  = UserType.TYPE_OBJECT;  //记录数据类型

        private Map<String,String>  parames = new HashMap<>(); //请求参数

        private boolean isExist = true;

        public  Builder setContext(Context context){

            this.context = context;

            return  this;
        }


        public  Builder  setUrl(@NonNull String  url){

            this.url = url;
            return  this;

        }

        public Builder setUserCount(@Nullable String  userCount){
            this.count = userCount;
            return  this;
        }

        public  Builder  setUserType(@NonNull UserType  type){
            this.type = type;
            return  this;
        }

        /**
         * The Builder stores the caller's map itself, not a copy, so entries added after build
         * still go into the request.
         */
        public  Builder setParames(@NonNull Map<String,String>  parames){

            this.parames = parames;
            return  this;

        }


        //构建HttpManager
        public HttpManager build(){
             // Each build makes a new HttpManager, and nothing is sent until addData is called on
             // it.
             return  new HttpManager(this);
        }






    }
}
