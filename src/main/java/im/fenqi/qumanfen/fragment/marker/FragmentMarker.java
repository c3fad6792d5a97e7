/*
 * Empty marker interface with no members to implement.
 */
package im.fenqi.qumanfen.fragment.marker;

public interface FragmentMarker {
}
