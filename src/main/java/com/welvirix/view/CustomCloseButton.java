/*
 * A clickable view that paints itself as a red square with centred white "Close" text, redrawn in
 * a darker red while pressed.
 */
package com.welvirix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The web view's close button, drawn in code: a solid red square with the word Close, darker while
 * pressed.
 */
public class CustomCloseButton extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomCloseButton(Context context, int width, int height) {
		super(context);
		setMinimumWidth(width);
		setMinimumHeight(height);
		setClickable(true);
		setContentDescription("Close");
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// A press only changes the drawable state, so invalidate() forces onDraw to pick up the
		// new colour.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(isPressed() ? Color.rgb(120, 0, 0) : Color.rgb(210, 30, 30));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		// The text height follows the view: a button 90 pixels high gets 30-pixel text.
		paint.setTextSize(getHeight() / 3f);
		// ascent is negative, and this baseline centres the text's ascent-to-descent box on half
		// the height. For height 90, ascent -28 and descent 7, it gives 55.5.
		canvas.drawText("Close", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
