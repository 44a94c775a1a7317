// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo; not served): a dialog with one
// wheel of the items (shown by toString), or two linked wheels where the second lists the entries
// of the first's pick; confirming calls the listener with the picked indexes.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context context;
    private ArrayList<T> items1 = new ArrayList<>();
    private ArrayList<ArrayList<T>> items2;
    private int selected1;
    private int selected2;
    private boolean cyclic;
    private String title;
    private OnOptionsSelectListener listener;
    private AlertDialog dialog;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    public void setPicker(ArrayList<T> optionsItems) {
        this.items1 = optionsItems;
        this.items2 = null;
    }

    /**
     * The linkage flag is ignored: whenever a second list is given, its wheel is always refilled
     * from the first wheel's pick, while in the library the flag decides whether the two wheels
     * are linked.
     */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
        this.items1 = options1Items;
        this.items2 = options2Items;
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        this.selected1 = option1;
        this.selected2 = option2;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (items1 == null || items1.isEmpty()) {
            return;
        }
        LinearLayout row = new LinearLayout(context);
        final NumberPicker wheel1 = wheel(row, items1, selected1);
        final NumberPicker wheel2 = items2 == null ? null : wheel(row, items2.get(wheel1.getValue()), selected2);
        if (wheel2 != null) {
            wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(wheel2, items2.get(newVal), 0);
                }
            });
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        selected1 = wheel1.getValue();
                        selected2 = wheel2 == null ? 0 : wheel2.getValue();
                        if (listener != null) {
                            // The third index is always 0, because this stub builds at most two
                            // wheels; the library reports the pick of its third wheel.
                            listener.onOptionsSelect(selected1, selected2, 0);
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

    private NumberPicker wheel(LinearLayout row, List<T> items, int selected) {
        NumberPicker picker = new NumberPicker(context);
        fill(picker, items, selected);
        row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void fill(NumberPicker picker, List<T> items, int selected) {
        String[] labels = new String[Math.max(1, items.size())];
        labels[0] = "";
        for (int i = 0; i < items.size(); i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(cyclic);
        picker.setValue(Math.max(0, Math.min(selected, labels.length - 1)));
    }
}
