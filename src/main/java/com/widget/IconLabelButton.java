/*
 * A compound button that builds its own children in code: an ImageView for the icon followed by a
 * TextView for the label, both styled from the IconLabelButton attributes. Pressed state set on
 * the layout is copied to both children, so their drawables and colors can follow it.
 */
package com.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An icon followed by a label. icon_width and icon_height fall back to wrap_content when they
 * are not set.
 */
public class IconLabelButton extends LinearLayout {

    private ImageView mIcon;
    private TextView mLabel;

    public IconLabelButton(Context context) {
        this(context, null);
    }

    public IconLabelButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public IconLabelButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clickable so touches reach this view and set its pressed state, which setPressed then
        // passes on.
        setClickable(true);
        init(context,attrs,defStyleAttr);
    }


    private void init(Context context,AttributeSet attrs,int defStyleAttr){
        TypedArray attributes = context.obtainStyledAttributes(attrs,R.styleable.IconLabelButton,defStyleAttr,0);

        // The fallbacks here are raw pixels: a 10 px gap and a 15 px label size when the
        // attributes are absent.
        int space = attributes.getDimensionPixelSize(R.styleable.IconLabelButton_spacing, 10);
        int layoutWidth = attributes.getLayoutDimension(R.styleable.IconLabelButton_icon_width,LayoutParams.WRAP_CONTENT);
        int layoutHeight = attributes.getLayoutDimension(R.styleable.IconLabelButton_icon_height,LayoutParams.WRAP_CONTENT);
        int labelSize = attributes.getDimensionPixelSize(R.styleable.IconLabelButton_labelSize, 15);

        String label = attributes.getString(R.styleable.IconLabelButton_label);
        Drawable drawable = attributes.getDrawable(R.styleable.IconLabelButton_iconSrc);

        ColorStateList textColor = attributes.getColorStateList(R.styleable.IconLabelButton_labelColor);
        // Without labelColor, the theme's android:textColor is used, or black if the theme has
        // none.
        if(textColor==null){
            TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColor});
            textColor = ColorStateList.valueOf(a.getColor(0, Color.BLACK));
            a.recycle();
        }

        // Recycled only after every value has been read out.
        attributes.recycle();


        mIcon = new ImageView(context);
        LayoutParams params = new LayoutParams(layoutWidth,layoutHeight);
        mIcon.setLayoutParams(params);
        mIcon.setImageDrawable(drawable);

        mLabel = new TextView(context);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // getOrientation already reflects the orientation attribute read by the LinearLayout
        // constructor. So the gap goes to the left of the label in a row and above it in a column.
        if(getOrientation()!=VERTICAL){
            labelParams.leftMargin = space;
        }else{
            labelParams.topMargin = space;
        }
        mLabel.setLayoutParams(labelParams);
        // Sets the size on the paint directly, so labelSize is used as pixels with no unit
        // conversion.
        mLabel.getPaint().setTextSize(labelSize);
        mLabel.setText(label);
        mLabel.setTextColor(textColor);

        addView(mIcon);
        addView(mLabel);

    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        //使得此布局的子组件改变按下状态
        mIcon.setPressed(pressed);
        mLabel.setPressed(pressed);
    }
}
