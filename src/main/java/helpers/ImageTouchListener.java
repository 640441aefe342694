/*
 * Each gesture starts from the view's current image matrix. Every move rebuilds the new matrix
 * from a saved copy, so movement is measured from where the gesture began rather than summed step
 * by step. mode chooses between pan and pinch and is reset whenever a finger lifts.
 */
package helpers;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves an ImageView's picture with one finger and pinch-zooms it with two, through the view's
 * image matrix.
 */
public class ImageTouchListener implements View.OnTouchListener {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private final Matrix matrix = new Matrix();
    /**
     * The matrix at the start of the current drag or pinch; every move resets matrix to it before
     * applying the total change.
     */
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    private float startSpacing;
    /**
     * Becomes NONE when any finger lifts, so moves with the remaining finger do nothing until a
     * new down.
     */
    private int mode = NONE;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The gesture starts from the matrix the picture is drawn with now, so switching
                // the view to MATRIX scaling does not move it.
                matrix.set(imageView.getImageMatrix());
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Fingers closer than 10px give no usable zoom ratio.
                startSpacing = spacing(event);
                if (startSpacing > 10f) {
                    savedMatrix.set(matrix);
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = ZOOM;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // E.g. a finger now 30px to the right of where it went down places the picture
                    // 30px to the right of where it started.
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM && event.getPointerCount() >= 2) {
                    // The scale is the finger spacing over the spacing at the start, about the
                    // point midway between the fingers.
                    float scale = spacing(event) / startSpacing;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }

        // The matrix is set on every event, even ones that changed nothing, which keeps the view
        // in step with matrix.
        imageView.setImageMatrix(matrix);
        // Returning true claims the whole gesture, so this listener receives every following
        // event.
        return true;
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
