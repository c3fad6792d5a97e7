/*
 * Declares the HTTP endpoints as a Retrofit interface that QumanfenApi turns into an
 * implementation; being package-private, it is reached from outside this package only through
 * those static wrappers. Each method returns an RxJava2 Observable; most wrap their payload in
 * Result, while the calls to absolute URLs return raw types. The annotations decide where each
 * argument goes: @Path fills the braces in the route, @Query appends a parameter, @Body is
 * serialized by the Gson converter, and @Url replaces the whole address.
 */
package im.fenqi.qumanfen.api;

import com.google.gson.JsonObject;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Paths without a leading slash resolve against the base URL's path; since that base has no path,
 * they reach the same root as the slash-prefixed ones.
 */
interface QumanfenService {

    /**
     * 获取地址信息
     */
    @GET("/superapp/openAccountCenter/areas/supportedAreas")
    Observable<Result<ArrayList<ProvinceInfo>>> getAddress();

    @GET
    Observable<WxTokenResp> getWxAccessToken(@Url String url, @Query("appid") String appId, @Query("secret") String secret,
                                    @Query("code") String code, @Query("grant_type") String grantType);

    @GET
    Observable<WxBindResp> getWxUserInfo(@Url String url, @Query("access_token") String accessToken, @Query("openid") String openId);

    /**
     * The WxUserInfo object is serialized by Gson as the POST body, and the raw Result carries no
     * typed payload.
     */
    @POST("/superapp/openAccountCenter/userInfo/weixinInfo")
    Observable<Result> uploadWechatInfo(@Body WxUserInfo info);

    //行业
    @GET("/superapp/openAccountCenter/enums/secondaryEnums")
    Observable<Result<ArrayList<Industry>>> getIndustryInfo(@Query("typeName") String typeName);

    /**
     * Returns a raw JsonObject instead of a Result, so no envelope is expected from this address.
     */
    @GET
    Observable<JsonObject> getWebManifest(@Url String url);

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

    //获取验证码
    @GET("/jdmdxcredit/authentication/code")
    Observable<Result> getValidationCode(@Query("mobile") String mobile, @Query("appName") String appName,
                                @Query("deviceToken") String deviceToken, @Query("ip") String ip);

    //验证登录/注册
    @POST("/jdmdxcredit/authentication")
    Observable<Result<LoginResp>> authentication(@Body Login info);

    //获取开卡状态
    @GET("/jdmdxcredit/credit/application/{userId}/status")
    Observable<Result<UserStatus>> getUserStatus(@Path("userId") String userId);

    //获取首页信息
    @GET("jdmdxloan/native/homepage")
    Observable<Result<CashPageInfo>> getJdHomePageInfo(@Query("userId") String userId);

    //首页按钮动作
    @GET("jdmdxloan/native/homepage/click")
    Observable<Result<CashPageBtnAction>> getJdHomePageBtnAction(@Query("userId") String userId, @Query("cardId") int cardId);

    //现金贷覆盖页面信息
    @GET("/jdmdxloan/native/configinfo")
    Observable<Result<JdCashLoanInfo>> getGuidePageInfo(@Query("viewType") String viewType, @Query("userId") String userId, @Query("mobile") String mobile);

    //提交开卡申请信息
    @POST("/jdmdxcredit/openCard/credit/application")
    Observable<Result> createOpenCardApply(@Body JsonObject body);

    //贷款预审;订单增加(提现)
    @GET("/jdmdxloan/withdraw/pre")
    Observable<Result<WithdrawInfo>> createWithdrawApply(@Query("userId") String userId, @Query("loan") int amount);

    //埋点
    @POST("/jdmdx-trace/trace")
    Observable<Result> ubt(@Body UbtInfo ubt);

    //vip等级信息
    @GET("/jdmdxmember/userLevel/summary/{userId}")
    Observable<Result<VipLevelInfo>> getVipLevelInfo(@Path("userId") String userId);

    //用户等级
    @GET("/jdmdxmember/userLevel/status/{userId}")
    Observable<Result<UserLevelInfo>> getUserLevel(@Path("userId") String userId);

    //首页弹窗信息
    @GET("/jdmdxmember/activity/{userId}/alert/qmf")
    Observable<Result<List<PromotionInfo>>> getHomePromotionInfo(@Path("userId") String userId);

    //首页banner信息
    @GET("/jdmdxmember/activity/{userId}/banner/qmf")
    Observable<Result<List<BannerInfo>>> getHomeBannerInfo(@Path("userId") String userId, @Query("type") int type);

    /**
     * The user id goes into the path, and the payload is a single Boolean inside Result.
     */
    @GET("/jdmdxmember/invite/{userId}/entrance")
    Observable<Result<Boolean>> checkShowInviteFriends(@Path("userId") String userId);

    @GET("http://wechat.lender.example/wechat-api/extra/remote-ip")
    Observable<Result<JsonObject>> getRemoteIp(@Query("from") String from);

    /**
     * Both identifiers go as query parameters; the same pair is also sent by getUserInfo below.
     */
    @GET("/jdmdxcredit/superapp/mypage/homepage")
    Observable<Result<HomePage>> getHomePage(@Query("userId") String userId, @Query("userTag") String userTag);

    /**
     * Same query pair as getHomePage, but the payload is read into User.
     */
    @GET("/jdmdxcredit/superapp/mypage/settings")
    Observable<Result<User>> getUserInfo(@Query("userId") String userId, @Query("userTag") String userTag);

    /**
     * The DeviceInfo object is serialized by Gson as the POST body.
     */
    @POST("/jdmdxcredit/superapp/device/common")
    Observable<Result> postCommonDeviceInfo(@Body DeviceInfo deviceInfo);

    /**
     * serverName selects which configuration set comes back, as a map of string keys to string
     * values.
     */
    @GET("/com.lender.jdmdx.credit/jdmdx-credit/system-config/map")
    Observable<Result<Map<String, String>>> getOnlineConfig(@Query("serverName") String serverName);
}
