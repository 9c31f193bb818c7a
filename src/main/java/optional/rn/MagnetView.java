/*
 * A draggable floating view that follows the finger and, on release, animates to 13 px from the
 * nearer side edge of its parent. Touch down records the start position, raw touch point and time,
 * refreshes the parent bounds and stops any running snap. Moves then shift the view by the
 * finger's travel. Touch up snaps it to an edge and reports a click if the press was short. On
 * rotation to landscape the current Y is saved and restored on the next portrait settle.
 */
package optional.rn;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MagnetView extends FrameLayout {
    protected MagnetAnimator animator;
    private MagnetClickListener clickListener;

    public void setMagnetViewListener(MagnetClickListener listener) {
        this.clickListener = listener;
    }

    public MagnetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagnetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        animator = new MagnetAnimator();
        // Read once at creation; a drag cannot move the view's top above this height.
        statusBarTop = StatusBarUtils.getStatusBarHeight(getContext());
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordTouchDown(event);
                updateBounds();
                animator.stopAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                moveWithTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                clearSavedY();
                settleToEdge();
                // A click is decided only by time since DOWN: anything under 150 ms counts,
                // however far the finger moved.
                if (isQuickClick()) {
                    notifyClick();
                }
                break;
            default:
                break;
        }
        // Consuming every event, including DOWN, keeps the MOVE and UP events of the gesture
        // coming to this view.
        return true;
    }

    protected void notifyClick() {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    protected boolean isQuickClick() {
        return System.currentTimeMillis() - pressTime < 150;
    }

    private void moveWithTouch(MotionEvent event) {
        // Example: a view at x 100 touched at raw x 300, with the finger now at raw x 350, gives x
        // 150. Raw screen coordinates do not shift as the view itself moves.
        setX(startX + event.getRawX() - touchOffsetX);
        float y = startY + event.getRawY() - touchOffsetY;
        if (y < statusBarTop) {
            y = statusBarTop;
        }
        // Keeps the bottom edge inside the parent, using the height captured by updateBounds at
        // DOWN.
        if (y > parentHeight - getHeight()) {
            y = parentHeight - getHeight();
        }
        setY(y);
    }

    private float startX;
    private float startY;
    private float touchOffsetX;
    private float touchOffsetY;
    private long pressTime;

    private void recordTouchDown(MotionEvent event) {
        startX = getX();
        startY = getY();
        touchOffsetX = event.getRawX();
        touchOffsetY = event.getRawY();
        pressTime = System.currentTimeMillis();
    }

    protected int maxX;
    private int parentHeight;

    protected void updateBounds() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            maxX = parent.getWidth() - getWidth();
            parentHeight = parent.getHeight();
        }
    }

    public void settleToEdge() {
        moveToEdge(isLeftSide(), false);
    }

    public void moveToEdge(boolean isLeft, boolean isLandscape) {
        // Example: a parent 1080 wide and a view 120 wide give maxX 960, so the left target is x
        // 13 and the right target is x 947.
        float targetX = isLeft ? 13.0F : maxX - 13;
        float targetY = getY();
        // A saved landscape Y is used only when settling in portrait, then forgotten; a saved
        // value of exactly 0 counts as nothing saved.
        if (!isLandscape && savedY != 0) {
            targetY = savedY;
            clearSavedY();
        }
        // The floor here is 0, not the status bar height used while dragging.
        targetY = Math.max(0, targetY);
        targetY = Math.min(parentHeight - getHeight(), targetY);

        animator.startAnimation(targetX, targetY);
    }

    private boolean isAtLeft = true;
    private int statusBarTop;
    private float savedY;

    protected boolean isLeftSide() {
        // Also stores the side in isAtLeft, which the rotation handler reuses after the bounds
        // change. Example: maxX 960 gives middle 480, so x 479 counts as left.
        int middle = maxX / 2;
        isAtLeft = getX() < middle;
        return isAtLeft;
    }

    private void clearSavedY() {
        savedY = 0;
    }

    public class MagnetAnimator implements Runnable {
        private Handler handler = new Handler(Looper.getMainLooper());
        private long startTime;
        private float targetX;
        private float targetY;

        protected MagnetAnimator() {
        }

        void startAnimation(float targetX, float targetY) {
            this.targetX = targetX;
            this.targetY = targetY;
            startTime = System.currentTimeMillis();
            handler.post(this);
        }

        @Override
        public void run() {
            // only animate while the view hierarchy is attached
            if (getRootView() == null || getRootView().getParent() == null) {
                return;
            }
            // Each frame moves the view by progress times its remaining distance, and progress
            // reaches 1 at 400 ms. A view still 100 px from its target at 200 ms moves 50 px. The
            // first frame at or after 400 ms lands exactly on the target and does not repost.
            float progress = Math.min(1, (System.currentTimeMillis() - startTime) / 400f);
            float deltaX = (targetX - getX()) * progress;
            float deltaY = (targetY - getY()) * progress;
            translateBy(deltaX, deltaY);
            if (progress < 1) {
                handler.post(this);
            }
        }

        private void stopAnimation() {
            handler.removeCallbacks(this);
        }
    }

    private void translateBy(float dx, float dy) {
        setX(getX() + dx);
        setY(getY() + dy);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getParent() != null) {
            final boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            saveY(isLandscape);
            ((ViewGroup) getParent()).post(new Runnable() {
                @Override
                public void run() {
                    updateBounds();
                    moveToEdge(isAtLeft, isLandscape);
                }
            });
        }
    }

    /**
     * Only landscape saves; a portrait change leaves any earlier saved Y for moveToEdge to
     * restore.
     */
    private void saveY(boolean isLandscape) {
        if (isLandscape) {
            savedY = getY();
        }
    }
}
