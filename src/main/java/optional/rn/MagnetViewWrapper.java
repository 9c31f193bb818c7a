/*
 * Owns at most one floating MagnetIconView and the FrameLayout it lives in, which is held weakly.
 * show builds the view once and adds it to the remembered container, if there is one. attachTo and
 * detachFrom find a window's content layout and move the view into or out of it. A container
 * passed before the view exists is only remembered, so the view joins it when show later builds
 * it. remove takes the view down on the main thread and forgets it, so a later show builds a new
 * one.
 */
package optional.rn;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.core.view.ViewCompat;

import com.bytedance.ttgame.module.rn.impl.R;

import java.lang.ref.WeakReference;

public class MagnetViewWrapper {
    private MagnetView magnetView;
    private WeakReference<FrameLayout> containerRef;
    @LayoutRes
    private int layoutRes = R.layout.en_floating_view;
    @DrawableRes
    private int iconRes = R.drawable.settings;
    private ViewGroup.LayoutParams layoutParams = createLayoutParams();

    public MagnetViewWrapper remove() {
        // Posted to the main looper so the view is removed on the UI thread, whichever thread
        // calls remove.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (magnetView == null) {
                    return;
                }
                if (magnetView.getParent() != null) {
                    if (getContainer() != null) {
                        getContainer().removeView(magnetView);
                    }
                }
                magnetView = null;
            }
        });

        return this;
    }

    private void ensureView() {
        // Synchronized so concurrent show calls build and add only one view.
        synchronized (this) {
            if (magnetView != null) {
                return;
            }
            MagnetIconView view = new MagnetIconView(BridgeHost.getInstance().getContext(), layoutRes);
            this.magnetView = view;
            view.setLayoutParams(layoutParams);
            view.setIconImage(iconRes);

            addToContainer(view);
        }
    }

    public MagnetViewWrapper show() {
        ensureView();
        return this;
    }

    public MagnetViewWrapper attachTo(Window window) {
        attachToLayout(findContentView(window));
        return this;
    }

    public MagnetViewWrapper attachToLayout(FrameLayout layout) {
        // With no view yet, the layout is only remembered for a later show to add to; a null
        // layout clears the remembered container.
        if (layout == null || magnetView == null) {
            this.containerRef = new WeakReference<>(layout);
            return this;
        }
        if (magnetView.getParent() == layout) {
            return this;
        }

        // A view can have only one parent, so it is taken out of its old container before being
        // added here.
        if (magnetView.getParent() != null) {
            ((ViewGroup) magnetView.getParent()).removeView(magnetView);
        }
        this.containerRef = new WeakReference<>(layout);
        layout.addView(magnetView);
        return this;
    }

    public MagnetViewWrapper detachFrom(Window window) {
        detachFromLayout(findContentView(window));
        return this;
    }

    public MagnetViewWrapper detachFromLayout(FrameLayout layout) {
        // Removes the view only while it is attached to a window. The container is forgotten only
        // if it is this same layout, so detaching another window keeps the current one.
        if (magnetView != null && layout != null && ViewCompat.isAttachedToWindow(magnetView)) {
            layout.removeView(magnetView);
        }
        if (getContainer() == layout) {
            containerRef = null;
        }
        return this;
    }

    public MagnetViewWrapper setListener(MagnetClickListener clickListener) {
        if (magnetView != null) {
            magnetView.setMagnetViewListener(clickListener);
        }
        return this;
    }

    private void addToContainer(View view) {
        if (getContainer() == null) {
            return;
        }
        getContainer().addView(view);
    }

    private FrameLayout getContainer() {
        if (containerRef == null) {
            return null;
        }
        return containerRef.get();
    }

    private FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom-start gravity with these margins places the view 13 px from the left and 500 px
        // above the bottom of the content frame.
        lp.gravity = Gravity.START | Gravity.BOTTOM;
        lp.setMargins(13, lp.topMargin, lp.rightMargin, 500);
        return lp;
    }

    private FrameLayout findContentView(Window window) {
        if (window == null) {
            return null;
        }
        FrameLayout frameLayout = null;
        try {
            // The android.R.id.content child of the decor view is the activity's content frame.
            // Any exception is printed and yields null, which attachToLayout treats as no
            // container.
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            frameLayout = decorView.findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frameLayout;
    }
}
