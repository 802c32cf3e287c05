/*
 * Draws an edit grid behind and over its child views, plus a marker for picking a rotation point,
 * on top of a RelativeLayout. Which overlay appears depends on the mode held by myApplication, so
 * a mode change only shows up after the layout is invalidated. Grid spacing and offsets live in
 * private fields that are changed through range-checking setters. setDefaultValues derives them
 * from the application's ResolutionDivisor. The background colour is stored here and applied as a
 * transparent-to-colour gradient.
 */
package de.meldalor.rcoid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RasterLayout extends RelativeLayout {
    public boolean m_bRaster = true;
    private int m_RasterX = 100;
    private int m_RasterY = 100;
    private int m_RasterXOffset = 40;
    private int m_RasterYOffset = 0;
    public boolean m_bPercent = false;
    private int backgroundcolor = 0;

    public String bezeichnung = "Tastenfeld";
    
    /**
     * Shared application state; it stays null in the layout editor, so every use must sit behind
     * an isInEditMode check or run only on a device.
     */
    private myApplication myApp;

    public RasterLayout(Context context) {
        super(context);
        // At run time the context must be a MainActivity, or this cast throws; the layout editor
        // skips it.
        if (!isInEditMode()) myApp = (myApplication) ((MainActivity) context).getApplication();
    }

    public RasterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) myApp = (myApplication) ((MainActivity) context).getApplication();
    }

    public RasterLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) myApp = (myApplication) ((MainActivity) context).getApplication();
    }

    public void setDefaultValues() {
        m_bRaster = true;

        // The int cast truncates; with ResolutionDivisor 2 the spacing becomes 50 and the X offset
        // 20. myApp must be set, so this is not callable in the layout editor.
        m_RasterX = (int)(100 / myApp.ResolutionDivisor);
        m_RasterXOffset = (int)(40 / myApp.ResolutionDivisor);
        m_RasterY = (int)(100 / myApp.ResolutionDivisor);
        m_RasterYOffset = 0;

        m_bPercent = false;

        // Colour 0 makes both gradient ends fully transparent.
        setBackgroundColor(0);

        bezeichnung = "Tastenfeld";
    }

    @Override
    public void setBackgroundColor(int backgroundcolor) {
        // The colour is stored but no ColorDrawable is set, because super is not called; without a
        // GradientDrawable background, only getBackgroundcolor sees the value.
        this.backgroundcolor = backgroundcolor;

        Drawable background = this.getBackground();
        if (background instanceof GradientDrawable) {
            // Verlauf von voll transparent zur gewählten Farbe
            int[] colors = {(0x00FFFFFF & backgroundcolor), backgroundcolor};
            ((GradientDrawable) background).setColors(colors);
        }
    }

    public int getBackgroundcolor() {
        return backgroundcolor;
    }

    public int getRasterX() {
        return m_RasterX;
    }

    public int getRasterY() {
        return m_RasterY;
    }

    public int getRasterXOffset() {
        return m_RasterXOffset;
    }

    public int getRasterYOffset() {
        return m_RasterYOffset;
    }

    /**
     * Spacings below 10 are rejected with false and the old value is kept.
     */
    public boolean setRasterX(int rasterX) {
        if (rasterX > 9) {
            m_RasterX = rasterX;
            return true;
        } else {
            return false;
        }
    }

    public boolean setRasterY(int rasterY) {
        if (rasterY > 9) {
            m_RasterY = rasterY;
            return true;
        } else {
            return false;
        }

    }

    /**
     * Shifts by whole spacings until positive: -250 with spacing 100 goes to -150, -50, then 50,
     * and 0 becomes 100.
     */
    public boolean setRasterXOffset(int rasterXOffset) {
        while (rasterXOffset <= 0) rasterXOffset += m_RasterX;
        m_RasterXOffset = rasterXOffset;
        return true;
    }

    public boolean setRasterYOffset(int rasterYOffset) {
        // Unlike the X offset, 0 is kept and a negative value is shifted by one spacing only, e.g.
        // -30 with spacing 100 gives 70.
        if (rasterYOffset < 0) rasterYOffset += m_RasterY;

        m_RasterYOffset = rasterYOffset;
        return true;
    }

    /**
     * From API 23 the theme-aware overload is used, here with a null theme.
     */
    private int getColorResources(int ColorID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getResources().getColor(ColorID, null);
        } else {
            return getResources().getColor(ColorID);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Wenn wir im Bearbeitungsmodus sind, Raster ausgeben. Wir müssen die Linien jedoch ZUERST zeichnen, damit die Buttons ÜBER den Linien sind!
        Paint paint_raster = new Paint();
        paint_raster.setColor(getColorResources(R.color.raster));

        // In the layout editor only the paint colour is set and no grid is drawn.
        if (!isInEditMode()) {
            paint_raster.setStrokeWidth(3 / myApp.ResolutionDivisor);
            paint_raster.setStyle(Paint.Style.STROKE);

            if (myApp.getMode() == myApp.MODE_EDIT && m_bRaster == true) {
                // Lines start at the offset and step by the spacing while inside the canvas; with
                // offset 40, spacing 100 and width 350 they fall at x 40, 140, 240 and 340.
                for (int x = m_RasterXOffset; x < canvas.getWidth(); x += m_RasterX)
                    canvas.drawLine(x, 0, x, canvas.getHeight(), paint_raster);
                for (int y = m_RasterYOffset; y < canvas.getHeight(); y += m_RasterY)
                    canvas.drawLine(0, y, canvas.getWidth(), y, paint_raster);
            }
        }

        // Und jetzt die Buttons...
        super.draw(canvas);

        if (!isInEditMode()) {
            // After the children are drawn, edit mode paints the grid again on top. Rotation-point
            // mode paints a circle of radius 30/ResolutionDivisor with a cross spanning
            // 40/ResolutionDivisor, centred on myApp.rot_X and rot_Y.
            if (myApp.getMode() == myApp.MODE_EDIT) {
                if (m_bRaster == true) {
                    for (int x = m_RasterXOffset; x < canvas.getWidth(); x += m_RasterX)
                        canvas.drawLine(x, 0, x, canvas.getHeight(), paint_raster);
                    for (int y = m_RasterYOffset; y < canvas.getHeight(); y += m_RasterY)
                        canvas.drawLine(0, y, canvas.getWidth(), y, paint_raster);
                }
            } else if (myApp.getMode() == myApp.MODE_PICK_ROTATION_POINT) {
                Paint paint = new Paint();
                paint.setColor(getColorResources(R.color.orange));
                paint.setStrokeWidth(8 / myApp.ResolutionDivisor);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(myApp.rot_X, myApp.rot_Y, 30 / myApp.ResolutionDivisor, paint);
                canvas.drawLine(myApp.rot_X - 20 / myApp.ResolutionDivisor, myApp.rot_Y, myApp.rot_X + 20 / myApp.ResolutionDivisor, myApp.rot_Y, paint);
                canvas.drawLine(myApp.rot_X, myApp.rot_Y - 20 / myApp.ResolutionDivisor, myApp.rot_X, myApp.rot_Y + 20 / myApp.ResolutionDivisor, paint);
            }
        }
    }

}
