/*
 * Callbacks that HttpManager invokes on the main thread with a request's outcome.
 */
package com.sydera.gimeiwallper.model_comment.utils_http;

public interface HttpManagerListen {

    //获取成功
    void onSucceed(String  data);


    //失败返回
    void onFailed(String  error);

    //error
    void  onError();


}
