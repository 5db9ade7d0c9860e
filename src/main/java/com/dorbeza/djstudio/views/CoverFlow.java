/*
 * Turns a Gallery into a cover-flow strip. Static transformations are enabled, so each child is
 * passed through getChildStaticTransformation. That method rotates the child about its vertical
 * axis and sets its depth according to how far the child's centre is from the cached gallery
 * centre. The centre is computed in onSizeChanged, so until then it is 0. onKeyMultiple moves the
 * selection by replaying synthetic taps on neighbouring children.
 */
package com.dorbeza.djstudio.views;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

public class CoverFlow extends Gallery {
	/**
	 * Shared by every child; transformChild brackets its use with save and restore so one child's
	 * translation and rotation do not carry over to the next.
	 */
	private Camera camera = new Camera();
	private int angleLimit = 60;
	private int zOffset = -120;
	private int center;

	public CoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
		setCallbackDuringFling(true);
	}

	private void transformChild(ImageView image, Transformation transformation, int rotationAngle) {
		camera.save();
		Matrix matrix = transformation.getMatrix();
		final int imageHeight = image.getLayoutParams().height;
		final int imageWidth = image.getLayoutParams().width;
		final int rotation = Math.abs(rotationAngle);

		// Net depth is 100 plus zOffset plus 1.5 per degree below the limit: 0° gives -20, 30°
		// gives 25, and 60° or more stays at 100.
		camera.translate(0, 0, 100.0f);
		if (rotation < angleLimit) {
			float zoomAmount = (float) (zOffset + (rotation * 1.5));
			camera.translate(0, 0, zoomAmount);
		}
		camera.rotateY(rotationAngle);
		camera.getMatrix(matrix);
		// Translating by half the layout-param size before and after makes the rotation pivot on
		// the image centre rather than its top-left corner.
		matrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		matrix.postTranslate(imageWidth / 2, imageHeight / 2);
		camera.restore();
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation transformation) {
		final int childCenter = child.getLeft() + child.getWidth() / 2;
		final int childWidth = child.getWidth();
		int rotationAngle = 0;

		transformation.clear();
		transformation.setTransformationType(Transformation.TYPE_MATRIX);

		if (childCenter == center) {
			transformChild((ImageView) child, transformation, 0);
		} else {
			// The angle scales with the offset measured in child widths. With center 240,
			// childWidth 100 and childCenter 290, (240-290)/100*60 gives -30. Offsets beyond one
			// width are clamped to ±60.
			rotationAngle = (int) (((float) (center - childCenter) / childWidth) * angleLimit);
			if (Math.abs(rotationAngle) > angleLimit)
				rotationAngle = (rotationAngle < 0) ? -angleLimit : angleLimit;
			transformChild((ImageView) child, transformation, rotationAngle);
		}

		return true;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		for (int i = 0; i < repeatCount; i++) {
			int x, y;

			View current = getSelectedView();
			int selectedIndex = indexOfChild(current);

			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				selectedIndex += 1;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				selectedIndex -= 1;
			}
			View selectedView = getChildAt(selectedIndex);
			// Past the first or last child there is no neighbour to move to.
			if (selectedView == null) break;

			x = selectedView.getLeft() + selectedView.getWidth() / 2;
			y = selectedView.getTop();

			// A down event at the neighbour's centre followed by onSingleTapUp lets Gallery's own
			// tap handling select that child, one step per repeat.
			onDown(MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, x, y + selectedView.getHeight()/2, 0));
			onSingleTapUp(null);
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Midpoint of the content area between the paddings; a 480 px width with no padding gives
		// 240.
		center = ((getWidth() - getPaddingLeft() - getPaddingRight()) / 2) + getPaddingLeft();
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
