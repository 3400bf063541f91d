/*
 * Plugs into the OkHttp interceptor chain and hands every request straight to
 * RetrofitClient.interceptHeaders, returning whatever response that method produces.
 */
package com.brasavio.store.data.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Interceptor that delegates to RetrofitClient.interceptHeaders().
 */
public final class ApiInterceptor implements Interceptor {
    @Override
    public final Response intercept(Chain chain) throws IOException {
        return RetrofitClient.interceptHeaders(chain);
    }
}
