package eu.solvator.pubgtrading.app.dashboard.empty;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.solvator.pubgtrading.app.R;
import eu.solvator.utils.animation.SimpleAnimatorListener;
import eu.solvator.utils.ui.container.adapter.dashboard.ItemInfo;
import eu.solvator.utils.ui.container.adapter.dashboard.SwipeableItem;
import eu.solvator.utils.ui.container.items.custom.CardViewWrapper;
import eu.solvator.utils.ui.container.items.custom.CustomItem;
import eu.solvator.utils.ui.container.items.custom.CustomItemWrapper;
import eu.solvator.utils.ui.view.DimenUtils;

/**
 * Swipeable welcome card with priority 100, above the comment card's 10, marked saveable under a
 * fixed save name. Swiping right disables it and sends a local items-changed broadcast so the
 * dashboard can refresh. Its shared view item starts, at most once per item view, an endlessly
 * repeating two-second animation. In it the image slides right while image and text fade in and
 * out. At a repeat, the loop is stopped once the hosting activity is gone, changing configuration
 * or finishing.
 */
public class EmptyWelcomeItemInfo extends ItemInfo implements SwipeableItem {

  /**
   * One static view item is shared by every welcome card instance, since it holds no per-card
   * state.
   */
  private static final WelcomeCustomItem welcomeItem = new WelcomeCustomItem();

  @Override
  public int getPriority() {
    return 100;
  }

  @Override
  public String getSaveName() {
    return "DASHBOARD_WELCOME_ITEM";
  }

  @Override
  public boolean isSaveable() {
    return true;
  }

  @Override
  public int getSwipeDirections(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // Only a rightward swipe is accepted; other directions are ignored by the touch helper.
    return ItemTouchHelper.RIGHT;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    // The item is disabled before the broadcast so that any refresh triggered by the broadcast
    // already sees it as off. The action string has to match the one the dashboard listens for.
    setEnabled(false);
    LocalBroadcastManager.getInstance(viewHolder.itemView.getContext()).sendBroadcast(new Intent("DashboardAdapter.ITEMS_CHANGED"));
  }

  @Override
  public CustomItem createCustomItem(Context context) {
    return welcomeItem;
  }

  public static class WelcomeCustomItem extends CustomItem {

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position) {
      // A recycled outer view may still carry a click listener from another card, such as the
      // comment card, so it is cleared here.
      holder.getTopParentHolder().itemView.setOnClickListener(null);

      // The tag marks a view whose animation is already running. Rebinding that same view returns
      // early, so a second infinite animator is never stacked on it.
      Object value = DimenUtils.getTag(holder.itemView, "eu.solvator.pubgtrading.dashboard.empty.EmptyWelcomeItemInfo$WelcomeCustomItem.ITEM_READY");
      if (value != null && value instanceof Boolean && ((Boolean) value)) return;
      DimenUtils.setTag(holder.itemView, "eu.solvator.pubgtrading.dashboard.empty.EmptyWelcomeItemInfo$WelcomeCustomItem.ITEM_READY", true);

      ImageView imageView = holder.itemView.findViewById(R.id.imageView);
      TextView textView = holder.itemView.findViewById(R.id.textView);
      // The text starts hidden and only appears through the fade-in scheduled by the listener.
      textView.setAlpha(0f);

      // With a single value, the slide runs from the image's current translation to 200 dp. Each
      // RESTART repeat jumps it back to that start.
      ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_X, DimenUtils.dpToPx(holder.context, 200));
      animator.setRepeatMode(ValueAnimator.RESTART);
      animator.setRepeatCount(ValueAnimator.INFINITE);
      // Each cycle lasts 2,000 ms, and the fades below are timed to fit inside it.
      animator.setDuration(2_000).addListener(new WelcomeAnimatorListener(imageView, textView, animator));
      animator.start();
    }

    @Override
    public int getLayoutResId(Context context) {
      return R.layout.dashboard_empty_welcome;
    }

    @Override
    protected CustomItemWrapper[] getWrappers(Context context) {
      return CardViewWrapper.WRAPPER;
    }

    private static class WelcomeAnimatorListener extends SimpleAnimatorListener {
      private ImageView imageView;
      private TextView textView;
      private ObjectAnimator animator;

      public WelcomeAnimatorListener(ImageView imageView, TextView textView, ObjectAnimator animator) {
        this.imageView = imageView;
        this.textView = textView;
        this.animator = animator;
      }

      /**
       * Timing per 2,000 ms cycle: image fades in from 0 to 800 ms and out from 1,200 to 2,000 ms.
       * Text fades in from 800 to 1,300 ms and out from 1,500 to 2,000 ms. Both are therefore
       * invisible when the slide jumps back.
       */
      @Override
      public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        fadeInImage();
        fadeOutImage();
        fadeInText();
        fadeOutText();
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
        super.onAnimationRepeat(animation);

        // The activity is checked at every repeat. Ending the animator stops the infinite loop
        // instead of letting it run on for an activity that is leaving.
        Activity activity = DimenUtils.getActivity(textView);
        if (activity == null || activity.isChangingConfigurations() || activity.isFinishing()) {
          animator.end();
        } else {
          fadeInImage();
          fadeOutImage();
          fadeInText();
          fadeOutText();
        }
      }

      private void fadeInImage() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, View.ALPHA, 0f, 1f);
        animator.setDuration(800);
        animator.start();
      }

      private void fadeOutImage() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, View.ALPHA, 1f, 0f);
        animator.setDuration(800);
        animator.setStartDelay(1_200);
        animator.start();
      }

      private void fadeInText() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(textView, View.ALPHA, 0f, 1f);
        animator.setDuration(500);
        animator.setStartDelay(800);
        animator.start();
      }

      private void fadeOutText() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(textView, View.ALPHA, 1f, 0f);
        animator.setDuration(500);
        animator.setStartDelay(1500);
        animator.start();
      }
    }
  }
}
