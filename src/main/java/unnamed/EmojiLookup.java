/*
 * Declares emoji glyph lookups: drawables for text, index mapping for code points, characters and
 * composite pairs, and length, count and support checks.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface EmojiLookup {
    Drawable getDrawable(CharSequence charSequence);

    int getCodePointIndex(int i);

    int getCharIndex(char c);

    int measureLength(CharSequence charSequence);

    int getGlyphCount();

    boolean isSupported(int i);

    int getCompositeIndex(int first, int second);

    boolean isEmojiChar(char c);
}
