/*
 * Draws a horizontal rainbow strip and lets the user choose a hue by x position. The strip width,
 * cached on first draw, maps linearly onto 0 to 360 degrees for both the gradient and the black
 * marker line. Touches set the angle, redraw and notify the listener, while setCurrentHueAngle
 * only stores it.
 */
package de.meldalor.rcoid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

public class HueView extends ImageView {

    protected int breite = 0;

    private OnHueChangedListener mListener = null;
    protected myApplication myApp = null;
    protected int dpSize = 2;
    /**
     * Seven evenly spaced stops from red back to red, 60 degrees apart, so x / breite * 360
     * matches the hue drawn at x.
     */
    protected final int[] rainbowColors = new int[]{0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff,
            0xffff00ff, 0xffff0000};
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectorPaint;
    protected float inPixels;
    protected float currentAngle;

    {
        mSelectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectorPaint.setColor(0xff000000);

        inPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, getResources()
                .getDisplayMetrics());
        // The marker line is 2 dp wide.
        mSelectorPaint.setStrokeWidth(inPixels);
    }

    public HueView(Context context) {
        super(context);
    }

    public HueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (breite == 0) {
            // Init
            breite = canvas.getWidth();
            LinearGradient rainbow = new LinearGradient(0, 0, breite, 0,
                    rainbowColors, null, Shader.TileMode.CLAMP);
            mPaint.setShader(rainbow);
            mPaint.setStyle(Paint.Style.FILL);

        }

        int height = canvas.getHeight();
        canvas.drawRect(0, 0, breite, height, mPaint);

        // Example with breite 400: angle 90 draws the marker at x = 100.
        canvas.drawLine(currentAngle / 360.0f * breite, 0, currentAngle
                / 360.0f * breite, height, mSelectorPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:

                // x is used without clamping; on a 400-pixel strip, x = 100 gives 90 degrees and x
                // = 400 gives 360.
                currentAngle = event.getX() / breite * 360.0f;
                invalidate();

                if (mListener != null) {
                    mListener.hueChanged(currentAngle);
                }

                // Consuming ACTION_DOWN keeps MOVE events coming, so dragging updates the hue
                // continuously.
                return true;
        }
        return super.onTouchEvent(event);
    }

    public float getCurrentHueAngle() {
        return currentAngle;
    }

    /**
     * Stores only: the caller must invalidate for the marker to move, and the listener is not
     * called.
     */
    public void setCurrentHueAngle(float hue) {
        currentAngle = hue;
    }

    public void setOnHueChangedListener(OnHueChangedListener listener) {
        mListener = listener;
    }

    public interface OnHueChangedListener {
        void hueChanged(float hue);
    }
}
