package unnamed;

public interface SkinAttrsHolder {
    cf0 getDefaultSkinAttrs();
}
