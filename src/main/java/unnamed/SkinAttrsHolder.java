/*
 * Implemented by objects that can supply a default SkinAttributes set.
 */
package unnamed;

public interface SkinAttrsHolder {
    SkinAttributes getDefaultSkinAttrs();
}
