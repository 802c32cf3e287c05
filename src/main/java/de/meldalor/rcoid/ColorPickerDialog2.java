/*
 * Builds a colour picker dialog from views found in its layout: a hue strip, a saturation/value
 * square, a list of preset colours, an optional transparency seek bar and two buttons. Hue changes
 * feed the square through SetHue. Touches in the square and preset picks recolour the apply button
 * and give it a readable text colour, so the button previews the pending result. With alpha on,
 * the seek bar holds transparency (255 minus alpha), which is merged with the square's RGB for the
 * preview and the result. Either button hands one colour to the listener and dismisses; onCreate
 * reads the listener, colours and list that the longer constructors set.
 */
package de.meldalor.rcoid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

class ColorPickerDialog2 extends Dialog {

    /**
     * Starting colour: it positions the hue strip, the square and the apply button and, with alpha
     * on, the seek bar.
     */
    private int mInitialColor;
    /**
     * Colour offered by the last-colour button.
     */
    private int mDefaultColor;

    /**
     * The adapter is built on this same list, so a clicked position indexes it directly.
     */
    private ArrayList<Integer> ColorArray;
    /**
     * When true, the transparency seek bar, its raster and its label are shown, and the chosen
     * alpha replaces the colour's own.
     */
    private boolean mAlpha = false;

    /**
     * Receives the chosen colour from either button.
     */
    private OnColorChangedListener mListener;

    ColorPickerDialog2(Context context,
                       OnColorChangedListener listener, int initialColor,
                       int defaultColor, ArrayList<Integer> Array) {
        super(context);

        mListener = listener;
        mInitialColor = initialColor;
        mDefaultColor = defaultColor;
        mAlpha = false;
        // Shallow copy, so later edits to the caller's list do not change the presets shown.
        ColorArray = (ArrayList<Integer>) Array.clone();
    }

    ColorPickerDialog2(Context context,
                       OnColorChangedListener listener, int initialColor,
                       int defaultColor, boolean alpha, ArrayList<Integer> Array) {
        super(context);

        mListener = listener;
        mInitialColor = initialColor;
        mDefaultColor = defaultColor;
        mAlpha = alpha;
        ColorArray = (ArrayList<Integer>) Array.clone();

    }


    ColorPickerDialog2(Context context) {
        super(context);

    }

    public ColorPickerDialog2(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ColorPickerDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }

    // eine passende schriftfarbe auswaelen
    private int textColorFromBgColor(int bg_color) {
        int a;
        // Brightness is the RGB sum scaled by opacity, and above 382 the text is black. Example:
        // opaque yellow gives 510, so black; opaque blue gives 255, so white; white at alpha 128
        // gives 765 * 128 / 255 = 384, so black.
        if ((Color.red(bg_color) + Color.blue(bg_color) + Color.green(bg_color)) * ((float) Color.alpha(bg_color) / 255) > (255 + 127)) {
            a = Color.BLACK;
        } else {
            a = Color.WHITE;
        }
        return a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final HueView hueView = (HueView) findViewById(R.id.hueView1);
        final ImageView image_alpha_raster = (ImageView) findViewById(R.id.image_alpha_raster);

        final SeekBar mySeekBar = (SeekBar) findViewById(R.id.seekBar1);

        final ColorView colorView = (ColorView) findViewById(R.id.colorView1);

        final ListView listView1 = (ListView) findViewById(R.id.listView1);

        // btn_apply, btn_new_color and newColorButton below are all the same button, found by one
        // id.
        final Button btn_apply = (Button) findViewById(R.id.btn_new_color);

        // ArrayAdapter writes each Integer into text1 through toString, so getView parses that
        // text back into the colour int.
        final ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(getContext(),
                android.R.layout.simple_list_item_1, ColorArray) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                final TextView text1 = (TextView) v.findViewById(android.R.id.text1);

                // Text and background get the same colour, so the number is hidden and each row
                // shows as a plain swatch; setMaxLines keeps it to one line.
                text1.setTextColor(Integer.parseInt(text1.getText().toString()));
                text1.setBackgroundColor(Integer.parseInt(text1.getText().toString()));
                text1.setMaxLines(1);

                return v;
            }
        };
        listView1.setAdapter(adapter);

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // hier kommen dann die farben rein
                colorView.SetMainColor(ColorArray.get(position));
                // SetMainColor only stores HSV, so the square needs an explicit redraw.
                colorView.invalidate();

                // The preview takes the preset as it is, alpha included, without reading the seek
                // bar.
                btn_apply.setBackgroundColor(ColorArray.get(position));
                btn_apply.setTextColor(textColorFromBgColor(ColorArray.get(position)));

                // The strip's marker follows the preset's hue; hueChanged is not called, since
                // only touches on the strip fire it.
                float[] hsv = new float[3];
                Color.colorToHSV(ColorArray.get(position), hsv);
                hueView.setCurrentHueAngle(hsv[0]);
                hueView.invalidate();
            }
        });

        // The hue of the initial colour places the strip's marker before its first draw.
        float[] hsv = new float[3];
        android.graphics.Color.colorToHSV(mInitialColor, hsv);

        hueView.setCurrentHueAngle(hsv[0]);

        hueView.setOnHueChangedListener(new HueView.OnHueChangedListener() {
            public void hueChanged(float angle) {
                colorView.SetHue(angle);
                colorView.invalidate();

                // Same button as btn_apply, looked up again by the same id.
                final Button btn_new_color = (Button) findViewById(R.id.btn_new_color);

                if (mAlpha) {
                    // The preview joins the seek bar's transparency with the square's new RGB; for
                    // example, progress 55 gives alpha 200.
                    btn_new_color.setBackgroundColor(Color.argb(255 - mySeekBar.getProgress(),
                            Color.red(colorView.getColor()), Color.green(colorView.getColor()), Color.blue(colorView.getColor())));

                    btn_new_color.setTextColor(textColorFromBgColor(Color.argb(255 - mySeekBar.getProgress(),
                            Color.red(colorView.getColor()), Color.green(colorView.getColor()), Color.blue(colorView.getColor()))));
                } else {
                    btn_new_color.setBackgroundColor(colorView.getColor());
                    btn_new_color.setTextColor(textColorFromBgColor(colorView.getColor()));
                }


            }
        });

        // colorToHSV drops alpha, so the square keeps only the opaque part and the seek bar
        // carries transparency separately.
        colorView.SetMainColor(mInitialColor);

        // Called on each touch in the square with an opaque colour rebuilt from HSV.
        colorView.setOnColorChangedListener(new ColorView.OnColorChangedListener() {
            public void colorChanged(int color) {


                if (mAlpha) {
                    btn_apply.setBackgroundColor(Color.argb(255 - mySeekBar.getProgress(),
                            Color.red(color), Color.green(color), Color.blue(color)));

                    btn_apply.setTextColor(textColorFromBgColor(Color.argb(255 - mySeekBar.getProgress(),
                            Color.red(color), Color.green(color), Color.blue(color))));
                } else {
                    btn_apply.setBackgroundColor(color);
                    btn_apply.setTextColor(textColorFromBgColor(color));
                }

            }

        });

        TextView mTV_Transparenz = (TextView) findViewById(R.id.tv_transparenz);

        if (mAlpha) {
            mTV_Transparenz.setVisibility(View.VISIBLE);
        } else {
            mTV_Transparenz.setVisibility(View.GONE);
        }

        if (mAlpha) {
            // Progress 0 means fully opaque: alpha 255 gives progress 0 and raster alpha 0, the
            // same progress / 255 that onProgressChanged applies later.
            mySeekBar.setProgress(255 - Color.alpha(mInitialColor));
            image_alpha_raster.setAlpha(1 - Color.alpha(mInitialColor) / 255.0f);

            // Attached after setProgress, so the starting position does not run onProgressChanged.
            mySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    image_alpha_raster.setAlpha(progress / 255.0f);

                    Button btn_new_color = (Button) findViewById(R.id.btn_new_color);

                    // Only the alpha of the button's current colour is swapped, keeping the RGB
                    // from whichever of square, strip or preset last set it; setBackgroundColor
                    // installed the ColorDrawable this cast expects.
                    ColorDrawable cd = (ColorDrawable) btn_new_color.getBackground();
                    int colorCode = cd.getColor();

                    btn_new_color.setBackgroundColor(Color.argb(255 - progress,
                            Color.red(colorCode), Color.green(colorCode),
                            Color.blue(colorCode)));

                    btn_new_color.setTextColor(textColorFromBgColor(((ColorDrawable) btn_new_color.getBackground()).getColor()));

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        } else {
            mySeekBar.setVisibility(View.GONE);
            image_alpha_raster.setVisibility(View.GONE);
        }

        Button newColorButton = (Button) findViewById(R.id.btn_new_color);
        // The preview starts at the initial colour, alpha included.
        newColorButton.setBackgroundColor(mInitialColor);
        newColorButton.setTextColor(textColorFromBgColor(mInitialColor));

        newColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (mAlpha) {
                    // The result is the square's RGB with the seek bar's alpha, or the square's
                    // opaque colour when alpha is off.
                    mListener.colorChanged(
                            Color.argb(255 - mySeekBar.getProgress(),
                                    Color.red(colorView.getColor()), Color.green(colorView.getColor()), Color.blue(colorView.getColor())));

                } else {
                    mListener.colorChanged(colorView.getColor());
                }
                dismiss();

            }

        });

        Button lastColorButton = (Button) findViewById(R.id.btn_last_color);

        // With alpha off, the default color is shown fully opaque, and the text color is chosen for
        // that opaque color. The listener still receives the unmodified mDefaultColor.
        if (mAlpha) {
            lastColorButton.setBackgroundColor(mDefaultColor);
        } else {
            lastColorButton.setBackgroundColor(Color.rgb(Color.red(mDefaultColor), Color.green(mDefaultColor), Color.blue(mDefaultColor)));
        }

        lastColorButton.setTextColor(textColorFromBgColor(((ColorDrawable) lastColorButton.getBackground()).getColor()));

        lastColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mListener.colorChanged(mDefaultColor);
                dismiss();

            }

        });

    }


    /**
     * Gets the chosen ARGB int once per confirming click, just before the dialog dismisses.
     */
    interface OnColorChangedListener {
        void colorChanged(int color);
    }
}
