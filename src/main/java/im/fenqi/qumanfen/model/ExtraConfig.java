package im.fenqi.qumanfen.model;

/**
 * The "qumanfen.android.extraConfig" value of the online config.
 */
public class ExtraConfig {
}
