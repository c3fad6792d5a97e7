/*
 * A no-op link in the OkHttp chain, usable where an interceptor is required but nothing should
 * change.
 */
package im.fenqi.qumanfen.api.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Passes every request on unchanged.
 */
public class DefaultInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
