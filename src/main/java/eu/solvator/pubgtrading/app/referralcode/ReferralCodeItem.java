/*
 * The header card of the referral list, showing the title, description, time left, an editable
 * code field and a send button. The end time is parsed as UTC "yyyy-MM-dd HH:mm:ss". A time
 * already past shows the finished text, a future one shows the local end date with the days and
 * hours left, and an unparseable one shows the raw string. Edits are written back into code
 * through a TextWatcher. The button broadcasts SEND_CODE with the field's text for
 * ReferralCodeFragment to handle.
 */
package eu.solvator.pubgtrading.app.referralcode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.utils.ui.container.items.custom.CardViewWrapper;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.items.custom.CustomItemWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ReferralCodeItem extends CustomItem {
	
	private String title, description, time, finished, code;
	/**
	 * Each item owns its parser; the constructor sets it to UTC.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	
	public ReferralCodeItem(String title, String description, String time, String finished, String code) {
		this.title = title;
		this.description = description;
		this.time = time;
		this.finished = finished;
		this.code = code;
		this.format.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/**
	 * Days and hours are truncated. For example, 192,600,000 ms (2 days 5 h 30 min) gives days =
	 * 2, a remainder of 19,800,000 ms and hours = 5, and the minutes are dropped. The end date
	 * uses the default locale's date format.
	 */
	private static String formatTimeLeft(Context context, long timeLeft, long end) {
		long days = TimeUnit.MILLISECONDS.toDays(timeLeft);
		long hours = TimeUnit.MILLISECONDS.toHours(timeLeft - TimeUnit.DAYS.toMillis(days));
		Resources resources = context.getResources();
		return SimpleDateFormat.getInstance().format(end)
				+ " ("
				+ resources.getQuantityString(R.plurals.referral_code_time_format_days, (int) days, (int) days)
				+ ", "
				+ resources.getQuantityString(R.plurals.referral_code_time_format_hours, (int) hours, (int) hours)
				+ ")";
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	@Override
	protected void onBindViewHolder(final ViewHolder holder, int position) {
		TextView title = holder.itemView.findViewById(R.id.textView);
		TextView desc = holder.itemView.findViewById(R.id.textView2);
		TextView time = holder.itemView.findViewById(R.id.textView3);
		
		title.setText(this.title);
		desc.setText(this.description);
		
		try {
			Date now = new Date();
			long end = this.format.parse(this.time).getTime();
			// Only a negative difference shows the finished text; an end exactly now shows 0 days,
			// 0 hours.
			if (end - now.getTime() < 0) {
				time.setText(this.finished);
			} else {
				time.setText(formatTimeLeft(holder.context, end - now.getTime(), end));
			}
		} catch (ParseException ignore) {
			time.setText(this.time);
		}
		
		final EditText editText = holder.itemView.findViewById(R.id.editText);
		// the keyed tag holds the item the recycled EditText shows, so its watcher updates that one
		editText.setTag(R.id.editText, this);
		editText.setText(code);
		// the tag marks an EditText that already has the text watcher attached
		if (editText.getTag() == null) {
			editText.setTag(true);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
				
				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
				
				@Override
				public void afterTextChanged(Editable editable) {
					((ReferralCodeItem) editText.getTag(R.id.editText)).code = editable.toString();
				}
			});
		}
		
		// The listener is replaced on every bind and reads the field's current text at click time.
		holder.itemView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalBroadcastManager.getInstance(holder.context).sendBroadcast(new Intent("BROADCAST_ACTION_SEND_CODE")
						.putExtra("CODE", editText.getText().toString()));
			}
		});
		
		// Clears any click listener on the top-level card, so tapping the header does nothing.
		holder.getTopParentHolder().itemView.setOnClickListener(null);
	}
	
	@Override
	public int getLayoutResId(Context context) {
		return R.layout.item_referral_code;
	}
	
	@Override
	protected CustomItemWrapper[] getWrappers(Context context) {
		return CardViewWrapper.WRAPPER;
	}
	
}
