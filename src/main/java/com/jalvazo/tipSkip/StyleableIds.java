package com.jalvazo.tipSkip;

/**
 * Attribute ids read by TypefacedTextView; its first entry is the font's asset path.
 */
final class StyleableIds {
    static final int[] attrIds = R.styleable.TypefacedTextView;
}
