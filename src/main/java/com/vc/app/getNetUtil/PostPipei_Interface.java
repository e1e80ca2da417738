/*
 * Declares a Retrofit form POST that sends filmid, headimg and roomid together as form fields and
 * parses the reply as Check.
 */
package com.vc.app.getNetUtil;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PostPipei_Interface {
    @FormUrlEncoded
    @POST("http://203.0.113.10/vc/phpcode/postPipei.php?")
    Call<Check> getCall(@Field("filmid") String filmid,
                        @Field("headimg") String headimg,
                        @Field("roomid") String roomid);
}
