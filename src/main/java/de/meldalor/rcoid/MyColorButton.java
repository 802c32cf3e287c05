/*
 * Shows a chosen color as a filled oval inside the button. setColor stores the color and asks for
 * a redraw, and each draw paints the oval in that color, inset 10% from every edge, before calling
 * super.draw, so the button's own drawing lands on top of it.
 */
package de.meldalor.rcoid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class MyColorButton extends AppCompatButton {

protected Paint paint;

/**
 * ARGB value, opaque red until setColor is called; the black set in the constructors never shows
 * because draw resets the paint color first.
 */
private int choosenColor=0xffff0000;
	
	public MyColorButton(Context context) {
		super(context);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
	}
	
	public MyColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
	}

	public MyColorButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	public void draw(Canvas canvas){
	    paint.setColor(choosenColor);
	    // For a 100x40 button the oval spans x 10 to 90 and y 4 to 36.
	    RectF r = new RectF(getWidth() * 0.1f, getHeight() *0.1f, getWidth() * 0.9f, getHeight() * 0.9f);
	    canvas.drawOval(r, paint);
		super.draw(canvas);
	}

	public void setColor(int value) {
		choosenColor=value;
		invalidate();
	}
	
	public int getColor() {
		return choosenColor;
	}
}
