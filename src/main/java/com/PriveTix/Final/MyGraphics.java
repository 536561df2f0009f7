/*
 * Draws an orange overlay shared through static fields: a translucent rectangle at x, y of size
 * cmp by alt while Web.fazerx, Web.fazery or espera is set, plus optional guide lines at arrayx
 * and arrayy. During espera a top edge blinks red and yellow until esp passes, and then Web.fazery
 * is enabled.
 */
package com.PriveTix.Final;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;

class MyGraphics extends View {
	// canvas
	private Paint tPaint, bPaint, rPaint;
	public static boolean espera = false, red = true;
	public static Calendar esp;
	public static Calendar ultim;
	public static float x = 0, y = 0, ay = 0, ax = 0;
	public static float cmp = 640, alt = 348;
	static public ArrayList<float[]> linhas = new ArrayList<float[]>();
	float[] linha;
	public static float arrayx = 0, arrayy = 0;
	private Paint ePaint;

	public MyGraphics(Context mcontext) {
		super(mcontext);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// called every time the view is drawn
		super.onDraw(canvas);
		// All paints are recreated on every frame.
		tPaint = new Paint();
		bPaint = new Paint();
		ePaint = new Paint();
		// contorno
		tPaint.setColor(Color.parseColor("#FF6600"));
		tPaint.setStrokeWidth(Web.margem * 7);
		tPaint.setStyle(Style.STROKE);
		// preenchimento
		bPaint.setColor(Color.parseColor("#FF6600"));
		int max = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				7, getResources().getDisplayMetrics());
		bPaint.setStrokeWidth(max);
		bPaint.setStyle(Style.FILL);
		// An alpha of 51 out of 255 gives a fill about 20% opaque under the outline.
		bPaint.setAlpha(51);
		// paint for values
		rPaint = new Paint();
		rPaint.setStyle(Style.STROKE);
		rPaint.setColor(Color.parseColor("#FF6600"));
		rPaint.setStrokeWidth(Web.margem * 7);
		try {
			if (Web.fazerx || Web.fazery || espera) {
				canvas.drawRect(x, y, x + cmp, y + alt, bPaint);
				canvas.drawRect(x, y, x + cmp, y + alt, tPaint);
			}
		} catch (Exception E) {
		}
		// linha x
		if (arrayx > 0) {
			// A positive offset draws a vertical line across the rectangle, and 0 hides it.
			canvas.drawLine(x + arrayx, y, x + arrayx, y + alt, rPaint);
		}
		// linha y
		if (arrayy > 0) {
			canvas.drawLine(x, y + arrayy, x + cmp, y + arrayy, rPaint);
		}
		// normal
		if (espera) {
			// Once esp has passed, waiting ends and Web.fazery is switched on.
			if (esp.before(Calendar.getInstance())) {
				espera = false;
				// permitir fazer y
				Web.fazery = true;
			} else {
				// cor
				if (red) {
					ePaint.setColor(Color.RED);
				} else {
					ePaint.setColor(Color.YELLOW);
				}
				ePaint.setStrokeWidth(Web.margem * 10);
				canvas.drawLine(x, y, x + cmp, y, ePaint);
			}
			// Flips the colour every 75 ms. The unconditional invalidate below redraws
			// continuously, which keeps this blink and the esp check running.
			if (ultim.before(Calendar.getInstance())) {
				red = !red;
				// actualizar para proximo
				ultim = Calendar.getInstance();
				ultim.add(Calendar.MILLISECOND, 75);
			}
		}
		// repaint continuously
		invalidate();
	}
}
