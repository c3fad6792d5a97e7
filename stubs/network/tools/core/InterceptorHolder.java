// Working replacement of the network tools' InterceptorHolder: holds the one interceptor the app's
// HTTP client adds last. When the system property "qumanfen.backend" names a base URL (such as
// http://127.0.0.1:PORT), every request's scheme, host and port are rewritten to it, absolute URLs
// of other hosts included; without the property requests pass on unchanged.
package network.tools.core;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class InterceptorHolder {

    public static final String BACKEND_PROPERTY = "qumanfen.backend";

    private static final InterceptorHolder INSTANCE = new InterceptorHolder();

    private final Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl backend = backendUrl();
            if (backend == null) {
                return chain.proceed(request);
            }
            HttpUrl url = request.url().newBuilder()
                    .scheme(backend.scheme())
                    .host(backend.host())
                    .port(backend.port())
                    .build();
            return chain.proceed(request.newBuilder().url(url).build());
        }
    };

    private InterceptorHolder() {
    }

    public static InterceptorHolder get() {
        return INSTANCE;
    }

    /** Never null. */
    public Interceptor getInterceptor() {
        return interceptor;
    }

    /** Read on every request, so the setting may be made after the client is built. */
    private static HttpUrl backendUrl() {
        String value = System.getProperty(BACKEND_PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return HttpUrl.parse(value.trim());
    }
}
