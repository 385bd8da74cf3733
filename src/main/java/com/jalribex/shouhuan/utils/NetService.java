package com.jalribex.shouhuan.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalribex.shouhuan.entity.Result;
import com.jalribex.shouhuan.entity.UserInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The account server's calls (Retrofit, Gson). Each posts a form and answers a {@link Result}.
 * The server's address is the one NetUtils reads; the instance is rebuilt when it changes.
 */
public class NetService {

    interface Api {
        @FormUrlEncoded
        @POST("login")
        Call<Result<String>> login(@FieldMap Map<String, Object> map);

        @FormUrlEncoded
        @POST("signUp")
        Call<Result<String>> signUp(@FieldMap Map<String, Object> map);

        @FormUrlEncoded
        @POST("getSmsCode")
        Call<Result<String>> getSmsCode(@FieldMap Map<String, Object> map);

        @FormUrlEncoded
        @POST("findPsd")
        Call<Result<String>> findPsd(@FieldMap Map<String, Object> map);

        @FormUrlEncoded
        @POST("updateUserInfo")
        Call<Result<String>> updateUserInfo(@FieldMap Map<String, Object> map);
    }

    private static NetService instance;
    private final String baseUrl;
    private final Api api;

    private NetService(String baseUrl) {
        this.baseUrl = baseUrl;
        api = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build().create(Api.class);
    }

    public static synchronized NetService getInstance() {
        String url = NetUtils.server();
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new NetService(url);
        }
        return instance;
    }

    public void login(Map<String, Object> map, Callback<Result<String>> callback) {
        api.login(map).enqueue(callback);
    }

    public void signUp(Map<String, Object> map, Callback<Result<String>> callback) {
        api.signUp(map).enqueue(callback);
    }

    public void getSmsCode(Map<String, Object> map, Callback<Result<String>> callback) {
        api.getSmsCode(map).enqueue(callback);
    }

    public void findPsd(Map<String, Object> map, Callback<Result<String>> callback) {
        api.findPsd(map).enqueue(callback);
    }

    /** Posts the profile's fields (gender, birthday, height, weight, userId) as a form. */
    public void updateUserInfo(UserInfo info, Callback<Result<String>> callback) {
        Gson gson = new Gson();
        Map<String, Object> map = gson.fromJson(gson.toJson(info), new TypeToken<Map<String, Object>>() {}.getType());
        api.updateUserInfo(map).enqueue(callback);
    }
}
