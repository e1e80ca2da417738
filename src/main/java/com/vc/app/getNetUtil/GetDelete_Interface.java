/*
 * Declares a Retrofit form POST that sends a roomid field and parses the reply into pipei.
 */
package com.vc.app.getNetUtil;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GetDelete_Interface {

    @FormUrlEncoded
    @POST("http://203.0.113.10/vc/phpcode/getDelete.php?")
    Call<pipei> getCall(@Field("roomid") String filmid);

}
