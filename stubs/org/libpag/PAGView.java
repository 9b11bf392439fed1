// Stand-in for libpag's PAGView (org.libpag). The served libpag needs its native library, which is built
// for Android devices only and cannot load in the host here. This view keeps the animation it is given
// and draws nothing.
package org.libpag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PAGView extends View {

    private PAGFile composition;
    private int repeatCount;

    public PAGView(Context context) {
        super(context);
    }

    public PAGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setComposition(PAGFile composition) {
        this.composition = composition;
    }

    /** Nothing is drawn here, so there is nothing to start. */
    public void play() {
    }
}
