/*
 * An EditText that caps the comment at ten lines and keeps an optional counter TextView showing
 * the current character and line counts. setTextViewLimit fills the counter at once. After that,
 * onTextChanged either reverts an edit that would go past ten lines or refreshes the counter.
 */
package eu.solvator.pubgtrading.app.tradeoffers.comment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.utils.HtmlFormatter;

public class EditTextTradeOfferComment extends EditText {

	private TextView textViewLimit;

	public EditTextTradeOfferComment(final Context context) {
		super(context);
	}

	public EditTextTradeOfferComment(final Context context,
									 final AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextTradeOfferComment(final Context context,
									 final AttributeSet attrs,
									 final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TextView getTextViewLimit() {
		return textViewLimit;
	}

	public void setTextViewLimit(final TextView textViewLimit) {
		this.textViewLimit = textViewLimit;
		textViewLimit.setText(HtmlFormatter.format(getContext(), R.string.tradeoffers_comment_limit, getText().length(), countLines(getText().toString())));
	}

	@Override
	protected void onTextChanged(final CharSequence text,
								 final int start,
								 final int lengthBefore,
								 final int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Reverting calls setText, which enters onTextChanged again with the reverted text, and
		// that second pass updates the counter.
		if (countLines(text.toString()) > 10) {
			// The inserted text is cut out where it was inserted, in the middle as at the end.
			final CharSequence newText = TextUtils.concat(text.subSequence(0, start), text.subSequence(start + lengthAfter, text.length()));
			setText(newText);
			setSelection(start);
		} else {
			if (textViewLimit != null) textViewLimit.setText(HtmlFormatter.format(getContext(), R.string.tradeoffers_comment_limit, text.length(), countLines(text.toString())));
		}
	}

	private int countLines(final String text) {
		// Counts the newline characters and adds one. Empty text is therefore one line, and
		// "a\nb\n" is three.
		return text.length() - text.replace("\n", "").length() + 1;
	}

}
