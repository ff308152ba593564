/*
 * One card per referred user, filled from a "users" entry of the fetch. The icon loads into the
 * image view through Picasso, and the name and count are shown as given. Tapping the card opens
 * the user's url with ACTION_VIEW, and any failure to start an activity shows a short toast.
 */
package eu.solvator.pubgtrading.app.referralcode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.utils.ui.container.items.custom.CardViewWrapper;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.items.custom.CustomItemWrapper;

public class ReferralCodeUserItem extends CustomItem {
	
	/**
	 * All values are strings taken as-is from the JSON, count included.
	 */
	private String bitmapUrl, url, user, count;
	
	public ReferralCodeUserItem(String bitmapUrl, String url, String user, String count) {
		this.bitmapUrl = bitmapUrl;
		this.url = url;
		this.user = user;
		this.count = count;
	}
	
	@Override
	protected void onBindViewHolder(final ViewHolder holder, int position) {
		// into() loads the icon without blocking the bind.
		Picasso.with(holder.context).load(this.bitmapUrl).into(
				(ImageView) holder.itemView.findViewById(R.id.imageView));
		((TextView) holder.itemView.findViewById(R.id.textView)).setText(this.user);
		((TextView) holder.itemView.findViewById(R.id.textView2)).setText(this.count);
		
		holder.getTopParentHolder().itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any exception, such as no app for the intent or a malformed URI, falls through
				// to the toast.
				try {
					holder.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					Toast.makeText(holder.context, R.string.toast_browser_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	public int getLayoutResId(Context context) {
		return R.layout.item_referral_code_user;
	}
	
	@Override
	protected CustomItemWrapper[] getWrappers(Context context) {
		return CardViewWrapper.WRAPPER;
	}
	
}
