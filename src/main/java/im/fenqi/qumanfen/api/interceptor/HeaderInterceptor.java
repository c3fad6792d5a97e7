/*
 * Keeps a changeable set of headers and copies the current set onto every outgoing OkHttp request.
 */
package im.fenqi.qumanfen.api.interceptor;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts every header added here on each request that passes through, replacing a header of the
 * same name. Headers are added and removed on the main thread while requests run on io threads,
 * so the map is a concurrent one.
 */
public class HeaderInterceptor implements Interceptor {

    private final Map<String, String> headers = new ConcurrentHashMap<>();

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void removeHeader(String key) {
        headers.remove(key);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // Each request gets the headers present when it is intercepted. ConcurrentHashMap
        // iteration is weakly consistent, so a change made during the loop may or may not show.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces any value of the same name, so a header set here wins over one
            // already on the request.
            builder.header(header.getKey(), header.getValue());
        }
        return chain.proceed(builder.build());
    }
}
