/*
 * Builds a rounded-rectangle drawable in one solid colour: the bottom-to-top gradient repeats the
 * same parsed colour three times, and cantos sets the corner radius.
 */
package com.PriveTix;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class FundoTecla extends GradientDrawable
{
	public FundoTecla(String codigocor, int cantos)
	{
		super(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {Color.parseColor(codigocor),Color.parseColor(codigocor),Color.parseColor(codigocor)});
		setShape(GradientDrawable.RECTANGLE);
		setCornerRadius(cantos);
	}
}
