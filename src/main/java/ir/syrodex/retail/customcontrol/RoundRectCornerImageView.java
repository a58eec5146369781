/*
 * An ImageView that clips its drawing to a rectangle whose left corners, right corners or both are
 * rounded with an 18-pixel radius. The sides come from the three-argument constructor or from the
 * radiusRight and radiusLeft XML attributes. onDraw builds the clip path from these on every draw
 * and then lets ImageView paint the image inside it.
 */
package ir.syrodex.retail.customcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import ir.syrodex.retail.R;

public class RoundRectCornerImageView extends ImageView {

    private Path path;
    private RectF rect;
    /**
     * Public and read on every draw, so a change takes effect at the next redraw.
     */
    public Boolean mRadiusRight = true, mRadiusLeft = true;
    private float radius = 18.0f;

    public RoundRectCornerImageView(Context context) {
        this(context, null);
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoundRectCornerImageView(Context context,Boolean mRadiusRight, Boolean mRadiusLeft) {
        super(context);
        this.mRadiusRight = mRadiusRight;
        this.mRadiusLeft  = mRadiusLeft;
        init();
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundRectCornerImageView, 0, 0);

        // Only the exact string "true" enables a side; a missing attribute reads as null, so false.
        String AttrRight = ta.getString(R.styleable.RoundRectCornerImageView_radiusRight);
        String AttrLeft = ta.getString(R.styleable.RoundRectCornerImageView_radiusLeft);
        ta.recycle();

        this.mRadiusRight = "true".equals(AttrRight);
        this.mRadiusLeft= "true".equals(AttrLeft);

        init();
    }

    private void init(){
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle is rebuilt from the current width and height each time, so the clip
        // follows size changes.
        rect = new RectF(0, 0, this.getWidth(), this.getHeight());

        // radius controls how round the selected corners are
        float []corners = new float[] { 0, 0,0, 0, 0, 0,0, 0 };

        // Path.addRoundRect takes x and y radius pairs for the top-left, top-right, bottom-right
        // and bottom-left corners in that order. Indices 0, 1, 6 and 7 are therefore the left
        // corners and indices 2 to 5 the right ones.
        if ( mRadiusLeft ) {
            corners[0] = radius;
            corners[1] = radius;
            corners[6] = radius;
            corners[7] = radius;
        }

        if ( mRadiusRight ) {
            corners[2] = radius;
            corners[3] = radius;
            corners[4] = radius;
            corners[5] = radius;
        }

        path.reset();
        path.addRoundRect(rect, corners, Path.Direction.CW);
        // Clipping before super.onDraw keeps the whole image inside the rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
