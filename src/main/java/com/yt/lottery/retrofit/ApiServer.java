/*
 * Declares Retrofit endpoints that return the same news list as RxJava Observables, fetched either
 * by a plain GET or by a form-encoded POST that pages through one category.
 */
package com.yt.lottery.retrofit;

import com.yt.lottery.model.LotteryModel;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface ApiServer {

    String BASE_URL = "http://a.sample-host.example";

    String CACHE = "GookLuck Cache: ";

    String CACHE_KEY = "";

    @GET("http://files.sample-host.example/api?m=user.news.getList")
    Observable<LotteryModel> getShuangseqiuList();

    /**
     * Each parameter becomes one form field in the body; both annotations use absolute URLs, which
     * Retrofit uses as given instead of resolving them against BASE_URL.
     */
    @FormUrlEncoded
    @POST("http://a.sample-host.example/api?m=user.news.getList")
    Observable<LotteryModel> getShuangseqiuList(@Field("category_id") int categoryId, @Field("page") int page, @Field("page_size") int pageSize);

}
