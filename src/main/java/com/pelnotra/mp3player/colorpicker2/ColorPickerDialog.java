/*
 * Dialog fragment that shows a titled grid of colour swatches and passes a tapped colour to its
 * listener before dismissing. initialize and setOnColorSelectedListener must both run before the
 * dialog is shown. onCreateDialog reads the title, colours, selection and columns set by
 * initialize, and onColorSelected calls the listener directly.
 */
package com.pelnotra.mp3player.colorpicker2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Dialog with a grid of colour swatches; a tap hands the colour to the listener and closes it.
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

    private int mTitleResId;
    private int[] mColors;
    private int mSelectedColor;
    private int mColumns;
    private ColorPickerSwatch.OnColorSelectedListener mListener;

    /**
     * Only title, colours, selected colour and column count are stored; size is not kept.
     */
    public void initialize(int titleResId, int[] colors, int selectedColor, int columns, int size) {
        mTitleResId = titleResId;
        mColors = colors;
        mSelectedColor = selectedColor;
        mColumns = columns;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Column count must be positive, because createGrid starts a new row using i % columns.
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitleResId)
                .setView(ColorPickerSwatch.createGrid(getActivity(), mColors, mSelectedColor, mColumns, this))
                .create();
    }

    @Override
    public void onColorSelected(int color) {
        // The listener is told first, so the dialog is still attached when the listener reacts.
        mListener.onColorSelected(color);
        dismiss();
    }
}
