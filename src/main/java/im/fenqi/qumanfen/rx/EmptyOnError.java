/*
 * Error consumer singleton that ignores every throwable, for subscriptions whose failures need no
 * handling.
 */
package im.fenqi.qumanfen.rx;

import io.reactivex.functions.Consumer;

/**
 * 空错误处理
 */
public enum EmptyOnError implements Consumer<Throwable> {
    INSTANCE;

    @Override
    public void accept(Throwable throwable) {

    }
}
