/*
 * Builds a horizontal search bar from an icon and a text field, styled entirely from XML
 * attributes. All three constructors chain into init, which reads the view's own attributes and,
 * as fallback colors, the theme's text colors. It recycles both attribute arrays, then creates the
 * icon and the text field in that order and adds them as children. After construction, callers
 * reach the two children through the getters.
 */
package com.torletor.presentation.view.widget;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torletor.R;

public class SearchView extends LinearLayout {
    /**
     * Created in init, so it is non-null once any constructor returns.
     */
    private ImageView mSearchIcon;
    private EditText mSearchEdit;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleRes is 0, so only the XML attributes and the style named by defStyleAttr supply
        // values.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchView, defStyleAttr, 0);
        // Holds -1 when no searchIcon attribute is given.
        int searchbg = typedArray.getResourceId(R.styleable.SearchView_searchIcon, -1);
        // getLayoutDimension also accepts match_parent and wrap_content, which come back as
        // negative values.
        int iconMargin = typedArray.getLayoutDimension(R.styleable.SearchView_iconMargin, 0);
        int iconMarginLeft = typedArray.getLayoutDimension(R.styleable.SearchView_iconMarginLeft, 0);
        int iconMarginRight = typedArray.getLayoutDimension(R.styleable.SearchView_iconMarginRight, 0);
        int iconMarginTop = typedArray.getLayoutDimension(R.styleable.SearchView_iconMarginTop, 0);
        int iconMarginBottom = typedArray.getLayoutDimension(R.styleable.SearchView_iconMarginBottom, 0);
        // width and height fall back to wrap_content when they are not set
        int iconWidth = typedArray.getLayoutDimension(R.styleable.SearchView_iconWidth, LayoutParams.WRAP_CONTENT);
        int iconHeight = typedArray.getLayoutDimension(R.styleable.SearchView_iconHeight, LayoutParams.WRAP_CONTENT);

        int textMargin = typedArray.getLayoutDimension(R.styleable.SearchView_textMargin, 0);
        int textMarginLeft = typedArray.getLayoutDimension(R.styleable.SearchView_textMarginLeft, 0);
        int textMarginRight = typedArray.getLayoutDimension(R.styleable.SearchView_textMarginRight, 0);
        int textMarginTop = typedArray.getLayoutDimension(R.styleable.SearchView_textMarginTop, 0);
        int textMarginBottom = typedArray.getLayoutDimension(R.styleable.SearchView_textMarginBottom, 0);
        // Like the icon size, these fall back to wrap_content when not set.
        // Both accept match_parent and wrap_content as well as dimensions.
        int textWidth = typedArray.getLayoutDimension(R.styleable.SearchView_textWidth, LayoutParams.WRAP_CONTENT);
        int textHeight = typedArray.getLayoutDimension(R.styleable.SearchView_textHeight, LayoutParams.WRAP_CONTENT);

        Theme theme = context.getTheme();
        // Index 0 is textColor and index 1 is textColorHint, following the array order; Color.BLUE
        // is used when the theme defines neither.
        TypedArray ta = theme.obtainStyledAttributes(new int[]{
                android.R.attr.textColor, android.R.attr.textColorHint});
        // An explicit textColor attribute wins over the theme value.
        int textColor = typedArray.getColor(R.styleable.SearchView_textColor, ta.getColor(0, Color.BLUE));
        int textHintColor = typedArray.getColor(R.styleable.SearchView_textHintColor, ta.getColor(1, Color.BLUE));

        // setTextSize(float) expects sp, so the pixel size is divided back by scaledDensity; 30px
        // at scaledDensity 2 gives 15sp. The 15 default is in pixels, giving 7.5sp at that
        // density.
        float textSize = typedArray.getDimensionPixelSize(R.styleable.SearchView_textSize, 15)
                / context.getResources().getDisplayMetrics().scaledDensity;

        String searchText = typedArray.getString(R.styleable.SearchView_searchText);
        String searchHint = typedArray.getString(R.styleable.SearchView_searchHint);
        // 0 marks imeOptions as unset and is tested further down.
        int imeOptions = typedArray.getInt(R.styleable.SearchView_imeOptions, 0);

        // Both arrays are recycled only after every value has been read from them.
        ta.recycle();
        typedArray.recycle();

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mSearchIcon = new ImageView(context);
        mSearchIcon.setImageResource(searchbg);
        LayoutParams iconParams = new LayoutParams(iconWidth, iconHeight);
        // A positive iconMargin overrides all four per-side margins. For example, iconMargin 8
        // with iconMarginLeft 20 gives 8 on every side. Zero or negative values fall through to
        // the per-side values.
        if (iconMargin <= 0) {
            iconParams.leftMargin = iconMarginLeft;
            iconParams.rightMargin = iconMarginRight;
            iconParams.topMargin = iconMarginTop;
            iconParams.bottomMargin = iconMarginBottom;
        } else {
            iconParams.leftMargin = iconMargin;
            iconParams.rightMargin = iconMargin;
            iconParams.topMargin = iconMargin;
            iconParams.bottomMargin = iconMargin;
        }
        addView(mSearchIcon, iconParams);

        mSearchEdit = new EditText(context);
        // Clearing the padding lets textMargin alone decide the spacing.
        mSearchEdit.setPadding(0, 0, 0, 0);
        LayoutParams textParams = new LayoutParams(textWidth, textHeight);
        if (textMargin <= 0) {
            textParams.leftMargin = textMarginLeft;
            textParams.rightMargin = textMarginRight;
            textParams.topMargin = textMarginTop;
            textParams.bottomMargin = textMarginBottom;
        } else {
            textParams.leftMargin = textMargin;
            textParams.rightMargin = textMargin;
            textParams.topMargin = textMargin;
            textParams.bottomMargin = textMargin;
        }

        mSearchEdit.setTextColor(textColor);
        mSearchEdit.setHintTextColor(textHintColor);
        mSearchEdit.setTextSize(textSize);
        mSearchEdit.setText(searchText);
        mSearchEdit.setHint(searchHint);
        mSearchEdit.setGravity(Gravity.CENTER_VERTICAL);

        // Replacing the default EditText background with a transparent drawable removes its
        // underline.
        mSearchEdit.setBackground(new ColorDrawable(Color.TRANSPARENT));
        // The input type changes only together with ime options; TYPE_CLASS_TEXT without the
        // multiline flag keeps the field single-line, so the keyboard shows the action key.
        if (imeOptions != 0) {
            mSearchEdit.setImeOptions(imeOptions);
            mSearchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Added after the icon, so the field is the second child and sits to its right.
        addView(mSearchEdit, textParams);
    }

    /**
     * Returns the same instance built in init, for example so callers can attach text or
     * editor-action listeners.
     */
    public EditText getSearchEdit() {
        return mSearchEdit;
    }

    /**
     * Returns the icon built in init, so callers can change its image or click handling.
     */
    public ImageView getSearchIcon() {
        return mSearchIcon;
    }
}
