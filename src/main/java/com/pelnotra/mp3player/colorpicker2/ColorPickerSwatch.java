/*
 * Draws each colour as a round swatch that reports its colour to a listener when tapped.
 * createGrid arranges swatches into a vertical stack of horizontal rows and marks every swatch
 * equal to the selected colour with a check. Sizes are given in dp and converted with the screen
 * density.
 */
package com.pelnotra.mp3player.colorpicker2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One round colour swatch; the selected one shows a check mark. createGrid lays swatches out in rows.
 */
public class ColorPickerSwatch extends TextView implements View.OnClickListener {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * The colour handed to the listener on a tap, kept apart from the drawable.
     */
    private int mColor;
    private OnColorSelectedListener mListener;

    public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
        super(context);
        mColor = color;
        mListener = listener;
        // The oval GradientDrawable is sized by the view's layout params, so the swatch is a
        // circle when width equals height.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        setBackground(circle);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(22);
        // Selection is shown as a white check-mark character drawn as the view's text, centred on
        // the circle.
        setText(checked ? "\u2713" : "");
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mListener.onColorSelected(mColor);
    }

    public static View createGrid(Context context, int[] colors, int selectedColor, int columns,
                                  OnColorSelectedListener listener) {
        // With density 2.0, swatches are 96 px square with 8 px margins, and the grid has 32 px
        // padding on each side.
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        int margin = (int) (4 * density);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setGravity(Gravity.CENTER_HORIZONTAL);
        grid.setPadding(margin * 4, margin * 4, margin * 4, margin * 4);
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            // A new row starts at every multiple of columns. With 11 colours and 5 columns, rows
            // hold 5, 5 and 1 swatches. columns must be above zero, or the modulo throws.
            if (i % columns == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            // Equality with selectedColor decides the check, so a repeated colour is checked on
            // every copy.
            row.addView(new ColorPickerSwatch(context, colors[i], colors[i] == selectedColor, listener), params);
        }
        return grid;
    }
}
