/*
 * A drawing pad: each touch from down to up becomes one Path in strokes, and onDraw paints every
 * stroke with one round-capped black paint. onTouchEvent extends currentStroke, which is also the
 * last entry of strokes, so a stroke shows while it is being drawn. undo, clear and reset edit
 * that list. saveImage and createShareImage render the same strokes onto a white bitmap the size
 * of the view and write it as a PNG.
 */
package com.liu.animal.sound.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.liu.animal.sound.util.DensityUtil;
import com.liu.animal.sound.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 手写板：手指按下到抬起画出一笔，可撤销、清空，并把画好的内容存成PNG。
 */
public class DigitHandWriteView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 已画的笔画，最后一笔在末尾
     */
    private final List<Path> strokes = new ArrayList<>();

    /**
     * 正在画的一笔，手指抬起后为null
     */
    private Path currentStroke;

    private float lastX;
    private float lastY;

    public DigitHandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The width is 8 dp converted with the system density, so strokes keep the same physical
        // thickness on different screens.
        paint.setStrokeWidth(DensityUtil.dp2px(8));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // getAction is compared whole, so pointer events from a second finger fall to default and
        // are not consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Path();
                currentStroke.moveTo(x, y);
                // 只点一下也留下一个点
                currentStroke.lineTo(x, y);
                // The new path is added at once, so it is drawn while the finger is still down.
                strokes.add(currentStroke);
                break;
            // Example: moving from the last point (10, 10) to (20, 30) draws a curve with (10, 10)
            // as its control point that ends at the midpoint (15, 20); the next move continues
            // from there.
            case MotionEvent.ACTION_MOVE:
                // currentStroke is null after UP, CANCEL, undo or reset, so stray moves add
                // nothing.
                if (currentStroke != null) {
                    // 用中点做二次曲线，线条更平滑
                    currentStroke.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    // Draws the remaining gap from the last midpoint to the point where the finger
                    // lifted.
                    currentStroke.lineTo(x, y);
                }
                currentStroke = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                currentStroke = null;
                break;
            default:
                return false;
        }
        // Stored after every handled event, DOWN included, so the first MOVE curves from the
        // touch-down point.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /**
     * 撤销最后一笔
     */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            // Drops the live stroke too, so if the undone path was still being drawn, later moves
            // do not extend it.
            currentStroke = null;
            invalidate();
        }
    }

    /**
     * 清除所有笔画
     */
    public void clear() {
        // currentStroke is left as it is, so moves of an ongoing touch keep extending a path that
        // is no longer drawn; reset also drops it.
        strokes.clear();
        invalidate();
    }

    /**
     * 清除所有笔画并放弃正在画的一笔，重新开始
     */
    public void reset() {
        currentStroke = null;
        clear();
    }

    public boolean hasDrawing() {
        return !strokes.isEmpty();
    }

    /**
     * 把画保存到公共图片目录，文件名为name.png
     *
     * @return 是否保存成功
     */
    public boolean saveImage(String name) {
        // Writes to the shared Pictures directory, overwriting any file with the same name.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return writePng(new File(dir, name + ".png"));
    }

    /**
     * 生成用于分享的图片，放在应用的外部文件目录下
     *
     * @return 图片路径，失败时为""
     */
    public String createShareImage(String name) {
        // The empty string marks failure, so callers should check it before passing the path on to
        // sharing.
        File file = new File(FileUtil.getExternalFilesDirPath(getContext()) + "/AnimalSound/share/" + name + ".png");
        return writePng(file) ? file.getAbsolutePath() : "";
    }

    private void drawStrokes(Canvas canvas) {
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, paint);
        }
    }

    /**
     * 白底加上所有笔画，按视图大小写成PNG
     */
    private boolean writePng(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The bitmap matches the view's current size, so the view must be laid out first; a width
        // or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White is painted first so areas without strokes are opaque in the PNG instead of
        // transparent.
        canvas.drawColor(Color.WHITE);
        drawStrokes(canvas);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            // Returns compress's own result, which is false when encoding fails without an
            // exception.
            return written;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The bitmap is recycled on every path, after compress has finished with it.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
