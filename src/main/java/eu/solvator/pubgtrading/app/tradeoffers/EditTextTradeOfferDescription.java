/*
 * Multi-line text field that caps its content at 50 lines and keeps an optional companion TextView
 * showing the current character and line counts. The cap is checked in onTextChanged after every
 * edit, and the counter is updated only after setTextViewLimit has been called.
 */
package eu.solvator.pubgtrading.app.tradeoffers;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.utils.HtmlFormatter;

public class EditTextTradeOfferDescription extends EditText {

	private TextView textViewLimit;

	public EditTextTradeOfferDescription(Context context) {
		super(context);
	}

	public EditTextTradeOfferDescription(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextTradeOfferDescription(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TextView getTextViewLimit() {
		return textViewLimit;
	}

	public void setTextViewLimit(TextView textViewLimit) {
		this.textViewLimit = textViewLimit;

		// Fills the counter at once so it reflects text that was already there before the counter
		// was attached.
		textViewLimit.setText(HtmlFormatter.format(getContext(), R.string.tradeoffers_new_offer_description_limit,
				getText().length(), countLines(getText().toString())));
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		// Over the limit, the just-inserted text is dropped by cutting its lengthAfter characters
		// out where it was inserted, and setText re-enters this method with the shortened text.
		if (countLines(text.toString()) > 50) {
			CharSequence limitedRest = TextUtils.concat(text.subSequence(0, start), text.subSequence(start + lengthAfter, text.length()));
			setText(limitedRest);
			// Puts the cursor back at the insertion point, which stays inside the shortened text
			// because everything before start is kept.
			setSelection(start);
		} else {
			// The counter is null until setTextViewLimit runs, so earlier edits only go through
			// the line check.
			if (textViewLimit != null) {
				textViewLimit.setText(HtmlFormatter.format(getContext(), R.string.tradeoffers_new_offer_description_limit,
						text.length(), countLines(text.toString())));
			}
		}
	}

	/**
	 * Counts newline characters and adds one, so empty text is 1 line; for "a\nb\n" the length
	 * falls from 4 to 2 without newlines, giving 4 - 2 + 1 = 3.
	 */
	private int countLines(String text) {
		return text.length() - text.replace("\n", "").length() + 1;
	}
}
