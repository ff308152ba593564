package eu.solvator.pubgtrading.app.setup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v4.app.m;
import android.support.v4.app.t;
import android.support.v7.app.o;

import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.R;

/**
 * Confirmation dialog that clears the session and restarts setup.
 */
public class LogoutDialogFragment extends o {

	public static void show(m fm) {
		t ft = fm.a();
		LogoutDialogFragment newFragment = new LogoutDialogFragment();
		ft.a(newFragment, "eu.solvator.pubgtrading.app.setup.LogoutDialogFragment");
		ft.d();
	}

	@Override
	public Dialog c(Bundle savedInstanceState) {
		android.support.v7.app.d.a builder = new android.support.v7.app.d.a(n(), c());
		builder.a(R.string.setup_logout_title);
		builder.b(R.string.setup_logout_message);
		builder.a(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				i ft = o();
				if (ft != null) {
					// Clearing the session id before starting setup makes the sign-in slide begin
					// signed out; skipped entirely when the activity is gone.
					AppData.GETTER.get().setLastSessionId(null);
					ft.startActivityForResult(new Intent(ft, SetupActivity.class), 1);
				}
			}
		});
		builder.b(android.R.string.no, null);
		return builder.b();
	}
}
