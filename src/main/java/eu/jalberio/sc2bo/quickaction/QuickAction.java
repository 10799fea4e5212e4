package eu.jalberio.sc2bo.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import eu.jalberio.sc2bo.R;

/**
 * A popup with a row (horizontal) or a list (vertical) of ActionItems, shown next to an anchor
 * view with an arrow pointing at it. Items appear in the order they are added. A click on an item
 * dismisses the popup and reports the item's position and action id.
 *
 * Works with any Context (also the application context): the views are inflated with
 * LayoutInflater.from(context) and the window is attached to the anchor's window token.
 */
public class QuickAction
{
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private final LayoutInflater mInflater;
	private final PopupWindow mWindow;
	private final int mOrientation;
	private final View mRootView;
	private final View mScroller;
	private final ViewGroup mTrack;
	private final ImageView mArrowUp;
	private final ImageView mArrowDown;
	private OnActionItemClickListener mItemClickListener;
	private int mChildPos = 0;
	private int mAnimStyle = 5;

	/**
	 * Listener for item clicks.
	 */
	public interface OnActionItemClickListener
	{
		/**
		 * @param source   the QuickAction that was clicked
		 * @param pos      the 0-based position of the item in adding order
		 * @param actionId the action id of the item
		 */
		public abstract void onItemClick(QuickAction source, int pos, int actionId);
	}

	/**
	 * Horizontal quick action.
	 */
	public QuickAction(Context context)
	{
		this(context, HORIZONTAL);
	}

	/**
	 * @param orientation HORIZONTAL (0) or VERTICAL (1)
	 */
	public QuickAction(Context context, int orientation)
	{
		mOrientation = orientation;
		mInflater = LayoutInflater.from(context);

		mRootView = mInflater.inflate(mOrientation == VERTICAL ? R.layout.popup_vertical : R.layout.popup_horizontal, null);
		mScroller = mRootView.findViewById(R.id.scroller);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mWindow = new PopupWindow(context);
		// a background is needed so that touches outside the popup dismiss it
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		// no animation resources: the popup appears without animation
		mWindow.setAnimationStyle(0);
		mWindow.setContentView(mRootView);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener)
	{
		mItemClickListener = listener;
	}

	/**
	 * Adds an item at the end. The views are created here, for this popup only.
	 */
	public void addActionItem(ActionItem action)
	{
		final int pos = mChildPos;
		final int actionId = action.getActionId();
		String title = action.getTitle();
		Drawable icon = action.getIcon();

		View container = mInflater.inflate(mOrientation == VERTICAL ? R.layout.action_item_vertical : R.layout.action_item_horizontal, mTrack, false);
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);

		if (icon != null) {
			// a drawable of its own, as the same ActionItem may be shown by several popups
			Drawable.ConstantState state = icon.getConstantState();
			img.setImageDrawable(state != null ? state.newDrawable() : icon);
		} else {
			img.setVisibility(View.GONE);
		}

		if (title != null) {
			text.setText(title);
		} else {
			text.setVisibility(View.GONE);
		}

		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}
			}
		});
		container.setFocusable(true);
		container.setClickable(true);

		mTrack.addView(container);
		mChildPos++;
	}

	/**
	 * Shows the popup below the anchor, or above it when there is more room above.
	 */
	public void show(View anchor)
	{
		if (mWindow.isShowing()) {
			mWindow.dismiss();
		}

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		Rect frame = new Rect();
		anchor.getWindowVisibleDisplayFrame(frame);
		if (frame.width() <= 0 || frame.height() <= 0) {
			frame.set(0, 0, anchor.getResources().getDisplayMetrics().widthPixels, anchor.getResources().getDisplayMetrics().heightPixels);
		}

		// measure with the up arrow; both arrows have the same size
		mArrowUp.setVisibility(View.VISIBLE);
		mArrowDown.setVisibility(View.GONE);
		ViewGroup.LayoutParams scrollerParams = mScroller.getLayoutParams();
		scrollerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mScroller.setLayoutParams(scrollerParams);
		measureRoot(frame);
		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();
		int arrowHeight = mArrowUp.getMeasuredHeight();

		int spaceAbove = anchorRect.top - frame.top;
		int spaceBelow = frame.bottom - anchorRect.bottom;
		boolean onTop = rootHeight > spaceBelow && spaceAbove > spaceBelow;
		int space = onTop ? spaceAbove : spaceBelow;

		if (rootHeight > space && space > arrowHeight) {
			// too high: the scroller gets the room that is left
			scrollerParams.height = space - arrowHeight;
			mScroller.setLayoutParams(scrollerParams);
			measureRoot(frame);
			rootWidth = mRootView.getMeasuredWidth();
			rootHeight = mRootView.getMeasuredHeight();
		}

		int xPos = anchorRect.centerX() - rootWidth / 2;
		if (xPos + rootWidth > frame.right) {
			xPos = frame.right - rootWidth;
		}
		if (xPos < frame.left) {
			xPos = frame.left;
		}
		int yPos = onTop ? anchorRect.top - rootHeight : anchorRect.bottom;
		if (yPos < frame.top) {
			yPos = frame.top;
		}

		ImageView arrow = onTop ? mArrowDown : mArrowUp;
		mArrowUp.setVisibility(onTop ? View.GONE : View.VISIBLE);
		mArrowDown.setVisibility(onTop ? View.VISIBLE : View.GONE);
		int arrowWidth = arrow.getDrawable() != null ? arrow.getDrawable().getIntrinsicWidth() : 0;
		int arrowLeft = anchorRect.centerX() - xPos - arrowWidth / 2;
		arrowLeft = Math.max(0, Math.min(arrowLeft, rootWidth - arrowWidth));
		ViewGroup.MarginLayoutParams arrowParams = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		arrowParams.leftMargin = arrowLeft;
		arrow.setLayoutParams(arrowParams);

		mWindow.setWidth(rootWidth);
		mWindow.setHeight(rootHeight);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	private void measureRoot(Rect frame)
	{
		mRootView.measure(MeasureSpec.makeMeasureSpec(frame.width(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(frame.height(), MeasureSpec.AT_MOST));
	}

	/**
	 * Records the animation style. There are no animation resources, so the popup is shown
	 * without animation; may be called before or after show().
	 */
	public void setAnimStyle(int animStyle)
	{
		mAnimStyle = animStyle;
	}

	public void dismiss()
	{
		if (mWindow.isShowing()) {
			mWindow.dismiss();
		}
	}
}
