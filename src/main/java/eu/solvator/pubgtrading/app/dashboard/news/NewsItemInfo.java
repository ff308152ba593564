/*
 * Shows one dashboard news card. The title and text are rendered as HTML inside a card wrapper,
 * and an optional link opens in a browser. NewsItemInfo builds a single NewsCustomItem when it is
 * constructed and hands out that same instance whenever one is requested. When the card is bound
 * to a view, a click listener is set if the item has a link and cleared if it does not.
 */
package eu.solvator.pubgtrading.app.dashboard.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.utils.HtmlFormatter;
import eu.solvator.utils.ui.container.adapter.dashboard.ItemInfo;
import eu.solvator.utils.ui.container.items.custom.CardViewWrapper;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.items.custom.CustomItemWrapper;

public class NewsItemInfo extends ItemInfo {

    private final NewsCustomItem customItem;

    public NewsItemInfo(String title, String text, String url) {
        customItem = new NewsCustomItem(title, text, url);
    }

    @Override
    public int getViewType() {
        // Every news item reports the same fixed view type, so all of them share one kind of view.
        return 100;
    }

    @Override
    public CustomItem createCustomItem(Context context) {
        // The context is ignored. Each call returns the instance built in the constructor, not a
        // new one.
        return customItem;
    }

    private static class NewsCustomItem extends CustomItem {

        private final String title;
        private final String text;
        private final String url;

        public NewsCustomItem(String title, String text, String url) {
            this.title = title;
            this.text = text;
            this.url = url;
        }

        @Override
        public int getLayoutResId(Context context) {
            return R.layout.dashboard_news_item;
        }

        @Override
        protected CustomItemWrapper[] getWrappers(Context context) {
            return CardViewWrapper.WRAPPER;
        }

        @Override
        protected void onBindViewHolder(final CustomItem.ViewHolder holder, int position) {
            ((TextView)holder.itemView.findViewById(R.id.title)).setText(HtmlFormatter.fromHtml(title));
            ((TextView)holder.itemView.findViewById(R.id.text)).setText(HtmlFormatter.fromHtml(text));

            // A link that is only whitespace counts as no link. In that case the listener is set
            // to null, so a view that was bound before does not keep an earlier item's click
            // action.
            if (url != null && !url.trim().isEmpty()) {
                // The listener goes on the outermost parent holder's view, so the whole card
                // reacts to the tap, not just the inner layout.
                holder.getTopParentHolder().itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // This fails, for example, when no app can handle the URI. The user
                            // then sees a toast instead of the app crashing.
                            holder.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            Toast.makeText(holder.context, R.string.toast_browser_failed, Toast.LENGTH_LONG).show();
                        }
                        // The analytics event is logged after the try block, so it is recorded
                        // even when opening the browser failed.
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, url);
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
                        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "dashboard_news");
                        FirebaseAnalytics.getInstance(holder.context).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
                    }
                });
            } else holder.getTopParentHolder().itemView.setOnClickListener(null);
        }

    }

}
