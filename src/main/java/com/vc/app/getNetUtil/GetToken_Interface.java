/*
 * Declares a Retrofit form POST to an external token endpoint that sends a user id, name and
 * portrait URI and parses a Token.
 */
package com.vc.app.getNetUtil;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GetToken_Interface {


    @FormUrlEncoded
    @POST("https://api.cn.ronghub.com/user/getToken.json?")
    Call<Token> getCall(@Field("userId")String userId,
                        @Field("name") String username,
                        @Field("portraitUri") String uimg
    );

}
