/*
 * Wraps another text transformation so that its output is then passed through EmojiCompat for
 * emoji replacement. The wrapped transformation may be null, in which case the source text goes
 * straight to emoji processing. Focus changes are forwarded to the wrapped transformation only
 * when it is present.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

public class EmojiTransformationMethod implements TransformationMethod {
    public final TransformationMethod transformationMethod;

    public EmojiTransformationMethod(TransformationMethod transformationMethod) {
        this.transformationMethod = transformationMethod;
    }

    public TransformationMethod getTransformationMethod() {
        return transformationMethod;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // Layout editor previews skip both the wrapped transformation and EmojiCompat and return
        // the source unchanged.
        if (view.isInEditMode()) {
            return source;
        }

        CharSequence charSequence = source;
        // A null result from the wrapped transformation is returned as null, with no emoji
        // processing.
        if (transformationMethod != null) {
            charSequence = transformationMethod.getTransformation(source, view);
        }

        // Only process emoji once the emoji data has finished loading
        return charSequence != null && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED ? EmojiCompat.get().process(charSequence) : charSequence;
    }

    /**
     * Focus changes have no effect on emoji, so they are only passed through to keep the wrapped
     * transformation's own behaviour.
     */
    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        if (transformationMethod != null) {
            transformationMethod.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }
}
