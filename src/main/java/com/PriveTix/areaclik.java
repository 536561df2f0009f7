/*
 * Draws an overlay that keeps redrawing itself: a translucent filled and outlined rectangle at (x,
 * y) of size cmp by alt while fazerx, fazery or espera is set, optional guide lines at offsets
 * arrayx and arrayy, and a blinking top edge during espera. All the state is static, so other code
 * moves the overlay by changing these fields, and every instance draws the same thing. onDraw ends
 * with invalidate, so each frame asks for the next.
 */
package com.PriveTix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("DrawAllocation")
public class areaclik extends View{
	
	 private Paint tPaint;
	 private Paint bPaint;
	 private Paint ePaint;
	 private Paint rPaint;
	 public static ArrayList<float[]> linhas = new ArrayList<float[]>();
	 
	    public static float arrayx = 0;
	    public static float arrayy = 0;
	    public static float x = 0;
	    public static float y = 0;
	    public static float ax = 0;
	    public static float ay = 0;
	    public static float alt = 348;
	    public static float cmp = 640;
	    public static boolean espera = false;
		public static boolean red = true;
		public static boolean fazerx = false;
		public static boolean fazery = false;
	    public static Calendar esp;
	    public static Calendar ultim;
    float[] linha;
	
	@SuppressWarnings("deprecation")
	@Override
	 protected void onDraw(Canvas canvas) {
	  super.onDraw(canvas);
	  
	  tPaint = new Paint();
	  bPaint = new Paint();
	  ePaint = new Paint();
	  tPaint.setColor(Color.parseColor("#FF6600"));
	  int varr = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f,
		         getResources().getDisplayMetrics());
	  tPaint.setStrokeWidth(varr);
	  tPaint.setStyle(Paint.Style.STROKE);
	  
	  bPaint.setColor(Color.parseColor("#FF6600"));
	  varr = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f,
		         getResources().getDisplayMetrics());
	  bPaint.setStrokeWidth(varr);
	  bPaint.setStyle(Paint.Style.FILL);
	  // Alpha 51 of 255 makes the fill about 20% opaque, so the area under it stays visible.
	  bPaint.setAlpha(51);
	  
	  rPaint = new Paint();
	  rPaint.setStyle(Paint.Style.STROKE);
	  rPaint.setColor(Color.parseColor("#FF6600"));
	  varr = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f,
		         getResources().getDisplayMetrics());
	  rPaint.setStrokeWidth(varr);
	  
	  try{
	  if (fazerx||fazery||espera){
	  canvas.drawRect(x, y, x + cmp, y + alt, bPaint);
	  canvas.drawRect(x, y, x + cmp, y + alt, tPaint);
	  }
	  }catch (Exception e) {}
	  
	  // A zero or negative offset hides that guide line, e.g. arrayx = 0 draws no column line.
	  if (arrayx > 0)canvas.drawLine(x + arrayx, y, x + arrayx, y + alt, rPaint);
	  if (arrayy > 0)canvas.drawLine(x, y + arrayy, x + cmp, y + arrayy, rPaint);
	  
	  if (espera)
	  {
		  // esp and ultim must be set before espera becomes true, since they are read here outside
		  // the try block. Once esp has passed, waiting ends and fazery switches on for the next
		  // frame.
		  if (esp.before(Calendar.getInstance())){espera = false; fazery = true;}
		  else
		  {
		  if (red)ePaint.setColor(Color.RED);
		  else ePaint.setColor(Color.YELLOW);
		  varr = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f,
			      getResources().getDisplayMetrics());
		  ePaint.setStrokeWidth(varr);
		  canvas.drawLine(x, y, x+cmp, y, ePaint);
		  }
		  // alterna a cor da linha de espera a cada 75 ms
		  if (ultim.before(Calendar.getInstance()))
		  {
			  // Each toggle pushes ultim 75 ms ahead, so the top edge swaps between red and yellow
			  // at that pace while frames keep coming.
			  if (red)red = false;
			  else red = true;
			  ultim=Calendar.getInstance();
			  ultim.add(Calendar.MILLISECOND, 75);
		  }
		  
	  }
	  
	  // Asks for another draw right away, which keeps the blink timing and changes to the static
	  // fields on screen without any outside invalidate call.
	  invalidate();
	 }
	
	public areaclik(Context context) {
		super(context);
	}

}
