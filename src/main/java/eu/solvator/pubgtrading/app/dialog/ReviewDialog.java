/*
 * Dialog fragment asking the user to rate the app. The positive button tries the store app link
 * first and falls back to the web store page. It then logs a view-item analytics event named after
 * the dialog. Dismissal by any path marks the review dialog as shown in app data.
 */
package eu.solvator.pubgtrading.app.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.R;

public class ReviewDialog extends AppCompatDialogFragment {

  public static void showReviewDialog(FragmentManager fm) {
    new ReviewDialog().show(fm, "eu.solvator.pubgtrading.app.dialog.ReviewDialogFragment");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), getTheme());
    builder.setTitle(R.string.dialog_review_title);
    builder.setMessage(R.string.dialog_review_text);
    builder.setPositiveButton(R.string.dialog_review_positive_button, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        FragmentActivity activity = getActivity();
        // With a null activity there is no way to start an intent or get the analytics instance,
        // so the click does nothing.
        if (activity != null) {
          try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app")));
          } catch (Exception anfe) {
            try {
              activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
            } catch (ActivityNotFoundException ignore) {
            }
          }

          // This runs after both link attempts, so the event is logged whether or not a store page
          // actually opened.
          Bundle bundle = new Bundle();
          bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "dialog_rate_review");
          bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "dialog_rate_review");
          bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "dialog");
          FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }
      }
    });
    // The negative button closes without logging anything, but onDismiss still sets the shown
    // flag.
    builder.setNegativeButton(android.R.string.no, null);
    return builder.create();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    AppData.GETTER.get().setReviewDialogShown(true);
  }
}
