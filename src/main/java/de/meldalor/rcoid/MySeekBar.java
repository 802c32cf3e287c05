/*
 * A seek bar drawn as a row of white dots with a ring around the selected one, whose logical steps
 * are the underlying progress divided by ten. setMax2 and setProgress2 multiply by ten into the
 * SeekBar range, getMax2 and getProgress2 divide back with rounding, and onDraw lays out
 * getMax2()+1 dots from those values.
 */
package de.meldalor.rcoid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {

private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

protected myApplication myApp;

@Override
protected synchronized void onDraw(Canvas canvas){
	// Trackkreise anzeigen
	paint.setColor(0xffffffff);
	paint.setStyle(Paint.Style.FILL);
	if(getMax2()>0)
	{
		for(int i=0; i <= getMax2();++i) {
			// Dots run from x = height/2 to width - height/2 in integer steps; for width 500,
			// height 50 and max 4 the step is 112, giving x = 25, 137, 249, 361 and 473.
			canvas.drawCircle(getHeight()/2+i*((getWidth()-getHeight())/getMax2()),getHeight()/2,getHeight()/6,paint);
		}
	
		//Trackkreis umranden
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.STROKE);
		// myApp is null in edit mode because the constructors return early, so the layout preview
		// divides by 2 instead.
		paint.setStrokeWidth(6.0f/(isInEditMode()?2.0f:myApp.ResolutionDivisor));
		canvas.drawCircle(getHeight()/2+getProgress2()*((getWidth()-getHeight())/getMax2()),getHeight()/2,getHeight()/2-4.0f/(isInEditMode()?2.0f:myApp.ResolutionDivisor),paint);
	}
	else
	{
		// With no steps a single dot and ring sit in the center.
		canvas.drawCircle(getWidth()/2,getHeight()/2,getHeight()/6,paint);

		//Trackkreis umranden
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6.0f/(isInEditMode()?2.0f:myApp.ResolutionDivisor));
		canvas.drawCircle(getWidth()/2,getHeight()/2,getHeight()/2-4.0f/(isInEditMode()?2.0f:myApp.ResolutionDivisor),paint);
	}
}

public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	if(isInEditMode())
	{
		return;
	}
	// Outside edit mode the context must be a MainActivity whose application is a myApplication,
	// or the casts throw.
	myApp = (myApplication) ((MainActivity)context).getApplication();
}

public MySeekBar(Context context, AttributeSet attrs) {
	super(context, attrs);
	if(isInEditMode())
	{
		return;
	}
	myApp = (myApplication) ((MainActivity)context).getApplication();
}

public MySeekBar(Context context) {
	super(context);
	if(isInEditMode())
	{
		return;
	}
	myApp = (myApplication) ((MainActivity)context).getApplication();
}

public synchronized void setProgress2(int number) {
	super.setProgress(10*number);
}

public synchronized int getProgress2() {
	// Rounds to the nearest step, so progress 25 reads as 3 and 24 as 2.
	return Math.round((float)super.getProgress()/10);
}

public synchronized int getMax2() {
	return Math.round((float)super.getMax()/10);
}

public synchronized void setMax2(int number) {
	super.setMax(10*number);
}

}
