package com.pelrotia.store.app;

import com.pelrotia.store.models.Apps;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface AppInterface {

    /**
     * The store's app list for a device type ("tv" or "mobile").
     */
    @GET("apps/{type}.json")
    Call<List<Apps>> getApps(@Path("type") String type);
}
