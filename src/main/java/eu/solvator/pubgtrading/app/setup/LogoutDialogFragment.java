/*
 * Asks the user to confirm signing out, and on confirmation clears the stored session id and opens
 * the setup flow. show adds the fragment through a transaction, and onCreateDialog builds the
 * alert whose positive button does the work.
 */
package eu.solvator.pubgtrading.app.setup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialogFragment;

import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.R;

public class LogoutDialogFragment extends AppCompatDialogFragment {

	public static void show(FragmentManager fm) {
		FragmentTransaction ft = fm.beginTransaction();
		LogoutDialogFragment newFragment = new LogoutDialogFragment();
		// The fragment is added without a container, so it is shown only as a dialog; the full
		// class name is its tag.
		ft.add(newFragment, "eu.solvator.pubgtrading.app.setup.LogoutDialogFragment");
		ft.commit();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext(), getTheme());
		builder.setTitle(R.string.setup_logout_title);
		builder.setMessage(R.string.setup_logout_message);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				FragmentActivity activity = getActivity();
				// getActivity is null once the fragment is detached; the click then does nothing
				// and the session id stays stored.
				if (activity != null) {
					AppData.GETTER.get().setLastSessionId(null);
					activity.startActivityForResult(new Intent(activity, SetupActivity.class), 1);
				}
			}
		});
		// A null listener leaves the no button to just dismiss the dialog.
		builder.setNegativeButton(android.R.string.no, null);
		return builder.create();
	}
}
