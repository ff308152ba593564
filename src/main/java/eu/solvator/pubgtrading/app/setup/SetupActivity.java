/*
 * Runs setup as five slides in a fixed order: welcome, license, network and API check, sign-in,
 * trade URL. The custom slides hold the user back through their canMoveFurther. On finish, the
 * main screen opens only if a session id was stored during sign-in.
 */
package eu.solvator.pubgtrading.app.setup;

import agency.tango.materialintroscreen.MaterialIntroActivity;
import agency.tango.materialintroscreen.SlideFragmentBuilder;

import android.content.Intent;
import android.os.Bundle;

import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.MainActivity;
import eu.solvator.pubgtrading.app.R;

public class SetupActivity extends MaterialIntroActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addSlide(new SlideFragmentBuilder()
				.backgroundColor(R.color.setupColor1)
				.buttonsColor(R.color.setupColorButtons1)
				.title(getString(R.string.setup_welcome))
				.description(getString(R.string.setup_welcome_description))
				.image(R.drawable.setup_image1)
				.build());

		addSlide(new LicenseSetupSlideFragment());

		addSlide(new CheckSetupSlideFragment());

		addSlide(new SignInFragment());

		addSlide(new TradeUrlSetupFragment());

		enableLastSlideAlphaExitTransition(true);
	}

	@Override
	public void onFinish() {
		super.onFinish();

		String sessionId = AppData.GETTER.get().getLastSessionId();
		// With a null or empty session id, no activity is started here.
		if (sessionId != null && !sessionId.isEmpty())
			startActivity(new Intent(this, MainActivity.class));
	}
}
