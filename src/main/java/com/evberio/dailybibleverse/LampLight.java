/*
 * Draws a flickering flame outline at a position given in pixels, shifted by offsets from
 * ScreenDisplayMetrics. drawLight has to run before the view is first drawn, because it builds the
 * only drawable that onDraw uses. Each onDraw picks a slightly different size and calls
 * invalidate, so the view keeps redrawing and the flame seems to flicker.
 */
package com.evberio.dailybibleverse;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.View;

import java.util.Random;

public class LampLight extends View {

	private ShapeDrawable[] mDrawables;
	private int x;
	private int y;
	private ScreenDisplayMetrics sd;

	private static Shader makeRadial() {
		return new RadialGradient(30, 30, 30, 0xFFFFFF00, 0xAAFF8B00, Shader.TileMode.CLAMP);
	}

	private static BlurMaskFilter makeBlur() {
		return new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL);
	}

	@SuppressWarnings("deprecation")
	public LampLight(Context context) {
		super(context);
		setFocusable(true);
		sd = new ScreenDisplayMetrics(context);
	}

	/**
	 * The path is a teardrop: it goes from a point on the left side up to the top centre at -h,
	 * across to the right, and then curves down to the bottom centre at 0 and back. PathShape
	 * scales it from its standard size to whatever bounds onDraw sets.
	 */
	public void drawLight(int xPos, int yPos) {
		x = xPos;
		y = yPos;

		x += sd.getLampLightXPixel();
		y += sd.getLampLightYPixel();

		final int w = sd.getLampWidthPixel();
		final int h = sd.getLampHeightPixel();
		final Path path = new Path();
		path.moveTo(-w * 0.50f, -h * 0.20f);
		path.quadTo(-w * 0.40f, -h, 0, -h);
		path.quadTo(w * 0.40f, -h, w * 0.50f, -h * 0.20f);
		path.quadTo(w * 0.50f, 0, 0, 0);
		path.quadTo(-w * 0.50f, 0, -w * 0.50f, -h * 0.20f);
		path.close();

		mDrawables = new ShapeDrawable[1];
		mDrawables[0] = new ShapeDrawable(new PathShape(path, 15, 30));
		mDrawables[0].getPaint().setColor(0xFFFFD60F);
	}

	@Override 
	protected void onDraw(Canvas canvas) {
		
		// Example: with a lamp 20 px wide and 40 px tall, the width is drawn at 18 to 22 px and
		// the height at 32 to 42 px, always anchored at (x, y).
		int minWidth = sd.getLampWidthPixel() - 2;
		int maxWidth = sd.getLampWidthPixel() + 2;
		int minHeight = sd.getLampHeightPixel() - 8;
		int maxHeight = sd.getLampHeightPixel() + 2;
		
		Random r = new Random();
		int width = r.nextInt(maxWidth - minWidth + 1) + minWidth;
		int height = r.nextInt(maxHeight - minHeight + 1) + minHeight;

		mDrawables[0].setBounds(x, y, x + width, y + height);
		mDrawables[0].draw(canvas);
		// Invalidating inside onDraw schedules the next frame, which keeps the flicker going.
		invalidate();
	}
}
