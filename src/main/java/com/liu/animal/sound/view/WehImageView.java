/*
 * An ImageView kept square by copying its measured height into its width.
 */
package com.liu.animal.sound.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 正方形图片：宽度跟随高度
 */
public class WehImageView extends AppCompatImageView {

    public WehImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // The width spec is ignored: a height measured at 240 px gives a view 240 by 240.
        setMeasuredDimension(height, height);
    }
}
