/*
 * Lays out children at anchors, which are fractions of its width, and lets the user drag the
 * topmost child under the finger between those anchors. Each child's LayoutParams holds its fixed
 * settings and also the mutable anchorIndex and dragOffset. Touch handling writes those two fields
 * and requests a layout, and onLayout reads them to place the child, so the params are the only
 * state that touch and layout share. Later children are drawn over earlier ones, and a shadow is
 * drawn just before each shadowed child.
 */
package com.dorberel.widget.stacklayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A stack of views from left to right: each child lies over the ones before it and rests at one of
 * its anchors, fractions of the layout's width ("0.;0.5;1."). A child opens at its
 * anchor_index_for_open; one that is not fixed can be dragged and then rests at the nearest anchor.
 * Adding a view at an index already taken replaces the views from that index up.
 */
public class StackLayout extends ViewGroup {

	/**
	 * Distance in pixels the finger must move sideways before a press on a draggable child becomes
	 * a drag.
	 */
	private final int touchSlop;
	private final Drawable shadow;
	/**
	 * Set on ACTION_DOWN in onInterceptTouchEvent and cleared on up or cancel; onTouchEvent
	 * refuses events while it is null.
	 */
	private View draggedChild;
	/**
	 * X of the last ACTION_DOWN in this layout's coordinates; the drag offset is measured from it.
	 */
	private float downX;

	public StackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		shadow = context.getResources().getDrawable(R.drawable.photo_shadow);
	}

	/**
	 * Params of a view filling the stack from its left edge, at the single anchor 0.
	 */
	public LayoutParams generateLayoutParams(boolean bestWidthFromParent, boolean fixed) {
		// needShadow is false, so drawChild never draws a shadow for this view.
		return new LayoutParams(bestWidthFromParent, fixed, false, null, 0);
	}

	/**
	 * Params of a view opening at anchors[anchorIndexForOpen] of anchorsList, with a shadow on its
	 * left edge.
	 */
	public LayoutParams generateLayoutParams(boolean bestWidthFromParent, boolean fixed, String anchorsList,
			int anchorIndexForOpen) {
		// The anchors string is parsed here, so a value Float.parseFloat cannot read throws
		// NumberFormatException at this call.
		return new LayoutParams(bestWidthFromParent, fixed, true, anchorsList, anchorIndexForOpen);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StackLayoutParams);
		// Defaults when an attribute is missing: full parent width, fixed, no shadow, null anchors
		// (so the single anchor 0) and opening index 0.
		LayoutParams params = new LayoutParams(a.getBoolean(R.styleable.StackLayoutParams_best_width_from_parent, true),
				a.getBoolean(R.styleable.StackLayoutParams_fixed, true),
				a.getBoolean(R.styleable.StackLayoutParams_need_shadow, false),
				a.getString(R.styleable.StackLayoutParams_anchorsList),
				a.getInt(R.styleable.StackLayoutParams_anchor_index_for_open, 0));
		// The TypedArray is recycled only after every attribute has been read.
		a.recycle();
		return params;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return generateLayoutParams(true, true);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Any foreign params are dropped in favour of the defaults: full width, fixed, anchor 0.
		return generateDefaultLayoutParams();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Params that fail this check go through generateLayoutParams(ViewGroup.LayoutParams)
		// before the child is added, so every child's params can be cast to LayoutParams below.
		return p instanceof LayoutParams;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Example: with four children, adding at index 1 removes children 1, 2 and 3 and then adds
		// the new view as the second child; an index of -1, or one equal to the count, appends
		// without removing anything.
		if (index >= 0 && index < getChildCount()) {
			removeViews(index, getChildCount() - index);
		}
		super.addView(child, index, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec modes are ignored, and the given sizes are taken as they are.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
			// A child not taking the parent's width spans from its opening anchor to the right edge
			int childWidth = params.bestWidthFromParent ? width
					: width - (int) (params.anchors[params.anchorIndexForOpen] * width);
			// Example: width 1000 and opening anchor 0.3 give a child 700 pixels wide; every child
			// gets exactly the layout's height.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			// Example: anchor 0.5 in a 1000-pixel layout with dragOffset -120 puts the child's
			// left edge at 380; every child is placed at the top.
			int left = (int) (params.anchors[params.anchorIndex] * (r - l)) + params.dragOffset;
			// The right edge comes from the measured width, so a full-width child at an anchor
			// above 0 extends past the layout's right edge.
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// No shadow is drawn for a child at or left of the layout's left edge, where the shadow
		// would fall outside the view.
		if (((LayoutParams) child.getLayoutParams()).needShadow && child.getLeft() > 0) {
			// The shadow spans its intrinsic width just left of the child and is drawn before the
			// child, over the earlier children.
			shadow.setBounds(child.getLeft() - shadow.getIntrinsicWidth(), child.getTop(), child.getLeft(),
					child.getBottom());
			shadow.draw(canvas);
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Each new press resets the drag target, so a child left over from an earlier gesture
			// is never dragged.
			downX = ev.getX();
			draggedChild = null;
			// Only the topmost child under the finger can be dragged, and only if it is not fixed
			for (int i = getChildCount() - 1; i >= 0; i--) {
				View child = getChildAt(i);
				// Only the horizontal span is tested, since every child fills the full height.
				if (downX >= child.getLeft() && downX < child.getRight()) {
					draggedChild = ((LayoutParams) child.getLayoutParams()).fixed ? null : child;
					break;
				}
			}
		}
		// The gesture is taken from the children only after the finger has moved more than
		// touchSlop from the press; from then on, events go to onTouchEvent.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && draggedChild != null
				&& Math.abs(ev.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a drag target the event is refused, so it goes back up the view tree.
		if (draggedChild == null) {
			return false;
		}
		LayoutParams params = (LayoutParams) draggedChild.getLayoutParams();
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// The offset is always measured from the press point, not from the previous move, so
			// it covers the whole gesture.
			params.dragOffset = (int) (ev.getX() - downX);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			// Rest at the anchor nearest to where the child was let go
			float position = params.anchors[params.anchorIndex] + params.dragOffset / (float) getWidth();
			for (int i = 0; i < params.anchors.length; i++) {
				// Each anchor is compared with the current best, which updates as the loop runs;
				// on a tie the earlier winner is kept.
				if (Math.abs(params.anchors[i] - position) < Math.abs(params.anchors[params.anchorIndex] - position)) {
					params.anchorIndex = i;
				}
			}
			// The offset is reset after the new anchor is chosen, so the next layout places the
			// child exactly on that anchor.
			params.dragOffset = 0;
			draggedChild = null;
		}
		// Every handled event, moves included, triggers a relayout so the child follows the
		// finger.
		requestLayout();
		return true;
	}

	/**
	 * Per-child settings plus mutable position state; width and height are always MATCH_PARENT,
	 * and this layout's measuring does not use them.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		final boolean bestWidthFromParent;
		final boolean fixed;
		final boolean needShadow;
		/**
		 * Fractions of the layout's width, in the order given; they are neither sorted nor
		 * bounded.
		 */
		final float[] anchors;
		/**
		 * Index into anchors that sets the starting position and, when bestWidthFromParent is
		 * false, the measured width.
		 */
		final int anchorIndexForOpen;
		/** Anchor the child rests at now. */
		int anchorIndex;
		/** Distance the child is being dragged from its anchor, in pixels. */
		int dragOffset;

		LayoutParams(boolean bestWidthFromParent, boolean fixed, boolean needShadow, String anchorsList,
				int anchorIndexForOpen) {
			super(MATCH_PARENT, MATCH_PARENT);
			this.bestWidthFromParent = bestWidthFromParent;
			this.fixed = fixed;
			this.needShadow = needShadow;
			// Anchors are split on ';', so "0.;0.5;1." gives {0, 0.5, 1}.
			String[] values = (anchorsList == null ? "0." : anchorsList).split(";");
			anchors = new float[values.length];
			for (int i = 0; i < values.length; i++) {
				anchors[i] = Float.parseFloat(values[i]);
			}
			this.anchorIndexForOpen = anchorIndexForOpen;
			// A new params object always starts at its opening anchor with no drag offset.
			anchorIndex = anchorIndexForOpen;
		}
	}
}
