/*
 * Extends JsBridge with access to the page fragment that owns the bridge.
 */
package im.fenqi.qumanfen.h5;

import im.fenqi.qumanfen.fragment.BasePageFragment;

/**
 * A bridge that belongs to one page fragment; widgets reach the page through it.
 */
public interface FragmentJsBridge extends JsBridge {

    BasePageFragment getFragment();
}
