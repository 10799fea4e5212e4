/*
 * Wraps an EditText and a clear button inflated from one layout; setText and
 * addTextChangedListener pass straight through to the inner EditText, and the button empties it.
 */
package eu.jalberio.sc2bo.widgets;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import eu.jalberio.sc2bo.R;

/**
 * An EditText with a button that clears its text (layout clearable_edit_text).
 */
public class ClearableEditText extends RelativeLayout
{
	private EditText mEditText;
	private ImageButton mClearButton;

	public ClearableEditText(Context context)
	{
		super(context);
		// Both constructors call init, so the layout is inflated whether the view is built in code
		// or from XML.
		init(context);
	}

	public ClearableEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		// attachToRoot true adds the layout's children to this RelativeLayout, which is why
		// findViewById on this view finds them on the next lines.
		LayoutInflater.from(context).inflate(R.layout.clearable_edit_text, this, true);
		mEditText = (EditText) findViewById(R.id.clearable_edit);
		mClearButton = (ImageButton) findViewById(R.id.clearable_button_clear);
		mClearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// text watchers see the change like any other edit
				mEditText.setText("");
			}
		});
	}

	public EditText getEditText()
	{
		// Gives callers the inner EditText for anything this wrapper does not forward.
		return mEditText;
	}

	public void setText(CharSequence text)
	{
		mEditText.setText(text);
	}

	public void addTextChangedListener(TextWatcher watcher)
	{
		mEditText.addTextChangedListener(watcher);
	}
}
