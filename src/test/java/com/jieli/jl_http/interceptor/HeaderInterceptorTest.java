/*
 * Sends two requests through an OkHttp client built with the interceptor to a local MockWebServer.
 * It then reads back, in the order sent, the X-JL-TOKEN header the server received with each
 * request.
 */
package com.jieli.jl_http.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Job 6: the token header on requests sent through an OkHttp client with the interceptor.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderInterceptorTest {

    @Test
    public void dropsAnEmptyTokenAndKeepsAGivenOne() throws Exception {
        MockWebServer server = new MockWebServer();
        // One queued response for each of the two requests sent below.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        server.start();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor()).build();
        for (String token : new String[]{"", "abc"}) {
            client.newCall(new Request.Builder().url(server.url("/")).header("X-JL-TOKEN", token).build())
                    .execute().close();
        }
        // The empty token arrives with no X-JL-TOKEN header at all, not an empty one; "abc" passes
        // through unchanged.
        assertNull(server.takeRequest().getHeader("X-JL-TOKEN"));
        assertEquals("abc", server.takeRequest().getHeader("X-JL-TOKEN"));
        server.shutdown();
    }
}
