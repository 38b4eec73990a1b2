package com.dalsatro.threegmonkey.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A HorizontalScrollView that moves in fixed-width pages set by setPageMetrics. While dragging,
 * the scroll eases towards targetScrollX in computeScroll; on release a Scroller snaps it to a
 * page. touchState 0 means idle and 1 means dragging.
 */
public class HorizontalTabScrollView extends HorizontalScrollView {

	/**
	 * The velocity tracker.
	 */
	private VelocityTracker velocityTracker;
	/**
	 * Variable to track whether currently scrolling.
	 */
	private int touchState = 0;
	/**
	 * Scroller instance.
	 */
	private Scroller scroller;

	/**
	 * The last touch locations, the time of the last scroll step and the
	 * scroll position being eased towards.
	 */
	private float lastTouchX, lastTouchY, lastScrollTime, targetScrollX;

	/**
	 * The ID of the current pointer.
	 */
	private int activePointerId = -1;
	/**
	 * If snapping to a page, the target page or -1 if none.
	 */
	private int targetPage = -1;
	/**
	 * The current page.
	 */
	private int currentPage;
	/**
	 * Thresholds for touch motions.
	 */
	private int maxFlingVelocity, touchSlop;

	/**
	 * The total number of pages, and the width of a page.
	 */
	private int pageCount, pageWidth;
	/**
	 * The decay constant managing scroll animations, it is an appromination
	 * suitable for manually calculations the drag movement.
	 */
	private static final float decayConstant = (float) (0.016 / Math.log(0.75));

	/**
	 * The connected Listener if any.
	 */
	private PageScrollListener pageListener;

	public HorizontalTabScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initScroller(context);
	}

	public HorizontalTabScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	/**
	 * Recycle the velocity tracker when finished with it.
	 */
	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * @see android.view.View#scrollTo(int, int)
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// Keep the easing target in step with direct scrolls so computeScroll does not pull the
		// view back to an old target.
		targetScrollX = x;
		// Time is kept in seconds as a float. Every place that moves the scroll resets it, because
		// computeScroll measures dt from it.
		lastScrollTime = System.nanoTime() / 1000000000.0f;
	}

	/**
	 * Hack to access the private mScrollX field.
	 * 
	 * @param value
	 */
	private void forceScrollX(int value) {
		try {
			// computeScroll uses this instead of scrollTo because scrollTo would reset
			// targetScrollX to the current position and stop the easing. If the field cannot be
			// set, the trace is printed and the scroll is unchanged.
			Field field = View.class.getDeclaredField("mScrollX");
			field.setAccessible(true);
			field.setInt(this, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initialise the scroller and thresholds.
	 * 
	 * @param context
	 */
	private void initScroller(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		// Twice the platform slop, so a finger must travel further before this view takes the
		// gesture.
		touchSlop = 2 * configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Adds the event to the velocity tracker, creating it if needed.
	 */
	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	/**
	 * Clamps the target page and animates to it. Duration is (pages + 1) * 100 ms plus a velocity
	 * term. For one page at 2500 px/s that is 200 / 1 * 0.4 + 200 = 280 ms; with no velocity it is
	 * 300 ms.
	 */
	private void snapToPage(int whichScreen, int velocityX) {
		// Ensure that we are within bounds
		if (whichScreen < 0) {
			whichScreen = 0;
		} else if (whichScreen >= pageCount) {
			whichScreen = pageCount - 1;
		}

		// Found the target screen
		targetPage = whichScreen;

		View focusedChild = getFocusedChild();
		if (focusedChild != null && whichScreen != currentPage
				&& focusedChild == getChildAt(currentPage)) {
			// Focus is dropped only when the focused view is the direct child at the page being
			// left.
			focusedChild.clearFocus();
		}

		final int newX = whichScreen * pageWidth;
		// Work out how many pages we are scrolling
		int pages = Math.max(1, Math.abs(whichScreen - currentPage));

		final int delta = newX - getScrollX();
		int duration = (pages + 1) * 100;

		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}

		// If the page is moving, pretend it is a fling
		if (Math.abs(velocityX) > 0) {
			duration = (int) ((duration / (Math.abs((float) velocityX) / 2500)) * 0.4f + duration);
		} else {
			duration += 100;
		}

		awakenScrollBars(duration);
		scroller.startScroll(getScrollX(), 0, delta, 0, duration);

		// make sure notification go out in all cases for consistency
		if (pageListener != null) {
			// Listeners get onPageSettled here at the start of the snap, and again from
			// computeScroll when it finishes.
			pageListener.onPageSettled(targetPage);
		}
		invalidate();
	}

	/**
	 * Switches the active pointer when the current one leaves the screen.
	 */
	private void onPointerUp(MotionEvent event) {
		// Extract the index of the pointer that left the touch sensor
		final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = event.getPointerId(pointerIndex);
		if (pointerId == activePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			lastTouchX = event.getX(newPointerIndex);
			lastTouchY = event.getY(newPointerIndex);
			activePointerId = event.getPointerId(newPointerIndex);
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}

	/**
	 * Sets the number of pages and the width of a page.
	 * 
	 * @param count
	 * @param pageWidth
	 */
	public final void setPageMetrics(int count, int pageWidth) {
		pageCount = count;
		this.pageWidth = pageWidth;
	}

	/**
	 * Sets the listener.
	 * 
	 * @param pageListener
	 */
	public final void setPageScrollListener(PageScrollListener pageListener) {
		this.pageListener = pageListener;
	}

	/**
	 * @see android.view.View#computeScroll()
	 */
	@Override
	public void computeScroll() {
		// Order matters: a running snap animation wins, then the one-time settle notice, then drag
		// easing.
		if (scroller.computeScrollOffset()) {
			forceScrollX(scroller.getCurrX());
			targetScrollX = scroller.getCurrX();
			lastScrollTime = System.nanoTime() / 1000000000.0f;
			postInvalidate();
		} else if (targetPage != -1) {
			// With pageCount 0 this gives 0, since the min yields -1 and the max lifts it.
			currentPage = Math.max(0, Math.min(targetPage, pageCount - 1));
			if (pageListener != null) {
				pageListener.onPageSettled(targetPage);
			}
			// Reset to -1 so the settle notice fires only once per snap.
			targetPage = -1;
		} else if (touchState == 1) {
			// Smooth the scrolling movement by easing to to the position
			final float t = System.nanoTime() / 1000000000.0f;
			final float dt = t - lastScrollTime;
			// decayConstant is negative, so ease = 0.75^(dt / 0.016), which lies in (0, 1]. At dt
			// = 0.016 s the view covers three quarters of the remaining gap.
			final float ease = (float) Math.exp(dt / decayConstant);
			final int currentX = getScrollX();
			final int newX = (int) (currentX + ease
					* (targetScrollX - currentX));
			forceScrollX(newX);
			lastScrollTime = t;
			// Eases on in the next frames until the target is reached.
			if (newX != currentX) {
				postInvalidate();
			}
		}
	}

	/**
	 * @see android.widget.HorizontalScrollView#onInterceptTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		super.onInterceptTouchEvent(event);
		final int action = event.getAction();
		// Once a drag is under way, every MOVE is claimed without checking the slop again.
		boolean dragging = action == MotionEvent.ACTION_MOVE
				&& touchState != 0;
		if (!dragging) {
			trackVelocity(event);
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE: {
				final int pointerIndex = event
						.findPointerIndex(activePointerId);
				final float x = event.getX(pointerIndex);
				final float y = event.getY(pointerIndex);
				final int xDiff = (int) Math.abs(x - lastTouchX);
				final int yDiff = (int) Math.abs(y - lastTouchY);
				// Only horizontal travel past the slop starts a drag. Vertical travel alone leaves
				// the gesture to the children.
				boolean xMoved = xDiff > touchSlop;
				boolean yMoved = yDiff > touchSlop;
				if (xMoved || yMoved) {
					if (xMoved) {
						// Scroll if the user moved far enough along the X axis
						touchState = 1;
						lastTouchX = x;
						// Easing starts from the current position so the first frame does not
						// jump.
						targetScrollX = getScrollX();
						lastScrollTime = System.nanoTime() / 1000000000.0f;
						if (pageListener != null) {
							pageListener.onDragStarted(currentPage);
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				// Remember where the motion event started
				final float x = event.getX();
				final float y = event.getY();
				lastTouchX = x;
				lastTouchY = y;
				activePointerId = event.getPointerId(0);
				// If being flinged and user touches the screen then intercept
				// this will make the fling stop.
				touchState = scroller.isFinished() ? 0 : 1;
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				// Release the drag
				touchState = 0;
				activePointerId = -1;
				recycleVelocityTracker();
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
				onPointerUp(event);
				break;
			}
			dragging = touchState != 0;
		}
		return dragging;
	}

	/**
	 * @see android.widget.HorizontalScrollView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		final int action = event.getAction();

		trackVelocity(event);
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			// Stop the scroller if it is scrolling
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			// Remember where the motion event started
			lastTouchX = event.getX();
			activePointerId = event.getPointerId(0);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (touchState == 1) {
				// Scroll to follow the motion event
				final int pointerIndex = event
						.findPointerIndex(activePointerId);
				final float x = event.getX(pointerIndex);
				final float y = event.getY(pointerIndex);
				// A positive deltaX means the finger moved left, so the content scrolls towards
				// higher pages.
				final float deltaX = lastTouchX - x;
				lastTouchX = x;
				if (pageListener != null) {
					pageListener.onDragStarted(currentPage);
				}
				// Keep the target within the scrollable range
				if (deltaX < 0) {
					if (targetScrollX > 0) {
						// Clamps the target at 0. For example, a target of 50 with a delta of -80
						// adds -50.
						targetScrollX += Math.max(-targetScrollX, deltaX);
						lastScrollTime = System.nanoTime() / 1000000000.0f;
						invalidate();
					}
				} else if (deltaX > 0) {
					// The upper limit is (pageCount - 1) * pageWidth. For example, 4 pages of 300
					// px give 900.
					final float availableToScroll = (pageCount - 1) * pageWidth
							- targetScrollX;
					if (availableToScroll > 0) {
						targetScrollX += Math.min(availableToScroll,
								deltaX);
						lastScrollTime = System.nanoTime() / 1000000000.0f;
						invalidate();
					}
				} else {
					awakenScrollBars();
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			if (touchState == 1) {
				final VelocityTracker velocityTracker = this.velocityTracker;

				// Units of 1000 give pixels per second, capped at maxFlingVelocity.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityX = (int) velocityTracker
						.getXVelocity(activePointerId);

				// Rounds to the nearest page. For example, pageWidth 300 and scrollX 460 give (150
				// + 460) / 300 = 2.
				int targetPage = (pageWidth / 2 + getScrollX()) / pageWidth;

				// A release faster than 600 px/s moves at most one page from currentPage. Positive
				// velocity goes towards lower pages and negative towards higher ones; slower
				// releases snap to the nearest page.
				final float offset = (float) getScrollX() / pageWidth;

				// Always handle user movements as moving to adjacent pages
				if (velocityX > 600 && currentPage > 0) {
					// But require that velocity is significant first.
					int adjacentPage;
					if (offset < targetPage) {
						// Ensure we travel only 1 page left here
						adjacentPage = currentPage - 1;
					} else {
						adjacentPage = currentPage;
					}
					snapToPage(Math.min(targetPage, adjacentPage), velocityX);
				} else if (velocityX < -600 && currentPage < pageCount - 1) {
					int adjacentPage;
					if (offset > targetPage) {
						// Ensure we travel only 1 screen right here
						adjacentPage = currentPage + 1;
					} else {
						adjacentPage = currentPage;
					}
					snapToPage(Math.max(targetPage, adjacentPage), velocityX);
				} else {
					snapToPage(targetPage, 0);
				}
			}
			touchState = 0;
			activePointerId = -1;
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onPointerUp(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (touchState == 1) {
				// The nearest page, as on ACTION_UP.
				final int whichScreen = (pageWidth / 2 + getScrollX()) / pageWidth;
				snapToPage(whichScreen, 0);
			}
			touchState = 0;
			activePointerId = -1;
			recycleVelocityTracker();
		}
		return true;
	}

	/**
	 * @see android.widget.HorizontalScrollView#requestChildRectangleOnScreen(android.view.View,
	 *      android.graphics.Rect, boolean)
	 */
	@Override
	public boolean requestChildRectangleOnScreen(View child,
			Rect rectangle, boolean immediate) {
		int screen = (child.getLeft() + rectangle.left) / pageWidth;
		// The page is the one that holds the rectangle's left edge. Returning true reports the
		// request as handled by the snap.
		if (screen != currentPage || !scroller.isFinished()) {
			snapToPage(screen, 0);
			return true;
		}
		return false;
	}

}
