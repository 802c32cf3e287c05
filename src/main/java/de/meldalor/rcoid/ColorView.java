/*
 * Draws a square saturation/value field for one hue and lets the user pick a point in it. Hue,
 * saturation and value are kept as floats: SetMainColor and SetHue write them, touches set
 * saturation from x and value from y, and getColor rebuilds an opaque colour from all three. Each
 * touch redraws and reports the new colour to the listener; the setters only change state, so
 * callers must call invalidate themselves.
 */
package de.meldalor.rcoid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class ColorView extends AppCompatImageView {

    /**
     * Value from 0 to 1; touches clamp it, and 1 is drawn at the top edge.
     */
    protected float currentValue;
    /**
     * Side of the square in pixels, taken from the width on first draw and kept after that;
     * touches divide by it.
     */
    protected int breite = 0;
    protected float currentHue;
    protected float currentSaturation;
    protected int mainColor = 0xffff0000;
    private OnColorChangedListener mListener = null;
    protected myApplication myApp = null;
    protected int dpSize = 2;
    protected Paint mMainColorWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mBlackTransparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectorPaint;
    protected float inPixels;

    {
        // Runs after the View constructor, so getResources works, and after the field
        // initializers, so dpSize is already 2 here.
        mSelectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectorPaint.setColor(0xff000000);

        inPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, getResources()
                .getDisplayMetrics());
        mSelectorPaint.setStrokeWidth(inPixels);
        mSelectorPaint.setStyle(Paint.Style.STROKE);
    }

    public ColorView(Context context) {
        super(context);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (breite == 0) {
            // Init
            breite = getWidth();

            mMainColorWhitePaint.setStyle(Paint.Style.FILL);

            // Built once: it fades from transparent at the top to black at y = breite, darkening
            // toward low value.
            LinearGradient blacktrans = new LinearGradient(0, 0, 0, breite,
                    0x00000000, 0xff000000, Shader.TileMode.CLAMP);
            mBlackTransparentPaint.setShader(blacktrans);
            mBlackTransparentPaint.setStyle(Paint.Style.FILL);
        }

        float arr[] = new float[]{currentHue, 1f, 1f};
        // Rebuilt on each draw because the hue can change: white at the left, where saturation is
        // 0, to the full hue at the right.
        LinearGradient whitetrans = new LinearGradient(0, 0, breite, 0,
                0xffffffff, Color.HSVToColor(arr), Shader.TileMode.CLAMP);
        mMainColorWhitePaint.setShader(whitetrans);

        canvas.drawRect(0, 0, breite, breite, mMainColorWhitePaint);
        canvas.drawRect(0, 0, breite, breite, mBlackTransparentPaint);

        // The marker centre uses the same mapping as touches, with a radius of five times 2 dp.
        canvas.drawCircle(currentSaturation * breite, breite
                        - (currentValue * breite), inPixels * 5,
                mSelectorPaint);

    }

    /**
     * Bestimmt die aktullellen Farbe des ColorViews
     */
    public void SetMainColor(int color) {
        mainColor = color;
        float arr[] = new float[3];
        android.graphics.Color.colorToHSV(color, arr);
        currentHue = arr[0];
        currentSaturation = arr[1];
        currentValue = arr[2];

    }

    public void SetHue(float hue) {
        currentHue = hue;
        // Saturation and value are kept, so only the hue of the chosen point changes; there is no
        // redraw and no listener call.
        mainColor = Color.HSVToColor(new float[]{currentHue, currentSaturation, currentValue});
    }

    public int getColor() {
        return Color.HSVToColor(new float[]{currentHue, currentSaturation, currentValue});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:

                // Example with breite 300: a touch at (75, 60) gives saturation 0.25 and value
                // 0.8, and points outside the square clamp to its edges.
                currentSaturation = event.getX() / breite;

                if (currentSaturation < 0) currentSaturation = 0;
                if (currentSaturation > 1) currentSaturation = 1;

                currentValue = 1 - event.getY() / breite;

                if (currentValue < 0) currentValue = 0;
                if (currentValue > 1) currentValue = 1;

                invalidate();

                if (mListener != null) {
                    mListener.colorChanged(getColor());
                }

                // Consuming ACTION_DOWN keeps the following MOVE events coming to this view.
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }
}
