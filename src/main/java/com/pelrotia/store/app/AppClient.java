package com.pelrotia.store.app;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppClient {

    /**
     * Address of the store server.
     */
    public static String BASE_URL = "http://localhost:8000/";

    public static Retrofit getClient() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks run on the main thread, as the fragments expect.
                .callbackExecutor(mainHandler::post)
                .build();
    }
}
