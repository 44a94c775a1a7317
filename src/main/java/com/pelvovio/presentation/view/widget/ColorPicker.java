/*
 * Shows a bottom-anchored dialog whose ColorGrid is filled from the UniformColor integer array
 * resource. A tapped color is forwarded to whoever registered through setColorSelectListener. The
 * window, the cancel button and the adapter are all set up in onCreate. The adapter callback reads
 * mListener at tap time, so the listener can be set before or after the dialog is shown.
 */
package com.pelvovio.presentation.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.pelvovio.R;

import java.util.ArrayList;

public class ColorPicker extends Dialog {
    /**
     * Read on every tap rather than handed to the adapter, so replacing it later still takes
     * effect; while null, taps are ignored.
     */
    private ColorGrid.OnColorSelectListener mListener;

    public ColorPicker(Context context) {
        // Without an explicit theme, the dialog uses R.style.Dialog.
        super(context, R.style.Dialog);
    }

    public ColorPicker(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ColorPicker(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        setContentView(R.layout.lt_color_picker);
        // The window is set up after setContentView: full width, wrap-content height, pinned to
        // the bottom with the bottom-dialog animations.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        ColorGrid grid = (ColorGrid) findViewById(R.id.ColorGrid);
        findViewById(R.id.CancelBTN).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        int[] colors = context.getResources().getIntArray(R.array.UniformColor);
        ColorGrid.ColorAdapter colorAdapter = new ColorGrid.ColorAdapter();
        // The primitive int array is boxed into a list sized to match, because the adapter's
        // setData is fed an ArrayList<Integer>.
        ArrayList<Integer> colorArray = new ArrayList<>(colors.length);
        for (int color : colors) {
            colorArray.add(color);
        }
        colorAdapter.setData(colorArray);
        colorAdapter.setOnColorSelectListener(new ColorGrid.OnColorSelectListener() {
            @Override
            public void onSelect(int color, int colorIndex) {
                // The selection callback only forwards; it does not dismiss the dialog, so closing
                // it is up to the listener or the cancel button.
                if (mListener != null) {
                    mListener.onSelect(color, colorIndex);
                }
            }
        });

        grid.setAdapter(colorAdapter);
    }

    public void setColorSelectListener(ColorGrid.OnColorSelectListener listener) {
        mListener = listener;
    }
}
