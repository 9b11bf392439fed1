package unnamed;

/**
 * Skin information a view carries under R.id.skin_tag.
 */
public class SkinTag {
}
