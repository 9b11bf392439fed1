/*
 * Builds and shows center popups from the XPopup library: either the built-in confirm popup or a
 * custom view. Builder collects the options, show() applies them to the popup view when it runs on
 * the main thread, and ConfirmPopup wires its two buttons to dismiss and then call the listeners.
 * show() must come after asConfirm or asCustom, because it works on the stored popup.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.talvodex.fgw.R;

/**
 * The app's popups: a confirm popup or a custom one, shown over the screen's content.
 */
public abstract class PopupDialog {

    public static class Builder {
        public final Context context;
        public boolean destroyOnDismiss;
        public boolean dismissOnBackPressed = true;
        public boolean dismissOnTouchOutside = true;
        public boolean hasShadowBackground = true;
        /**
         * Fade-in length in milliseconds; the default 0 makes the popup appear at once.
         */
        public int animationDuration;
        /**
         * Corner radius in pixels for the content's outline; 0 leaves the corners square and
         * unclipped.
         */
        public float borderRadius;
        public CenterPopupView popup;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder isDestroyOnDismiss(boolean destroy) {
            destroyOnDismiss = destroy;
            return this;
        }

        public Builder dismissOnBackPressed(boolean dismiss) {
            dismissOnBackPressed = dismiss;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            dismissOnTouchOutside = dismiss;
            return this;
        }

        public Builder hasShadowBackground(boolean shadow) {
            hasShadowBackground = shadow;
            return this;
        }

        public Builder animationDuration(int duration) {
            animationDuration = duration;
            return this;
        }

        public Builder borderRadius(float radius) {
            borderRadius = radius;
            return this;
        }

        public Builder asCustom(CenterPopupView popup) {
            this.popup = popup;
            return this;
        }

        /** A title, a text and two buttons; without isHideCancel both buttons show. */
        public Builder asConfirm(String title, String content, String cancelText, String confirmText,
                                 ConfirmListener confirmListener, CancelListener cancelListener, boolean isHideCancel) {
            popup = new ConfirmPopup(context, title, content, cancelText, confirmText, confirmListener, cancelListener, isHideCancel);
            return this;
        }

        /** Pages call in on a background thread: the popup is shown on the main thread. */
        public CenterPopupView show() {
            final CenterPopupView view = popup;
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // The posted call reads popup again when it runs, so the builder should stay
                // unchanged until then. The returned view is not yet shown.
                new Handler(Looper.getMainLooper()).post(this::show);
                return view;
            }
            // With the shadow on, the root is filled with half-transparent black; otherwise it is
            // transparent.
            view.setBackgroundColor(hasShadowBackground ? 0x80000000 : Color.TRANSPARENT);
            // Only touches outside the content reach this listener, because the content itself is
            // made clickable below.
            view.setOnClickListener(v -> {
                if (dismissOnTouchOutside) view.dismiss();
            });
            // The popup root must be focusable in touch mode to receive the back key after
            // requestFocus.
            view.setFocusableInTouchMode(true);
            view.setOnKeyListener((v, keyCode, event) -> {
                // Both the down and up events of back are consumed, so the key never reaches the
                // screen beneath, even when dismissOnBackPressed is false. Dismissing only on up
                // closes the popup once per press.
                if (keyCode != KeyEvent.KEYCODE_BACK) return false;
                if (dismissOnBackPressed && event.getAction() == KeyEvent.ACTION_UP) view.dismiss();
                return true;
            });
            view.show();
            view.requestFocus();
            // The outline and click blocking apply to the first child, and only when the popup has
            // one.
            if (view.getChildCount() > 0) {
                View content = view.getChildAt(0);
                content.setClickable(true);
                content.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View v, Outline outline) {
                        // The outline is computed from the view's current size each time it is
                        // asked for, so it follows layout changes.
                        outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), borderRadius);
                    }
                });
                content.setClipToOutline(borderRadius > 0);
            }
            // Fades in from fully transparent over animationDuration milliseconds.
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(animationDuration);
            return view;
        }
    }

    public static class ConfirmPopup extends CenterPopupView {
        public final String title, content, cancelText, confirmText;
        public final ConfirmListener confirmListener;
        public final CancelListener cancelListener;
        public final boolean isHideCancel;

        public ConfirmPopup(Context context, String title, String content, String cancelText, String confirmText,
                            ConfirmListener confirmListener, CancelListener cancelListener, boolean isHideCancel) {
            super(context);
            this.title = title;
            this.content = content;
            this.cancelText = cancelText;
            this.confirmText = confirmText;
            this.confirmListener = confirmListener;
            this.cancelListener = cancelListener;
            this.isHideCancel = isHideCancel;
        }

        @Override
        public int getImplLayoutId() {
            // The layout must provide popup_title, popup_content, popup_cancel and popup_confirm,
            // which onCreate looks up.
            return R.layout.popup_confirm;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            ((TextView) findViewById(R.id.popup_title)).setText(title);
            ((TextView) findViewById(R.id.popup_content)).setText(content);
            TextView cancel = findViewById(R.id.popup_cancel);
            TextView confirm = findViewById(R.id.popup_confirm);
            // A null button text keeps the text given in the layout.
            if (cancelText != null) cancel.setText(cancelText);
            if (confirmText != null) confirm.setText(confirmText);
            // GONE removes the cancel button from the layout, not just its image.
            cancel.setVisibility(isHideCancel ? View.GONE : View.VISIBLE);
            cancel.setOnClickListener(v -> {
                // The popup is dismissed before the listener runs, and a null listener just closes
                // it.
                dismiss();
                if (cancelListener != null) cancelListener.onCancel();
            });
            confirm.setOnClickListener(v -> {
                dismiss();
                if (confirmListener != null) confirmListener.onConfirm();
            });
        }
    }
}
