/*
 * Fills the view with a downward-pointing triangle in a colour fixed at construction, rebuilt from
 * the current size on each draw.
 */
package com.xs.jyxt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;

/**
 * 反向三角形
 * 
 */
public class DownTriangleBgView extends View {

	private int mColor = 0;

	public DownTriangleBgView(Context context, AttributeSet attrs, int color) {
		super(context, attrs);
		this.mColor = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0, 0);
		// The apex sits at the bottom centre, so a 100x40 view gives corners (0,0), (50,40) and
		// (100,0).
		path.lineTo(getWidth() / 2, getHeight());
		path.lineTo(getWidth(), 0);
		path.lineTo(0, 0);
		
		// The standard size equals the view size, so the path draws at one-to-one scale.
		PathShape pathShape = new PathShape(path, getWidth(), getHeight());
		ShapeDrawable shapeDrawable = new ShapeDrawable(pathShape);
		shapeDrawable.getPaint().setColor(mColor);
		shapeDrawable.setBounds(0, 0, getWidth(), getHeight());
		shapeDrawable.draw(canvas);
		super.onDraw(canvas);
	}

}
