/*
 * Shows one picture, loaded by Picasso from the URL in the "image" extra, and lets the user pinch
 * and drag it. Touches on the image view go straight to a DefaultZoomableController, which reports
 * each new transform back through onTransformChanged. updateBounds is called both when the
 * download succeeds and when the view is laid out, since either may come first. It acts only once
 * both have happened. It then fits the picture into the view and gives the fitted rectangle to the
 * controller, and the matrix drawn is the fit followed by the controller's transform.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.facebook.samples.zoomable.DefaultZoomableController;
import prisaro.artacomputer.com.childrenpark.utils.facebook.samples.zoomable.ZoomableController;

public class BookZoomAbleActivity extends AppCompatActivity implements ZoomableController.Listener {

    private ImageView imageView;
    private ZoomableController zoomableController;
    // fits the picture into the view; the controller's transform is applied on top of it
    private final Matrix baseMatrix = new Matrix();
    /**
     * Set only in Picasso's success callback. Until then the view holds the placeholder, whose
     * size must not be used for fitting.
     */
    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_zoom_able);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.picture));
        ImageView leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        zoomableController = DefaultZoomableController.newInstance();
        zoomableController.setListener(this);

        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return zoomableController.onTouchEvent(event);
            }
        });
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateBounds();
            }
        });
        Picasso.get().load(getIntent().getStringExtra("image")).placeholder(R.drawable.placeholder).error(R.drawable.error)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        loaded = true;
                        updateBounds();
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure the error drawable stays and loaded stays false, so
                        // updateBounds never sets up the controller.
                        e.printStackTrace();
                    }
                });

        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), typeface);
    }

    private void updateBounds() {
        Drawable drawable = imageView.getDrawable();
        // Also returns before the first layout, while the width is still 0.
        if (!loaded || imageView.getWidth() == 0) return;
        RectF viewBounds = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
        RectF imageBounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // CENTER scales evenly by the smaller ratio and then centres. For example, a 16 x 16
        // picture in a 480 x 800 view gets scale min(30, 50) = 30, so it covers 480 x 480 and is
        // shifted down by (800 - 480) / 2 = 160.
        baseMatrix.setRectToRect(imageBounds, viewBounds, Matrix.ScaleToFit.CENTER);
        // imageBounds becomes where the picture sits in the view, (0, 160, 480, 640) in that
        // example, and the controller receives this as its image bounds.
        baseMatrix.mapRect(imageBounds);
        // Without the MATRIX scale type the view ignores setImageMatrix.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        zoomableController.setViewBounds(viewBounds);
        zoomableController.setImageBounds(imageBounds);
        zoomableController.setEnabled(true);
        onTransformChanged(zoomableController.getTransform());
    }

    @Override
    public void onTransformChanged(Matrix transform) {
        // Copies baseMatrix so composing never changes the fit. postConcat applies the
        // controller's transform after the fit, so it works in view coordinates.
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(transform);
        imageView.setImageMatrix(matrix);
    }
}
