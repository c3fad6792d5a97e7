package im.fenqi.qumanfen.rx;

import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * 生命周期感知接口, 支持RxLifecycle
 */
public interface LifecycleProvider {

    <T> LifecycleTransformer<T> bindToLifecycle();
}
