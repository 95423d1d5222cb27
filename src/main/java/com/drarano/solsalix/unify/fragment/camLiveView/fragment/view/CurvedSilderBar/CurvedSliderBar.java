/*
 * Draws a ring of a circle centered in the view, with a small triangle notch at its top, and
 * places ChildItem positions on the arc of that circle. Sizes are filled in by onLayout once
 * bounds are known: width, height, radius and belt width keep any value already set. The first
 * layout that has items places them left to right around a chosen center item. Touches only update
 * touchAngle and trigger a redraw.
 */
package com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public final class CurvedSliderBar extends View
{	
	float centerX;
	float centerY;
	float outerRadius;
	double contentHeight;
	double contentSize;
	float itemWidth = 50;
	/**
	 * Negative means unset; onLayout then uses viewHeight / 15.
	 */
	private float beltWidth = -1;
	float viewWidth = 0;
	float viewHeight = 0;
	float additionWidth = 0;
	ArrayList<ChildItem> childViews = new ArrayList<ChildItem>();
	private int backgroundColor = Color.BLACK;
	private int slideBarColor = Color.LTGRAY;
	/**
	 * Zero means unset; onLayout then uses half the view height.
	 */
	private float radius = 0.0f;
	int selectedIndex = 0;
	double scrollOffset = 0;
	double firstItemY = 0;
	double touchAngle = 0;
	float touchPos = 0;
	boolean firstLayout = true;
	/**
	 * Negative means the middle item, size / 2, is centered.
	 */
	int defaultCenterIndex = -1;
	boolean itemAlignEdge = false;
	private Context context;

	public CurvedSliderBar(Context context)
	{
		super(context);
		this.context = context;
	}

	@Override
	public final void setBackgroundColor(int color)
	{
		backgroundColor = color;
	}

	public final void setSlideBarColor(int color)
	{
		slideBarColor = color;
	}

	public final void setBeltWidth(int width)
	{
		beltWidth = width;
	}

	public final void setAdditionWidth(float width)
	{
		additionWidth = width;
	}

	public final float getAdditionWidth()
	{
		return additionWidth;
	}

	public final void setRadius(float r)
	{
		radius = r;
	}

	/**
	 * Stores the caller's list itself, so the caller's later changes to it are seen here.
	 */
	public final void setChildView(ArrayList<ChildItem> items)
	{
		childViews= items;
	}

	/**
	 * Places the item itemWidth + additionWidth right of the last one; positions set before the
	 * first layout are replaced, since that layout recomputes every item.
	 */
	public final void setChildView(final ChildItem item)
	{
		if(childViews.size()== 0){
			item.xPosition = 0;
			double yOnArc = yOnArc(item.xPosition);
			item.yPosition = (float) (centerY -yOnArc);
		}else{
			ChildItem childItem =childViews.get(childViews.size() -1);
			item.xPosition = childItem.xPosition +itemWidth +additionWidth;
			double yOnArc = yOnArc(item.xPosition);
			item.yPosition = (float) (centerY -yOnArc);
		}
		childViews.add(item);
	}

	public final void setDefaultCenterItemIndex(final int index)
	{
		defaultCenterIndex = index;
	}

	public final void setItemAlignEdge(final boolean align)
	{
		itemAlignEdge = align;
	}

	@Override
	protected final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		// Only the first nonzero bounds are kept, so later size changes leave viewWidth and
		// viewHeight as they were.
		if (viewHeight == 0)
		{
			viewHeight = bottom - top;
		}
		if (viewWidth == 0)
		{
			viewWidth = right - left;
		}
		if (radius == 0)
		{
			radius = viewHeight / 2.0f;
		}
		if (beltWidth < 0)
		{
			beltWidth = viewHeight / 15.0f;
		}

		centerX = viewWidth / 2.0f;
		centerY = viewHeight / 2.0f;
		// Example: a 600-pixel-tall view with no set radius or belt width gets radius 300,
		// outerRadius 400 and beltWidth 40.
		outerRadius = radius + 100f;
		contentHeight = viewHeight;
		contentSize = viewHeight;

		if (firstLayout)
		{
			if (childViews.size() > 0)
			{
				double firstItemYOnArc = yOnArc(0);
				// Side of a square whose diagonal is the belt width: beltWidth 40 gives about
				// 28.28.
				itemWidth = (float) Math.sqrt(beltWidth * beltWidth / 2.0f);
				firstItemY = (centerY - firstItemYOnArc);
				scrollOffset = 0;

				int centerIndex = defaultCenterIndex;
				if (centerIndex < 0)
					centerIndex = (childViews.size() / 2);

				float addWidth = additionWidth;
				// With viewWidth 400, itemWidth 28.28 and density 2, addWidth is 157.58 + 8 =
				// 165.58, so the center item's neighbors end 4 dp past each view edge (x -8 and
				// 408).
				if (itemAlignEdge)
					addWidth = ((viewWidth - itemWidth) / 2.0f - itemWidth) + 4 * context.getResources().getDisplayMetrics().density;

				// Only item 0 and the center item get absolute positions; every other item sits
				// itemWidth + addWidth right of the one before it.
				for (int i = 0; i < (childViews.size()); ++i)
				{
					ChildItem cl = childViews.get(i);

					if (i == 0)
					{
						// case showed in first 
						if (centerIndex == i)
						{
							cl.xPosition = (centerX - itemWidth / 2.0f);
							double yOnArc = yOnArc(cl.xPosition);
							// +5 moves the center item 5 px down, below the arc.
							cl.yPosition = (float) (centerY - yOnArc + 5.0);
						}
						else if (centerIndex > 0 && i < centerIndex)// case showed in the middle part
						{
							cl.xPosition = (centerX - itemWidth / 2.0f);
							// Example: centerIndex 2 puts item 0 two slots of itemWidth + addWidth
							// left of the center slot.
							cl.xPosition -= (centerIndex - i) * (itemWidth + addWidth);
							double yOnArc = yOnArc(cl.xPosition);
							cl.yPosition = (float) (centerY - yOnArc + 5.0);
						}
						else
						{
							// case of another part
							float x = (childViews.size() % 2 > 0)? (centerX - (((getItemWidth() * childViews.size()) / 2.0f) + 60)): (centerX
										- (((getItemWidth() * childViews.size()) / 2.0f) + 30));
							if(childViews.size() > 6)
								x = 0;
							cl.xPosition = (x);
							double yOnArc = yOnArc(cl.xPosition);
							cl.yPosition = (float) (centerY - yOnArc);
						}
					}
					else
					{
						if (centerIndex == i)
						{
							cl.xPosition = (centerX - itemWidth / 2.0f);
							double yOnArc = yOnArc(cl.xPosition);
							cl.yPosition = (float) (centerY - yOnArc + 5.0);
						}
						else
						{
							cl.xPosition = (childViews.get(i - 1).xPosition + itemWidth + addWidth);
							double yOnArc = yOnArc(cl.xPosition);
							cl.yPosition = (float) (centerY - yOnArc);
						}
					}
				}
				// Set only when items exist, so a layout with an empty list leaves placement to a
				// later layout.
				firstLayout = false;
			}
		}
	}

	/**
	 * Height above centerY of the outerRadius circle at x; for |x - centerX| > outerRadius the
	 * root is of a negative number and gives NaN.
	 */
	public final double yOnArc(final double x)
	{
		return Math.sqrt(((double) outerRadius * outerRadius) - ((centerX - x) * (centerX - x)));
	}

	public final double outerYOnArc(final double x)
	{
		return Math.sqrt(((outerRadius + beltWidth) * (outerRadius + beltWidth)) - ((x - centerX) * (x - centerX)));
	}

	/**
	 * The background-colored inner disk leaves a ring beltWidth wide; the triangle's tip reaches
	 * 20 px into the ring from its inner edge, over a 40-pixel-wide base.
	 */
	@Override
	protected final void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);
		Paint beltPaint = new Paint();
		beltPaint.setAntiAlias(true);
		beltPaint.setColor(slideBarColor);
		beltPaint.setStrokeWidth(3.0f);
		beltPaint.setStyle(Paint.Style.FILL);

		Paint backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setStrokeWidth(3.0f);
		backgroundPaint.setStyle(Paint.Style.FILL);

		canvas.drawCircle(centerX, centerY, outerRadius, beltPaint);
		canvas.drawCircle(centerX, centerY, outerRadius - beltWidth, backgroundPaint);

		Path path = new Path();
		path.moveTo(centerX, centerY - (outerRadius - beltWidth) - 20);
		path.lineTo(centerX + 20, centerY - (outerRadius - beltWidth) + 5);
		path.lineTo(centerX - 20, centerY - (outerRadius - beltWidth) + 5);
		path.close();

		canvas.drawPath(path, backgroundPaint);
	}

	/**
	 * Consumes every event so the move events keep arriving; each one triggers a redraw.
	 */
	@Override
	public final boolean onTouchEvent(final MotionEvent event)
	{
		final int action = event.getAction();
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				touchAngle = angleOfPoint(event.getX(), event.getY());			
				break;
			case MotionEvent.ACTION_MOVE:
				touchAngle = angleOfPoint(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				break;
		}
		invalidate();
		return true;
	}

	/**
	 * Degrees around the center in screen coordinates, in the range 0 to 360; a point 10 px right
	 * and 10 px below is quadrant 1, asin(10 / 14.14) = 45. A point exactly at the center gives
	 * 0/0, so NaN.
	 */
	public final double angleOfPoint(final double eventX, final double eventY)
	{
		double angle = 0;
		final double x = eventX - centerX;
		final double y = eventY - centerY;

		final int quadrant = quadrant(x, y);

		switch (quadrant)
		{
			case 1:
				angle = Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
				break;

			case 2:
				angle = 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
				break;

			case 3:
				angle = 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
				break;

			case 4:
				angle = Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI + 360;
				break;
		}

		return angle;
	}

	/**
	 * Points on an axis fall on the non-negative side: x = 0 counts as right, y = 0 as below.
	 */
	public final static int quadrant(final double eventX, final double eventY)
	{
		if (eventX >= 0)
		{
			return eventY >= 0 ? 1 : 4;
		}
		else
		{
			return eventY >= 0 ? 2 : 3;
		}
	}

	public final float getBeltWidth()
	{
		return beltWidth;
	}

	public final float getItemWidth()
	{
		return itemWidth;
	}

	public final float getCenterPosX()
	{
		return centerX;
	}

	public final float getCenterPosY()
	{
		return centerY;
	}

	/**
	 * Returns outerRadius, the drawn radius, which is 100 more than the value given to setRadius.
	 */
	public final float getRadius()
	{
		return outerRadius;
	}
}
