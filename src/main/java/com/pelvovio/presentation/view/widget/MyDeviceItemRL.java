/*
 * A RelativeLayout row that inflates a device item layout into itself on construction. It looks up
 * the icon, name and arrow views, and lets callers set the name text from a string resource or a
 * plain string.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovio.R;

public class MyDeviceItemRL extends RelativeLayout {
    /**
     * Delegates so that initView runs whichever constructor is used.
     */
    public MyDeviceItemRL(Context context) {
        this(context, null);
    }

    public MyDeviceItemRL(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private View view;
    private ImageView deviceIcon;
    private TextView deviceName;
    private ImageView arrow;

    private void initView(Context context) {
        // Inflated without attaching, so the addView below decides the layout params. The row gets
        // full width and a fixed height taken from the device_item_hei dimension.
        view = LayoutInflater.from(context).inflate(R.layout.item_my_decive, this, false);
        deviceIcon = (ImageView) view.findViewById(R.id.item_device_icon);
        deviceName = (TextView) view.findViewById(R.id.item_device_name);
        arrow = (ImageView) view.findViewById(R.id.item_device_arrow);
        addView(view, LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.device_item_hei));

    }


    /**
     * Takes a string resource id rather than literal text.
     */
    public void setDeviceName(int resId) {
        deviceName.setText(resId);
    }

    public void setDeviceName(String name) {
        deviceName.setText(name);
    }


}
