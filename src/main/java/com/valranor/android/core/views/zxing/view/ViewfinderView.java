/*
 * Draws the scanning overlay on top of the camera preview: a mask around a framing rectangle, a
 * two-pixel border with thick corner marks, an animated scan line and, optionally, candidate
 * result points. The frame comes from CameraManager; when that yields null, or in the layout
 * editor, a centred 675-pixel square is used instead, and both are shifted by the static offsets
 * read from XML. While no result bitmap is set, onDraw schedules its own redraw of the frame area,
 * so the animation keeps running; drawResultBitmap ends that loop and drawViewfinder restarts it.
 */
package com.valranor.android.core.views.zxing.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.valranor.android.core.R;
import com.valranor.android.core.views.zxing.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {

    /**
     * 刷新界面的时间
     */
    private static long ANIMATION_DELAY = 10L;
    /**
     * Full alpha for the shared paint; OPAQUE / 2 gives the 127 used for the previous frame's
     * points.
     */
    private static final int OPAQUE = 0xFF;

    /**
     * 扫描框的偏移量
     */
    public static int RECT_OFFSET_X;
    /**
     * Like RECT_OFFSET_X, this is static and overwritten by every constructor from qr_offsetY, so
     * the most recently inflated view sets the offset that all instances pass to CameraManager.
     */
    public static int RECT_OFFSET_Y;

    /**
     * 画笔对象
     */
    private final Paint paint;

    /**
     * 扫描线透明度的索引
     */
    private int scannerAlpha;
    /**
     * One entry is used per frame, wrapping after eight, so the laser fades in from 0 to 255 and
     * back out over eight redraws.
     */
    private static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};

    /**
     * Canvas offset of the sliding bar when points are not shown; it grows by 5 each frame and
     * wraps back to 5 once it reaches 670.
     */
    private float translateY = 5;

    /**
     * 四边阴影的颜色
     */
    private final int maskColor;

    /**
     * 扫描框中的中间线的颜色
     */
    private final int laserColor;

    /**
     * 扫描框颜色
     */
    private final int frameColor;

    /**
     * 四角颜色
     */
    private final int angleColor;

    /**
     * 提示文字的颜色
     */
    private int hintColor;

    /**
     * 提示文字的错误颜色
     */
    private int errorHintColor;

    /**
     * 提示文字
     */
    private String hint;

    /**
     * 当扫描授权失败后的错误提示文字
     */
    private String errorHint;

    /**
     * 结果图片的颜色
     */
    private final int resultColor;

    /**
     * 结果点的颜色
     */
    private final int resultPointColor;

    /**
     * 潜在的结果点的集合
     */
    private Collection<ResultPoint> possibleResultPoints;

    /**
     * 上一次的潜在的结果点的集合
     */
    private Collection<ResultPoint>  lastPossibleResultPoints;

    /**
     * Selects the scan style: true gives a pulsing centre line plus candidate points at a 100 ms
     * refresh; false gives a sliding bar.
     */
    private boolean showPossiblePoint;

    /**
     * -1 means not checked yet. onDraw queries CameraManager again on each frame until it reports
     * PERMISSION_GRANTED, and drawText shows errorHint whenever the value is anything else.
     */
    private int cameraPermission = -1;

    /**
     * When non-null, this image is drawn inside the frame in place of the scanner, and redraws
     * stop being scheduled.
     */
    private Bitmap resultBitmap;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.qr_ViewfinderView);
        //四角颜色
        angleColor = typedArray.getColor(R.styleable.qr_ViewfinderView_qr_angleColor, 0xFFFFFFFF);
        //提示语句
        hint = typedArray.getString(R.styleable.qr_ViewfinderView_qr_hint);
        hintColor = typedArray.getColor(R.styleable.qr_ViewfinderView_qr_textHintColor, 0xFF888888);
        errorHint = typedArray.getString(R.styleable.qr_ViewfinderView_qr_errorHint);
        errorHintColor = typedArray.getColor(R.styleable.qr_ViewfinderView_qr_textErrorHintColor, 0xFFFFFFFF);
        //扫描疑点
        showPossiblePoint = typedArray.getBoolean(R.styleable.qr_ViewfinderView_qr_showPossiblePoint, false);
        //中间扫描框偏移量
        RECT_OFFSET_X = typedArray.getInt(R.styleable.qr_ViewfinderView_qr_offsetX, 0);
        RECT_OFFSET_Y = typedArray.getInt(R.styleable.qr_ViewfinderView_qr_offsetY, 0);
        // An absent or empty qr_errorHint falls back to a built-in message, so drawText always has
        // text to draw.
        if (TextUtils.isEmpty(errorHint)) {
            errorHint = "请允许访问摄像头后重试";
        }
        if (showPossiblePoint) {
            // ANIMATION_DELAY is static, so raising it from 10 to 100 ms here also slows every
            // other instance, and nothing sets it back.
            ANIMATION_DELAY = 100L;
        }
        paint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        frameColor = resources.getColor(R.color.viewfinder_frame);
        laserColor = resources.getColor(R.color.viewfinder_laser);
        resultPointColor = resources.getColor(R.color.possible_result_points);
        scannerAlpha = 0;
        // 5 is only the initial capacity; the set grows as points are added.
        possibleResultPoints = new HashSet<>(5);
        // Recycled only after every attribute has been read, because a recycled TypedArray must
        // not be read again.
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame;
        // The layout editor has no camera, so the null frame leads to the fallback square below.
        if (isInEditMode()) {
            frame = null;
        } else {
            // Once granted, the permission is not queried again, and the error hint disappears on
            // the next frame.
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                cameraPermission = CameraManager.get().checkCameraPermission();
            }
            frame = CameraManager.get().getFramingRect(RECT_OFFSET_X, RECT_OFFSET_Y);
        }
        if (null == frame) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            // Centres a 675-pixel square on the screen. On a 1080x1920 display, delta is
            // (1080-675)/2 = 202 and deltaTop is 622, giving (202,622)-(877,1297) before the
            // offsets are added.
            int delta = (screenWidth - 675) / 2;
            int deltaTop = (screenHeight - 675) / 2;
            frame = new Rect(
                    delta + RECT_OFFSET_X,
                    deltaTop + RECT_OFFSET_Y,
                    675 + delta + RECT_OFFSET_X,
                    675 + deltaTop + RECT_OFFSET_Y);
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // With a result shown, the area outside the frame uses resultColor instead of the mask
        // colour.
        paint.setColor(resultBitmap != null ? resultColor
                : maskColor);
        // These four bands cover the area above, left of, right of and below the frame. The +1 on
        // the right and bottom edges treats frame.right and frame.bottom as inside the frame.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        // Called before the branch, so the permission message appears in both scanner and result
        // states.
        drawText(canvas, frame);

        if (resultBitmap != null)
        {
            // setColor may have left a lower alpha taken from resultColor or errorHintColor; full
            // alpha keeps the bitmap from being faded.
            paint.setAlpha(OPAQUE);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {
            // 绘制四边方框
            paint.setColor(frameColor);
            // Top, left, right and bottom strips, each two pixels thick, drawn in that order.
            canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
            canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
            canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
            canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

            drawAngle(canvas, frame);
            drawScanner(canvas, frame);
            if (showPossiblePoint) {
                drawPossiblePoint(canvas, frame);
            }
            // Only the frame area is invalidated, and only in scanner mode, so the loop stops by
            // itself while a result bitmap is displayed.
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top,
                    frame.right, frame.bottom);
        }
    }

    /**
     * Clearing the result returns onDraw to scanner mode, whose delayed invalidate resumes the
     * animation.
     */
    public void drawViewfinder() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * onDraw draws the image unscaled at the frame's top-left corner and stops the animation loop.
     */
    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }

    /**
     * 添加疑点
     * @param point
     */
    public void addPossibleResultPoint(ResultPoint point) {
        // Points pile up until the next draw in point mode takes them; they are drawn and removed
        // only when showPossiblePoint is true.
        possibleResultPoints.add(point);
    }

    /**
     * 绘制四个角
     *
     * @param canvas 画布
     * @param rect   矩形
     */
    private void drawAngle(Canvas canvas, Rect rect) {
        int top = rect.top;
        int bottom = rect.bottom;
        int left = rect.left;
        int right = rect.right;
        // Each corner is an L of two bars 10 pixels thick and 60 pixels long, lying just outside
        // the border. For example, the top-left horizontal bar spans x from left-10 to left+50.
        paint.setColor(angleColor);

        // 左上角
        canvas.drawRect(left - 10, top - 10, left + 50, top, paint);
        canvas.drawRect(left - 10, top - 10, left, top + 50, paint);

        // 左下角
        canvas.drawRect(left - 10, bottom, left + 50, bottom + 10, paint);
        canvas.drawRect(left - 10, bottom - 50, left, bottom + 10, paint);

        // 右上角
        canvas.drawRect(right - 50, top - 10, right + 10, top, paint);
        canvas.drawRect(right, top - 10, right + 10, top + 50, paint);

        // 右下角
        canvas.drawRect(right - 50, bottom, right, bottom + 10, paint);
        canvas.drawRect(right, bottom - 50, right + 10, bottom + 10, paint);
    }

    /**
     * 绘制文字
     * @param canvas    画布
     * @param rect      矩形
     */
    private void drawText(Canvas canvas, Rect rect) {

        // Shown only while the camera permission is not granted.
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            paint.setColor(errorHintColor);
            paint.setTextSize(36.0f);
            // Text width is estimated as length times the 36-pixel size, so a 10-character hint
            // starts 180 pixels left of the frame centre. The baseline sits 55 pixels below the
            // frame.
            canvas.drawText(errorHint, rect.centerX() - errorHint.length() * 36 / 2, rect.bottom + 35 + 20, paint);
        }
    }

    /**
     * 绘制扫描线
     * @param canvas
     * @param rect
     */
    private void drawScanner(Canvas canvas, Rect rect) {
        // 画出扫描线
        if (showPossiblePoint) {
            paint.setColor(laserColor);
            // Point mode: the line stays fixed and only pulses through SCANNER_ALPHA, with the
            // index wrapping modulo 8.
            paint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
            scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
            // Despite its name, this is the y of the frame's centre; a top of 622 and height of
            // 675 give 622 + 337 = 959.
            int scannerHeight = rect.height() / 2 + rect.top;
            canvas.drawRect(rect.left + 2, scannerHeight - 1, rect.right - 1, scannerHeight + 2, paint);
        } else {
            paint.setColor(Color.parseColor("#2A328C"));
            scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
            // The translation stays on the canvas for the rest of this onDraw. In this mode
            // nothing is drawn after the scanner, so nothing else gets shifted.
            canvas.translate(0, translateY);
            canvas.drawRect(rect.left + 10, rect.top, rect.right - 10, rect.top + 10, paint);
            translateY += 5;
            // The largest offset drawn is 665, which puts the bar's bottom at frame.top + 675, the
            // height of the fallback frame.
            if (translateY >= 670) {
                translateY = 5;
            }
        }
    }

    /**
     * 绘制疑似点
     * @param canvas
     * @param rect
     */
    private void drawPossiblePoint(Canvas canvas, Rect rect) {
        // The points are swapped between two sets. The current set is drawn large and opaque, then
        // replaced by a fresh set and kept as last, so the next frame draws it small at half
        // alpha. A frame with no new points drops the older trail.
        Collection<ResultPoint> currentPossible = possibleResultPoints;
        Collection<ResultPoint> currentLast = lastPossibleResultPoints;
        if (currentPossible.isEmpty()) {
            lastPossibleResultPoints = null;
        } else {
            possibleResultPoints = new HashSet<ResultPoint>(5);
            lastPossibleResultPoints = currentPossible;
            paint.setAlpha(OPAQUE);
            paint.setColor(resultPointColor);
            for (ResultPoint point : currentPossible) {
                // Point coordinates are taken relative to the frame's top-left corner.
                canvas.drawCircle(rect.left + point.getX(), rect.top + point.getY(), 6.0f, paint);
            }
        }
        if (currentLast != null) {
            paint.setAlpha(OPAQUE / 2);
            paint.setColor(resultPointColor);
            for (ResultPoint point : currentLast) {
                canvas.drawCircle(rect.left + point.getX(), rect.top + point.getY(), 3.0f, paint);
            }
        }
    }
}
