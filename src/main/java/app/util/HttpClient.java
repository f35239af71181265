/*
 * Runs a blocking GET through one OkHttp client shared by all calls, with 10-second connect and
 * read timeouts. Any IOException, or an IllegalArgumentException from a malformed URL, is logged
 * through Logger2 and becomes a null result, so callers only test for null.
 */
package app.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP GET for callers that run on their own thread.
 */
public class HttpClient {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * The body of the reply, or null when the request fails.
     */
    public static String get(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // The status code is never checked, so any reply that has a body returns that body as
            // text.
            return response.body() == null ? null : response.body().string();
        } catch (IOException | IllegalArgumentException e) {
            Logger2.error("HttpClient " + url + ": " + e);
            return null;
        }
    }
}
