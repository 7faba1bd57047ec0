/*
 * Builds a dialog of colour swatches, five per row, from the colors_array resource and marks the
 * initial colour. An initial colour missing from the palette is added as the first swatch. A
 * tapped swatch reports its colour to the OnColorChangedListener and closes the dialog.
 */
package com.pelnotra.mp3player.colorpicker;

import android.app.Dialog;
import android.content.Context;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.colorpicker2.ColorPickerSwatch;

/**
 * Dialog offering the theme colours (plus the initial one, marked); a tap hands the colour on.
 */
public class ColorPickerDialog extends Dialog implements ColorPickerSwatch.OnColorSelectedListener {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private OnColorChangedListener mListener;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        int[] palette = context.getResources().getIntArray(R.array.colors_array);
        int[] colors = palette;
        // A linear scan; duplicates in the palette do not matter, only whether a match exists.
        boolean found = false;
        for (int c : palette) {
            if (c == initialColor) found = true;
        }
        if (!found) {
            // For a 10-colour palette and an unlisted initial colour this gives 11 swatches, laid
            // out as rows of 5, 5 and 1.
            colors = new int[palette.length + 1];
            colors[0] = initialColor;
            System.arraycopy(palette, 0, colors, 1, palette.length);
        }
        setContentView(ColorPickerSwatch.createGrid(context, colors, initialColor, 5, this));
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onColorSelected(int color) {
        // setOnColorChangedListener must have been called before any tap, as the listener is used
        // without a check.
        mListener.onColorChanged(color);
        dismiss();
    }
}
