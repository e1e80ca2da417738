/*
 * Declares a Retrofit form POST that sends a user id with an image, title and price, all as
 * strings, and parses the reply as Check.
 */
package com.vc.app.getNetUtil;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PostTicket_Interface {

    @FormUrlEncoded
    @POST("http://203.0.113.10/vc/phpcode/postTicket.php?")
    Call<Check> getCall(@Field("userid") String userid,
                        @Field("image")String image,
                        @Field("title")String title,
                        @Field("price")String price);
}
