/*
 * Dashboard card reporting how many new trade-offer comments exist. The count is fixed when the
 * card is built and held by one custom item, which is returned each time a view is requested.
 * Binding sets singular wording for exactly one comment and a formatted plural string otherwise.
 * It also makes the card open the new-comments screen when tapped.
 */
package eu.solvator.pubgtrading.app.dashboard.comment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.pubgtrading.app.tradeoffers.comment.TradeOfferNewCommentsActivity;
import eu.solvator.utils.HtmlFormatter;
import eu.solvator.utils.ui.container.adapter.dashboard.ItemInfo;
import eu.solvator.utils.ui.container.items.custom.CardViewWrapper;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.items.custom.CustomItemWrapper;

public class CommentItemInfo extends ItemInfo {

  private final CommentCustomItem customItem;

  public CommentItemInfo(int count) {
    this.customItem = new CommentCustomItem(count);
  }

  @Override
  public int getPriority() {
    // Priority 10 is lower than the welcome card's 100. How priorities order cards is left to the
    // dashboard base class.
    return 10;
  }

  @Override
  public CustomItem createCustomItem(Context context) {
    // The same item is returned for every context, so its count never changes after construction.
    return customItem;
  }

  private static class CommentCustomItem extends CustomItem {
    private final int count;

    /**
     * A count of 1 selects the singular text; any other value, such as 4, is formatted into the
     * plural resource.
     */
    public CommentCustomItem(int count) {
      this.count = count;
    }

    @Override
    protected void onBindViewHolder(final ViewHolder holder, int position) {
      ((TextView) holder.itemView.findViewById(R.id.textView)).setText(count == 1
        ? holder.context.getText(R.string.tradeoffers_new_comment)
        : HtmlFormatter.format(holder.context, R.string.tradeoffers_new_comments, new Object[]{count})
      );

      // The listener goes on the outermost holder's view, so a tap anywhere within the card
      // wrapping starts the activity, not only a tap on the inner text layout.
      holder.getTopParentHolder().itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          holder.context.startActivity(new Intent(holder.context, TradeOfferNewCommentsActivity.class));
        }
      });
    }

    @Override
    public int getLayoutResId(Context context) {
      return R.layout.dashboard_comment_item;
    }

    @Override
    protected CustomItemWrapper[] getWrappers(Context context) {
      return CardViewWrapper.WRAPPER;
    }
  }
}
