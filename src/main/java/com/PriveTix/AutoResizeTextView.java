package com.PriveTix;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits its width and height. The size set with
 * setTextSize is the largest one used; the text is never made smaller than mMinTextSize.
 */
public class AutoResizeTextView extends TextView {

	// Smallest text size in px. PriveTix sets it at start-up.
	public static float mMinTextSize = 20;

	// The size asked for, in px.
	private float mTextSize;
	private boolean mNeedsResize;

	public AutoResizeTextView(Context context) {
		super(context);
		mTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		mTextSize = getTextSize();
		mNeedsResize = true;
		requestLayout();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		mNeedsResize = true;
		// A fixed-size TextView does not lay itself out again for new text.
		requestLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			mNeedsResize = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed || mNeedsResize) {
			int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
			resizeText(width, height);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Picks the largest size from mMinTextSize up to the size asked for at which the text fits.
	 */
	private void resizeText(int width, int height) {
		mNeedsResize = false;
		CharSequence text = getText();
		if (width <= 0 || height <= 0 || text == null || text.length() == 0) {
			return;
		}
		float size = mTextSize;
		if (size > mMinTextSize && !fits(text, size, width, height)) {
			float low = mMinTextSize;
			float high = size;
			while (high - low > 0.5f) {
				float mid = (low + high) / 2;
				if (fits(text, mid, width, height)) {
					low = mid;
				} else {
					high = mid;
				}
			}
			size = low;
		}
		if (size != getTextSize()) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	private boolean fits(CharSequence text, float size, int width, int height) {
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(size);
		if (getMaxLines() == 1) {
			return paint.measureText(text, 0, text.length()) <= width
					&& paint.getFontMetricsInt(null) <= height;
		}
		// No word may be split over two lines.
		for (String word : text.toString().split("\\s+")) {
			if (paint.measureText(word) > width) {
				return false;
			}
		}
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
		return layout.getHeight() <= height && layout.getLineCount() <= getMaxLines();
	}
}
