/*
 * OkHttp interceptor that passes each request on unchanged, except that it strips the X-JL-TOKEN
 * header when the header's first value is null or empty.
 */
package com.jieli.jl_http.interceptor;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request originRequest = chain.request();
        Request.Builder newRequestBuilder = originRequest.newBuilder();
        // Drop the token header when it is empty
        List<String> tokenList = originRequest.headers("X-JL-TOKEN");
        // Only the first value decides: with values "" and "abc", every X-JL-TOKEN header is
        // removed, because removeHeader drops all headers of that name.
        if (tokenList != null && tokenList.size() > 0) {
            String token = tokenList.get(0);
            if (token == null || token.length() == 0) {
                newRequestBuilder.removeHeader("X-JL-TOKEN");
            }
        }
        return chain.proceed(newRequestBuilder.build());
    }
}
