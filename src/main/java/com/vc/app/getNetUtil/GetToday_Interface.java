/*
 * Declares a parameterless Retrofit GET whose reply is parsed into Film.
 */
package com.vc.app.getNetUtil;

import retrofit2.Call;
import retrofit2.http.GET;

public interface GetToday_Interface {

    @GET("http://203.0.113.10/vc/phpcode/getLiveFilm.php")
    Call<Film> getCall();
}
