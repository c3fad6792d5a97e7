/*
 * A one-method listener that receives a single value of type T.
 */
package im.fenqi.qumanfen.ui.cash;

public interface Callback<T> {

    void onCallback(T t);

}
