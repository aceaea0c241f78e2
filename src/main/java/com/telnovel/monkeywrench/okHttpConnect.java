package com.telnovel.monkeywrench;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP GET through OkHttp. Callers that need the answer run it off the main thread.
 */
public class okHttpConnect {

    // Returns the body; a reply that is not 2xx throws like a failed connection.
    public static String getRequest(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        // try-with-resources closes the response, which frees its connection even when a non-2xx
        // reply throws.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Failed to download: " + response);
            }
            // The body is read inside the try, because it cannot be read once the response is
            // closed.
            return response.body().string();
        }
    }
}
