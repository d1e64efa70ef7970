/*
 * Turns touch events into a matrix for a zoomable view. A down event copies the current transform
 * and records the start positions. Each move rebuilds the active transform from that copy, scales
 * it by the finger spread, shifts it by the focus movement, and hands it to the listener. When a
 * finger lifts, a new gesture starts from the remaining fingers, so the image does not jump.
 */
package prisaro.artacomputer.com.childrenpark.utils.facebook.samples.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Zooms with two fingers (scale by the change of their distance, around their midpoint) and
 * moves with one. Each gesture starts from the transform the previous one left.
 */
public class DefaultZoomableController implements ZoomableController {

    private Listener mListener;
    private boolean mIsEnabled = false;
    private final RectF mViewBounds = new RectF();
    private final RectF mImageBounds = new RectF();
    /**
     * Transform at gesture start. Each move is applied to a fresh copy of it, so moves do not
     * compound.
     */
    private final Matrix mPreviousTransform = new Matrix();
    private final Matrix mActiveTransform = new Matrix();
    private final float[] mTempValues = new float[9];

    /**
     * Number of tracked pointers, at most two; 0 means no gesture is active.
     */
    private int mPointerCount;
    private final int[] mIds = new int[2];
    private final float[] mStartX = new float[2];
    private final float[] mStartY = new float[2];

    public static DefaultZoomableController newInstance() {
        return new DefaultZoomableController();
    }

    @Override
    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void setViewBounds(RectF viewBounds) {
        mViewBounds.set(viewBounds);
    }

    @Override
    public void setImageBounds(RectF imageBounds) {
        mImageBounds.set(imageBounds);
    }

    @Override
    public Matrix getTransform() {
        // Returns the live field, not a copy, so it changes with the next move.
        return mActiveTransform;
    }

    @Override
    public float getScaleFactor() {
        mActiveTransform.getValues(mTempValues);
        // Only the x scale is read. It equals the y scale because every scale applied here is
        // uniform.
        return mTempValues[Matrix.MSCALE_X];
    }

    @Override
    public void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsEnabled)
            return false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                startGesture(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifting pointer still appears in this event, so its index is skipped.
                startGesture(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPointerCount == 0)
                    break;
                float[] x = new float[2], y = new float[2];
                for (int i = 0; i < mPointerCount; i++) {
                    int index = event.findPointerIndex(mIds[i]);
                    // If a tracked pointer is missing from the event, the whole move is ignored.
                    if (index < 0)
                        return true;
                    x[i] = event.getX(index);
                    y[i] = event.getY(index);
                }
                float startFocusX = focus(mStartX), startFocusY = focus(mStartY);
                mActiveTransform.set(mPreviousTransform);
                if (mPointerCount == 2) {
                    // Example: fingers that started 100 px apart and are now 150 px apart give a
                    // scale of 1.5 around the start midpoint. A zero start distance is skipped so
                    // there is no division by zero.
                    float startDistance = (float) Math.hypot(mStartX[1] - mStartX[0], mStartY[1] - mStartY[0]);
                    if (startDistance > 0) {
                        float scale = (float) Math.hypot(x[1] - x[0], y[1] - y[0]) / startDistance;
                        mActiveTransform.postScale(scale, scale, startFocusX, startFocusY);
                    }
                }
                // The focus shift is added last. For example, a midpoint moving from (200,300) to
                // (220,290) shifts by (20,-10).
                mActiveTransform.postTranslate(focus(x) - startFocusX, focus(y) - startFocusY);
                if (mListener != null)
                    mListener.onTransformChanged(mActiveTransform);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPointerCount = 0;
                break;
        }
        return true;
    }

    /**
     * Takes the current transform and the first two pointers (except the one at skipIndex, which
     * is lifting) as the start of a new gesture.
     */
    private void startGesture(MotionEvent event, int skipIndex) {
        mPreviousTransform.set(mActiveTransform);
        mPointerCount = 0;
        for (int i = 0; i < event.getPointerCount() && mPointerCount < 2; i++) {
            if (i == skipIndex)
                continue;
            mIds[mPointerCount] = event.getPointerId(i);
            mStartX[mPointerCount] = event.getX(i);
            mStartY[mPointerCount] = event.getY(i);
            mPointerCount++;
        }
    }

    private float focus(float[] values) {
        return mPointerCount == 2 ? (values[0] + values[1]) / 2 : values[0];
    }
}
