/*
 * An ImageView kept square by copying its measured width into its height.
 */
package com.liu.animal.sound.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 正方形图片：高度跟随宽度
 */
public class HewImageView extends AppCompatImageView {

    public HewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The height spec is ignored: a width measured at 300 px gives a view 300 by 300.
        setMeasuredDimension(width, width);
    }
}
