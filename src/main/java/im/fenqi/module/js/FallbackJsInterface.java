package im.fenqi.module.js;

/**
 * 页面的"Android"对象不是JsBridge时使用的接口(JsBridgeHelper)
 */
public interface FallbackJsInterface {

    // 更新上下文内的用户信息
    void updateContext();
}
