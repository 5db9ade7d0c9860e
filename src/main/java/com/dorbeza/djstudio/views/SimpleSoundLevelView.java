/*
 * A level meter that shows the lower part of a gradient bitmap in proportion to a level from 0 to
 * 100. onLayout renders the volume_gradient drawable into a bitmap whenever layout reports a
 * change, and onDraw clips that bitmap so only the filled share is drawn, so a layout pass has to
 * come before the first draw.
 */
package com.dorbeza.djstudio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.dorbeza.djstudiodemo.R;

public class SimpleSoundLevelView extends ImageButton {

	private Paint paint = new Paint();
	private Bitmap bitmap;
	private Context context;
	private int level = 0;

	int maxLevel = 100;

	public SimpleSoundLevelView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		paint.setColor(0xFFFFFF6E);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	public final void setLevel(int level) {
		if (level < 0) {
			level = 0;
		}
		if (level >= 100) {
			level = 100;
		}
		this.level = level;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.save();
		// The clip keeps rows from the level line, offset 2 px, down to the bottom: height 200 and
		// level 25 give a top of 2 + 200 - 50 = 152.
		canvas.clipRect(new RectF(0, 2 + this.getHeight() - (this.getHeight() * level * 0.01f), this.getWidth(), this.getHeight()));
		canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
		canvas.restore();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			try {
				GradientDrawable g = (GradientDrawable) context.getResources().getDrawable(R.drawable.volume_gradient);

				// The bitmap matches the view size, which is why it is rebuilt on each layout
				// change.
				bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
				Canvas fCanvas = new Canvas(bitmap);
				g.setBounds(0, 0, getWidth(), getHeight());
				g.draw(fCanvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
