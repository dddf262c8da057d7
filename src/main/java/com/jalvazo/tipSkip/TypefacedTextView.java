package com.jalvazo.tipSkip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose typeface is loaded from an asset path, taken from its typeface attribute.
 */
public class TypefacedTextView extends TextView {
    @SuppressLint("NewApi")
	public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Disables the font getting in edit Mode
        if(!this.isInEditMode()){
            // Skipped in the layout editor, where app assets are not loaded.
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
            String font = styledAttributes.getString(R.styleable.TypefacedTextView_typeface);
            styledAttributes.recycle();

            // Without the font attribute, the default typeface stays.
            if (font != null)
                setTypeface(Typeface.createFromAsset(context.getAssets(), font));
        }
    }
}
