/*
 * A Drawable that fills a circle centred in the bounds, whose diameter is the smaller side. Its
 * paint carries either a BitmapShader of the image or a light grey colour. When the bounds change,
 * the shader is scaled to stretch the whole bitmap over them and moved to their corner.
 */
package com.jalribex.shouhuan.customview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a head image cut to a circle; without a bitmap a plain grey circle.
 */
public class MyCicleView extends Drawable {

	private Bitmap bitmap;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyCicleView(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap == null) {
			paint.setColor(Color.LTGRAY);
		} else {
			paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			// Each axis is scaled on its own, so a bitmap of another aspect ratio is stretched;
			// 100x50 in 200x200 bounds is scaled by 2 and 4.
			matrix.setScale(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
			matrix.postTranslate(bounds.left, bounds.top);
			paint.getShader().setLocalMatrix(matrix);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
				Math.min(bounds.width(), bounds.height()) / 2f, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		// -1 means no intrinsic size, so without a bitmap the drawable takes whatever bounds it is
		// given.
		return bitmap == null ? -1 : bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap == null ? -1 : bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
