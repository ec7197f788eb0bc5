/*
 * Shrinks a one-line label's text size in 1 px steps, from the size it was inflated with, until
 * the measured text fits between the paddings or the 8 px floor is reached, and refits whenever
 * the text or the width changes.
 */
package se.sr.sport.controls;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one line TextView that shrinks its text size until the text fits its width.
 */
public class FontFitTextView extends TextView {

	private static final float MIN_TEXT_SIZE = 8f;

	private float _maxTextSize;

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_maxTextSize = getTextSize();
	}

	private void refitText(String text, int viewWidth) {
		int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
		// Before layout the width is 0, so text set then keeps its size until onSizeChanged brings
		// a real width.
		if (availableWidth <= 0) {
			return;
		}
		Paint paint = new Paint(getPaint());
		// The loop also stops at the floor, so text that is too wide even at 8 px is left at 8 px
		// and may not fit.
		float size = _maxTextSize;
		paint.setTextSize(size);
		while (size > MIN_TEXT_SIZE && paint.measureText(text) > availableWidth) {
			size -= 1f;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}
}
