/*
 * ImageView that draws its bitmap as a centered circle, scaled to cover it, optionally inside two
 * concentric border rings read from the roundedimageview attributes. Drawables that aren't a
 * BitmapDrawable are drawn the normal ImageView way.
 */
package com.evdarex.as.seller.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evdarex.as.seller.R;

/**
 * 圆形头像，可带内外两圈边框
 */
public class RoundImageView extends ImageView {
	private int borderThickness;
	private int borderInsideColor;
	private int borderOutsideColor;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		// border_thickness is only a minimum: the final value is the larger of it and inside plus
		// outside, so 4 against 3 + 2 gives 5.
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		// border_color is the fallback for both ring colors and is white when it is missing too.
		int color = a.getColor(R.styleable.roundedimageview_border_color, Color.WHITE);
		borderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, color);
		borderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, color);
		int inside = a.getDimensionPixelSize(R.styleable.roundedimageview_border_inside_thickness, 0);
		int outside = a.getDimensionPixelSize(R.styleable.roundedimageview_border_outside_thickness, 0);
		borderThickness = Math.max(borderThickness, inside + outside);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// A zero width or height would leave no circle to draw, so such views fall back to normal
		// drawing like non-bitmap drawables.
		if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		if (borderThickness > 0) {
			// The shader from the last draw is cleared so the rings use plain color. With radius
			// 50 and thickness 6 the outside color shows from 50 to 47, the inside color from 47
			// to 44, and the image fills radius 44.
			paint.setShader(null);
			paint.setColor(borderOutsideColor);
			canvas.drawCircle(cx, cy, radius, paint);
			paint.setColor(borderInsideColor);
			canvas.drawCircle(cx, cy, radius - borderThickness / 2f, paint);
			radius -= borderThickness;
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// The shorter bitmap side is scaled to the circle's diameter so the circle is filled and
		// the longer side cropped: radius 44 and a 200x100 bitmap give 88 / 100 = 0.88.
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Centers the scaled bitmap on the view before the shader fills the circle.
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
	}
}
