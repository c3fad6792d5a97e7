/*
 * Offers a static front over one Retrofit-generated service, built once when the class loads, with
 * a Gson converter from GsonUtils.forApi() and an RxJava2 call adapter. Every public method
 * forwards to that service and returns a cold Observable, so no request is sent until a caller
 * subscribes. Many wrappers fix one query or path value, so callers pass only user data. One
 * header interceptor instance is shared by the HTTP client and by addHeader/removeHeader, so
 * callers can change headers after the client is built.
 */
package im.fenqi.qumanfen.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import im.fenqi.qumanfen.api.interceptor.DefaultInterceptor;
import im.fenqi.qumanfen.api.interceptor.HeaderInterceptor;
import im.fenqi.qumanfen.api.interceptor.HttpLoggerInterceptor;
import im.fenqi.qumanfen.util.GsonUtils;
import im.fenqi.qumanfen.model.BannerInfo;
import im.fenqi.qumanfen.model.CashPageBtnAction;
import im.fenqi.qumanfen.model.CashPageInfo;
import im.fenqi.qumanfen.model.DeviceInfo;
import im.fenqi.qumanfen.model.HomePage;
import im.fenqi.qumanfen.model.Industry;
import im.fenqi.qumanfen.model.JdCashLoanInfo;
import im.fenqi.qumanfen.model.Login;
import im.fenqi.qumanfen.model.LoginResp;
import im.fenqi.qumanfen.model.PromotionInfo;
import im.fenqi.qumanfen.model.ProvinceInfo;
import im.fenqi.qumanfen.model.Result;
import im.fenqi.qumanfen.model.UbtInfo;
import im.fenqi.qumanfen.model.User;
import im.fenqi.qumanfen.model.UserLevelInfo;
import im.fenqi.qumanfen.model.UserStatus;
import im.fenqi.qumanfen.model.VipLevelInfo;
import im.fenqi.qumanfen.model.WithdrawInfo;
import im.fenqi.qumanfen.model.WxBindResp;
import im.fenqi.qumanfen.model.WxTokenResp;
import im.fenqi.qumanfen.model.WxUserInfo;

import io.reactivex.Observable;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import network.tools.core.InterceptorHolder;

import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class QumanfenApi {

    /**
     * Assigned once in the static block and never reassigned; every wrapper below goes through it.
     */
    private static QumanfenService service;

    /**
     * Created lazily by getHeaderInterceptor; the instance put into the client must be the same
     * one that addHeader and removeHeader edit.
     */
    private static HeaderInterceptor headerInterceptor;

    static {

        Gson gson = GsonUtils.forApi();

        // Paths that start with "/" resolve from the root of this base host, while absolute URLs
        // in an annotation or an @Url argument replace the base entirely.
        service = new Retrofit.Builder()
                .baseUrl("https://gw-api.lender.example")
                .client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(QumanfenService.class);
    }

    private static OkHttpClient createHttpClient() {
        // Application interceptors run in the order they are added: headers first, then
        // DefaultInterceptor, then the logger at Level.NONE, then the InterceptorHolder one, which
        // sees the request after the earlier ones have changed it.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(getHeaderInterceptor())
                .addInterceptor(new DefaultInterceptor())
                .addInterceptor(new HttpLoggerInterceptor()
                        .setLevel(HttpLoggerInterceptor.Level.NONE)
                        .setTag("qmf-http"))
                .addInterceptor(InterceptorHolder.get().getInterceptor())
                .eventListener(EventListener.NONE);

        // Each checked exception from this block is only printed, so a failure leaves OkHttp's own
        // default TLS setup in place and class loading still succeeds.
        try {

            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);

            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory overload needs the matching X509TrustManager, so the
            // socket factory is replaced only when exactly one X509 manager comes back; otherwise
            // the builder keeps its default.
            if (trustManagers.length == 1 && trustManagers[0] instanceof X509TrustManager) {

                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return builder.build();
    }

    /**
     * Returns the single shared interceptor and creates it on the first call; building the client
     * in the static block is that first call, so later header edits reach the same object the
     * client holds.
     */
    private static HeaderInterceptor getHeaderInterceptor() {

        if (headerInterceptor == null) {
            headerInterceptor = new HeaderInterceptor();
        }

        return headerInterceptor;
    }

    public static void addHeader(String key, String value) {
        // Edits the interceptor instance installed in the client, not a copy.
        getHeaderInterceptor().addHeader(key, value);
    }

    public static void removeHeader(String key) {
        getHeaderInterceptor().removeHeader(key);
    }

    /**
     * 获取地址信息
     */
    @Deprecated
    public static Observable<Result<ArrayList<ProvinceInfo>>> getAddress() {
        return service.getAddress();
    }

    @Deprecated
    public static Observable<WxTokenResp> getWxAccessToken(String appId, String secret, String code, String grantType) {

        // The absolute URL goes through @Url and bypasses the base URL, yet the request still
        // passes through this client's whole interceptor chain, header interceptor included.
        return service.getWxAccessToken("https://api.weixin.qq.com/sns/oauth2/access_token", appId, secret, code, grantType);
    }

    @Deprecated
    public static Observable<WxBindResp> getWxUserInfo(String accessToken, String openId) {

        return service.getWxUserInfo("https://api.weixin.qq.com/sns/userinfo", accessToken, openId);
    }

    @Deprecated
    public static Observable<Result> uploadWechatInfo(WxUserInfo info) {
        return service.uploadWechatInfo(info);
    }

    //行业
    @Deprecated
    public static Observable<Result<ArrayList<Industry>>> getIndustryInfo() {
        // The enum type name is fixed here, so callers cannot ask for other enum lists through
        // this wrapper.
        return service.getIndustryInfo("PDLIndustryType");
    }

    @Deprecated
    public static Observable<JsonObject> getWebManifest() {
        // Returns the raw JsonObject from an absolute URL, with no Result envelope.
        return service.getWebManifest("https://h5.lender.example/ltvfe/cl/manifest.json");
    }

    public static Observable<ResponseBody> downloadFile(String url) {
        // The service marks this call @Streaming, so the body is not buffered in memory; the
        // subscriber reads the stream and must close the ResponseBody.
        return service.downloadFile(url);
    }

    public static Observable<Result> getValidationCode(String mobile, String deviceToken, String ip) {
        // appName is always sent as "qumanfen"; the other three values are passed through as query
        // parameters.
        return service.getValidationCode(mobile, "qumanfen", deviceToken, ip);
    }

    public static Observable<Result<LoginResp>> authentication(String mobile, String validateCode) {
        // Wraps the two strings in a Login object that Gson serializes as the POST body.
        return service.authentication(new Login(mobile, validateCode));
    }

    //获取开卡状态
    public static Observable<Result<UserStatus>> getUserStatus(String userId) {
        return service.getUserStatus(userId);
    }

    //获取现金贷首页信息
    public static Observable<Result<CashPageInfo>> getJdHomePageInfo(String userId) {
        return service.getJdHomePageInfo(userId);
    }

    //现金贷首页按钮动作
    public static Observable<Result<CashPageBtnAction>> getJdHomePageBtnAction(String userId, int cardId) {
        return service.getJdHomePageBtnAction(userId, cardId);
    }

    //现金贷覆盖页面信息
    public static Observable<Result<JdCashLoanInfo>> getGuidePageInfo(String userId, String mobile) {
        // viewType is fixed to "loanMarket"; the user id and mobile number go as query parameters.
        return service.getGuidePageInfo("loanMarket", userId, mobile);
    }

    //提交开卡申请信息
    public static Observable<Result> createOpenCardApply(String userId, int amount) {

        // Builds the body by hand instead of using a model class; for example, userId "u1" and
        // amount 500 are sent as {"userId":"u1","loanAmount":500}.
        final JsonObject params = new JsonObject();
        params.addProperty("userId", userId);
        params.addProperty("loanAmount", amount);
        return service.createOpenCardApply(params);
    }

    //提现
    public static Observable<Result<WithdrawInfo>> createWithdrawApply(String userId, int amount) {
        // The amount is sent on a GET as the query parameter "loan", not in a body.
        return service.createWithdrawApply(userId, amount);
    }

    //埋点
    public static Observable<Result> ubt(UbtInfo ubtInfo) {
        return service.ubt(ubtInfo);
    }

    //vip等级信息
    public static Observable<Result<VipLevelInfo>> getVipLevelInfo(String userId) {
        return service.getVipLevelInfo(userId);
    }

    //用户等级
    public static Observable<Result<UserLevelInfo>> getUserLevel(String userId) {
        return service.getUserLevel(userId);
    }

    //首页弹窗信息
    public static Observable<Result<List<PromotionInfo>>> getHomePromotionInfo(String userId) {
        return service.getHomePromotionInfo(userId);
    }

    //首页banner信息
    public static Observable<Result<List<BannerInfo>>> getHomeBannerInfo(String userId) {
        // The banner type is fixed to 1, so only that banner category is requested.
        return service.getHomeBannerInfo(userId, 1);
    }

    public static Observable<Result<Boolean>> checkShowInviteFriends(String userId) {
        return service.checkShowInviteFriends(userId);
    }

    public static Observable<Result<JsonObject>> getRemoteIp() {
        // The "from" query parameter is always "android"; the endpoint is an absolute URL on a
        // different host from the base URL.
        return service.getRemoteIp("android");
    }

    public static Observable<Result<HomePage>> getHomePage(String userId, String userTag) {
        return service.getHomePage(userId, userTag);
    }

    public static Observable<Result<User>> getUserInfo(String userId, String userTag) {
        return service.getUserInfo(userId, userTag);
    }

    public static Observable<Result> postCommonDeviceInfo(DeviceInfo info) {
        return service.postCommonDeviceInfo(info);
    }

    public static Observable<Result<Map<String, String>>> getOnlineConfig() {
        // serverName is fixed to "appHlh"; the payload is a flat map of string keys to string
        // values.
        return service.getOnlineConfig("appHlh");
    }
}
