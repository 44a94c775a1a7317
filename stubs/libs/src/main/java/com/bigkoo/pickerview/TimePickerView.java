// Stand-in for Android-PickerView's TimePickerView (com.bigkoo; not served): a dialog with
// year, month, day, hour and minute wheels (Type.ALL); confirming calls the listener with the
// picked time.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    public enum Type {
        ALL
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context context;
    private final Calendar time = Calendar.getInstance();
    private boolean cyclic;
    private OnTimeSelectListener listener;
    private AlertDialog dialog;

    /**
     * The type argument is ignored, and only ALL exists: the dialog always shows year, month, day,
     * hour and minute wheels. The library uses the type to choose which wheels to show.
     */
    public TimePickerView(Context context, Type type) {
        this.context = context;
    }

    public void setTime(Date date) {
        time.setTime(date == null ? new Date() : date);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout row = new LinearLayout(context);
        int year = time.get(Calendar.YEAR);
        final NumberPicker y = wheel(row, Math.min(1990, year), Math.max(2100, year), year);
        final NumberPicker m = wheel(row, 1, 12, time.get(Calendar.MONTH) + 1);
        final NumberPicker d = wheel(row, 1, time.getActualMaximum(Calendar.DAY_OF_MONTH), time.get(Calendar.DAY_OF_MONTH));
        final NumberPicker h = wheel(row, 0, 23, time.get(Calendar.HOUR_OF_DAY));
        final NumberPicker min = wheel(row, 0, 59, time.get(Calendar.MINUTE));
        NumberPicker.OnValueChangeListener days = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(y.getValue(), m.getValue() - 1, 1);
                d.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        y.setOnValueChangedListener(days);
        m.setOnValueChangedListener(days);
        dialog = new AlertDialog.Builder(context)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        time.clear();
                        time.set(y.getValue(), m.getValue() - 1, d.getValue(), h.getValue(), min.getValue(), 0);
                        if (listener != null) {
                            listener.onTimeSelect(time.getTime());
                        }
                    }
                })
                .show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private NumberPicker wheel(LinearLayout row, int from, int to, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(from);
        picker.setMaxValue(to);
        picker.setValue(value);
        picker.setWrapSelectorWheel(cyclic);
        row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }
}
