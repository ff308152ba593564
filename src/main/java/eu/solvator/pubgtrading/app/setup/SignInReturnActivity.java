package eu.solvator.pubgtrading.app.setup;

import android.app.Activity;
import android.os.Bundle;

import eu.solvator.pubgtrading.app.AppData;

/**
 * Target of the browser sign-in's return link (pubgtrading://signin?session=&lt;id&gt;). It stores
 * the session id; the change broadcast then lets SignInFragment or LoginSetupActivity go on.
 */
public class SignInReturnActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppData.GETTER.get().setLastSessionId(getIntent().getData().getQueryParameter("session"));
		finish();
	}
}
