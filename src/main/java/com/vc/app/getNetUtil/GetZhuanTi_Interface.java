/*
 * Declares a Retrofit form POST that sends an int beginNum offset and parses the reply as Zhuanti.
 */
package com.vc.app.getNetUtil;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GetZhuanTi_Interface {
    @FormUrlEncoded
    @POST("http://203.0.113.10/vc/phpcode/getZhuanTi.php?")
    Call<Zhuanti> getCall(@Field("beginNum") int beginnum);
}
