package com.dorbeza.djstudio.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class MultitouchRelativeLayout extends RelativeLayout {

	// Touch events are delivered to leaf views. The layout may contain nested layouts, so a view that can be
	// touched may be at any depth of the layout tree.
	// All touches are intercepted by this layout and forwarded to the leaf view under each pointer.
	LinkedHashMap<Integer, View> activePointers = new LinkedHashMap<Integer, View>(); // Pointer ID to View

	ArrayList<View> touchableViews = new ArrayList<View>();

	public MultitouchRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Recursively discover all the views that can be touched (the leaf node views)
	private static ArrayList<View> collectLeafViews(View v, boolean refresh) {
		ArrayList<View> list = new ArrayList<View>();

		if (v instanceof ViewGroup) { // Get sub views
			if (((ViewGroup)v).getChildCount ()==0) list.add(v);
			else for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				list.addAll(collectLeafViews (((ViewGroup) v).getChildAt(i), refresh));
			}
		}
		else if (v instanceof View) { // Single view
			list.add(v);
		} 
		return list;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Always intercepts, so children never receive events directly; everything arrives in
		// onTouchEvent below and is routed per pointer.
		return true;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Rebuilt on every layout pass so hit testing follows added or removed children.
		touchableViews = collectLeafViews (this, false); // Cache these views

		Iterator<View> it = this.touchableViews.iterator();

		// Compute visible regions
		while (it.hasNext()) {
			View v = it.next();
			Rect r1 = new Rect();
			v.getGlobalVisibleRect (r1);
		}
	}

	@Override
	public boolean onTouchEvent (MotionEvent event) {

		int pointerIndex;
		// Touch coordinates are this layout's own; the visible rects are moved from window
		// coordinates into them.
		int[] origin = new int[2];
		getLocationInWindow(origin);

		// Masking drops the pointer index bits, so POINTER_DOWN and POINTER_UP match whichever
		// pointer caused them.
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		// Record pointers
		if (action == MotionEvent.ACTION_DOWN) { // First pointer down
			Iterator<View> it = this.touchableViews.iterator();
			View v;

			while ( it.hasNext() ) {
				v = it.next();
				Rect r = new Rect();
				v.getGlobalVisibleRect (r);
				r.offset(-origin[0], -origin[1]);

				// Edges are exclusive on all four sides, so a touch exactly on a border hits no
				// view; the first match in tree order wins.
				if (event.getX () > r.left && event.getX () < r.right && 
						event.getY () > r.top && event.getY () < r.bottom) {
					activePointers.put (event.getPointerId (0), v); // Pointer id = 0 
					activePointers.get (event.getPointerId (0)).onTouchEvent (event);
					break;
				}
			}
		}
		if(action == MotionEvent.ACTION_POINTER_DOWN) { // Subsequent pointer down
			Iterator<View> it = this.touchableViews.iterator();
			// The action index names the pointer that went down; its id keys activePointers.
			int pointer_id = event.getPointerId(event.getActionIndex());
			pointerIndex = event.findPointerIndex(pointer_id);
			View v;

			// There is no break here, so every view under the pointer gets the DOWN and the last
			// one stays mapped.
			while ( it.hasNext() ) {
				v = it.next();
				Rect r = new Rect();
				v.getGlobalVisibleRect (r);
				r.offset(-origin[0], -origin[1]);

				if (event.getX (pointerIndex) > r.left && event.getX (pointerIndex) < r.right && 
						event.getY (pointerIndex) > r.top && event.getY (pointerIndex) < r.bottom) {
					activePointers.put(pointer_id, v); 
					// The copy becomes a plain DOWN at this pointer's position so the child sees
					// an ordinary single touch.
					MotionEvent me = MotionEvent.obtain (event);
					me.setAction (MotionEvent.ACTION_DOWN);
					me.setLocation(event.getX(pointerIndex),event.getY(pointerIndex));
					activePointers.get (pointer_id).onTouchEvent (me);
				}
			}
		}

		// Release pointers
		if (action == MotionEvent.ACTION_POINTER_UP) {
			
			int pointer_id = event.getPointerId(event.getActionIndex());
			pointerIndex = event.findPointerIndex(pointer_id);

			if (activePointers.get(pointer_id) != null) { // Found view associated with pointer
				MotionEvent me = MotionEvent.obtain(event);
				// Turned into a plain UP so the child ends its own gesture while other pointers
				// stay down.
				me.setAction(MotionEvent.ACTION_UP); // Convert event into UP
				activePointers.get(pointer_id).onTouchEvent(me);
				activePointers.remove(pointer_id);
			}
		}

		// Update locations of pointers.
		if (action == MotionEvent.ACTION_MOVE) {

			// One MOVE carries all pointers; each copy is moved to that pointer's coordinates and
			// goes only to the view it went down on.
			for(int i=0;i<event.getPointerCount();i++){
				int pointer_id = event.getPointerId(i);	
				MotionEvent me = MotionEvent.obtain (event);
				me.setLocation (event.getX (i), event.getY (i));

				if (activePointers.get(pointer_id) != null) { // Found view that was previously associated with the pointer
					activePointers.get (pointer_id).onTouchEvent(me);
				}
			}
		}

		// Release pointers
		if (action == MotionEvent.ACTION_UP) {
			// The last pointer up ends the gesture; removing the mapping lets the next DOWN start
			// fresh.
			if (activePointers.get(event.getPointerId (0)) != null) { // Found view associated with pointer
				activePointers.get (event.getPointerId (0)).onTouchEvent(event); 
				activePointers.remove(event.getPointerId (0));
			}
		}

		// A cancelled gesture ends at every view that still holds a pointer.
		if (action == MotionEvent.ACTION_CANCEL) {
			for (View v : activePointers.values()) v.onTouchEvent(event);
			activePointers.clear();
		}

		// Consumes every event so this layout keeps receiving the rest of each gesture.
		return true;
	}
}
