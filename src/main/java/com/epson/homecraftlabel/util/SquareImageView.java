/*
 * An ImageView whose measured height comes from its width spec, so it lays out square.
 */
package com.epson.homecraftlabel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Height follows the width spec so the view stays square
    @Override
    public void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // The parent's heightMeasureSpec is discarded, so a height set in layout has no effect on
        // the measured size.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
