package im.fenqi.module.js.model;

/**
 * 用户信息，序列化后作为上下文的"user"交给页面（宿主不提供时为null）
 */
public class UserInfo {
}
