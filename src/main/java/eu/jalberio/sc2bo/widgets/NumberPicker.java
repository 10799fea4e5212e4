package eu.jalberio.sc2bo.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import eu.jalberio.sc2bo.R;

/**
 * A number picker: an up button, a text field and a down button (layout number_picker).
 * A click changes the value by one; holding a button repeats every speed milliseconds.
 * The value wraps around at the ends of the range.
 */
public class NumberPicker extends LinearLayout
{
	private final Handler mHandler = new Handler();
	private Button mIncrementButton;
	private Button mDecrementButton;
	private EditText mText;
	private int mStart = 0;
	private int mEnd = 0;
	private int mCurrent = 0;
	private long mSpeed = 300;
	private boolean mIncrement;
	private boolean mDecrement;

	private final Runnable mRunnable = new Runnable() {
		public void run() {
			if (mIncrement) {
				changeCurrent(mCurrent + 1);
				mHandler.postDelayed(this, mSpeed);
			} else if (mDecrement) {
				changeCurrent(mCurrent - 1);
				mHandler.postDelayed(this, mSpeed);
			}
		}
	};

	public NumberPicker(Context context)
	{
		super(context);
		init(context);
	}

	public NumberPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);

		mIncrementButton = (Button) findViewById(R.id.increment);
		mText = (EditText) findViewById(R.id.timepicker_input);
		mDecrementButton = (Button) findViewById(R.id.decrement);

		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				commitInput();
				changeCurrent(v == mIncrementButton ? mCurrent + 1 : mCurrent - 1);
			}
		};
		View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				commitInput();
				mText.clearFocus();
				mIncrement = v == mIncrementButton;
				mDecrement = v == mDecrementButton;
				mHandler.removeCallbacks(mRunnable);
				mHandler.post(mRunnable);
				return true;
			}
		};
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					stopRepeat();
				}
				return false;
			}
		};

		mIncrementButton.setOnClickListener(clickListener);
		mIncrementButton.setOnLongClickListener(longClickListener);
		mIncrementButton.setOnTouchListener(touchListener);
		mDecrementButton.setOnClickListener(clickListener);
		mDecrementButton.setOnLongClickListener(longClickListener);
		mDecrementButton.setOnTouchListener(touchListener);

		mText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					commitInput();
				}
			}
		});

		updateView();
	}

	/**
	 * Sets the range (both ends included) and moves the current value into it.
	 */
	public void setRange(int start, int end)
	{
		mStart = start;
		mEnd = end;
		mCurrent = Math.max(start, Math.min(end, mCurrent));
		updateView();
	}

	/**
	 * @param speed the repeat interval in milliseconds while a button is held
	 */
	public void setSpeed(long speed)
	{
		mSpeed = speed;
	}

	public void setCurrent(int current)
	{
		mCurrent = Math.max(mStart, Math.min(mEnd, current));
		updateView();
	}

	/**
	 * Returns the value, after taking over what was typed into the text field.
	 */
	public int getCurrent()
	{
		commitInput();
		return mCurrent;
	}

	private void changeCurrent(int current)
	{
		if (current > mEnd) {
			current = mStart;
		} else if (current < mStart) {
			current = mEnd;
		}
		mCurrent = current;
		updateView();
	}

	/**
	 * Takes over the typed value if it is a number in range, else shows the current value again.
	 */
	private void commitInput()
	{
		String str = mText.getText().toString().trim();
		try {
			int value = Integer.parseInt(str);
			if (value >= mStart && value <= mEnd) {
				mCurrent = value;
			}
		} catch (NumberFormatException e) {
			// keep the current value
		}
		updateView();
	}

	private void stopRepeat()
	{
		mIncrement = false;
		mDecrement = false;
		mHandler.removeCallbacks(mRunnable);
	}

	private void updateView()
	{
		String value = String.valueOf(mCurrent);
		if (!value.equals(mText.getText().toString())) {
			mText.setText(value);
			mText.setSelection(value.length());
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		stopRepeat();
		super.onDetachedFromWindow();
	}
}
