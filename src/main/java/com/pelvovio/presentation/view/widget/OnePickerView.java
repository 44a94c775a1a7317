/*
 * Extends the options picker to keep the list passed to setPicker. Callers can then fetch an item
 * by position or find an item's position; both return null or a fallback before any list is set.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

public class OnePickerView<ITEM> extends OptionsPickerView<ITEM> {

    public OnePickerView(Context context) {
        super(context);
    }

    private List<ITEM> mList;

    /**
     * With find true, returns -1 when the item is absent or no list is set. With find false, that
     * -1 becomes 0, so the result always points at the first entry at worst.
     */
    public int indexOf(ITEM item, boolean find) {
        int ret = -1;
        if (mList != null) {
            ret = mList.indexOf(item);
        }
        if (find) return ret;
        return ret < 0 ? 0 : ret;
    }

    public ITEM get(int position) {
        if (mList != null) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public void setPicker(ArrayList<ITEM> optionsItems) {
        super.setPicker(optionsItems);
        mList = optionsItems;
    }

    public List<ITEM> getPicker() {
        return mList;
    }

    public static class Builder<ITEM> {

        /**
         * Returns the subclass under the base picker type.
         */
        public OptionsPickerView<ITEM> build(Context context) {
            return new OnePickerView<>(context);
        }
    }

}
