/*
 * Declares a parameterless Retrofit GET to another endpoint, also parsed into Film.
 */
package com.vc.app.getNetUtil;

import retrofit2.Call;
import retrofit2.http.GET;

public interface GetXiu_Interface {
    @GET("http://203.0.113.10/vc/phpcode/getRandFilm.php")
    Call<Film> getCall();
}
