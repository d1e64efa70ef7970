package prisaro.artacomputer.com.childrenpark.utils.facebook.samples.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * A controller in charge of zooming an image, including listening for touch events.
 */
public interface ZoomableController {

    /**
     * Receives the updated matrix each time the transform changes.
     */
    public interface Listener {
        public void onTransformChanged(Matrix transform);
    }

    public void setListener(Listener listener);

    /**
     * Sets the bounds in view-absolute coordinates of the view being zoomed.
     * Note! This is not the image bounds, but the view bounds!!
     */
    public void setViewBounds(RectF viewBounds);

    /**
     * Sets the bounds in image-relative coordinates of the image being zoomed.
     */
    public void setImageBounds(RectF imageBounds);

    /**
     * Gets the current transform.
     */
    public Matrix getTransform();

    /**
     * Handles touch events.
     */
    public boolean onTouchEvent(MotionEvent event);

    /**
     * Returns the active zoom scale factor: a value > 1 means we're zooming in
     */
    public float getScaleFactor();

    /**
     * Enables/disables zoomability.
     */
    public void setEnabled(boolean enabled);

    /**
     * Whether the zoomability is enabled or not.
     */
    public boolean isEnabled();
}
