package unnamed;

/**
 * The skin attributes a view starts with.
 */
public class SkinAttributes {
}
