/*
 * Dialog fragment inviting the user to get in touch through a community group page. The positive
 * button opens the page in a browser and shows a toast if that fails; the negative button only
 * closes the dialog. Any dismissal, whether by a button or by cancelling, records in app data that
 * the contact dialog has been shown.
 */
package eu.solvator.pubgtrading.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.widget.Toast;

import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.R;

public class ContactDialog extends AppCompatDialogFragment {

  public static void showContactDialog(FragmentManager fm) {
    // The tag is the name under which the fragment manager holds this dialog.
    new ContactDialog().show(fm, "eu.solvator.pubgtrading.app.dialog.ContactDialogFragment");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), getTheme());
    builder.setTitle(R.string.dialog_contact_title);
    builder.setMessage(R.string.dialog_contact_text);
    builder.setPositiveButton(R.string.dialog_contact_positive_button, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        FragmentActivity activity = getActivity();
        // The fragment can be detached before the click arrives. In that case getActivity returns
        // null and nothing happens.
        if (activity != null) {
          try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://steamcommunity.com/groups/ExampleGroup")));
          } catch (Exception e) {
            Toast.makeText(activity, R.string.toast_browser_failed, Toast.LENGTH_LONG).show();
          }
        }
      }
    });
    builder.setNegativeButton(android.R.string.no, null);
    return builder.create();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // The flag is set after the superclass dismissal and regardless of which button, if any, was
    // pressed.
    AppData.GETTER.get().setContactDialogShown(true);
  }
}
