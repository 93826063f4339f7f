/*
 * Draws a white rounded square turned 45 degrees into a diamond as wide as the view, then draws a
 * fixed resource bitmap centred and upright on top; measuring sizes the diamond's rectangle, which
 * each draw reuses.
 */
package com.valranor.android.core.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valranor.android.core.R;

/**
 * 钻石imageView
 *
 */
public class DiamondImageView extends ImageView {

	private Bitmap bm;
	private Matrix matrix;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval;

	public DiamondImageView(Context context) {
		this(context, null);

	}

	public DiamondImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DiamondImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setColor(Color.WHITE);
		oval = new RectF(0, 0, 100, 100);
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_flag_transparent);
		matrix = new Matrix();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		float x = (float) (w / Math.sqrt(2));
		// x is the side of a square whose diagonal is the width, e.g. w=200 gives x≈141.4; the
		// rect's centre (x,0) is turned about the top-left onto (w/2,w/2).
		oval.set(x / 2, -x / 2, x / 2 + x, x / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.rotate(45);
		canvas.drawRoundRect(oval, 20, 20, mPaint);
		// Undoing the turn first keeps the bitmap upright instead of tilted.
		canvas.rotate(-45);
		matrix.setTranslate((getWidth() - bm.getWidth()) / 2, (getHeight() - bm.getHeight()) / 2);
		canvas.drawBitmap(bm, matrix, mPaint);
	}
}
