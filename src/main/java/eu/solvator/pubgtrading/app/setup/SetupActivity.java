package eu.solvator.pubgtrading.app.setup;

import agency.tango.materialintroscreen.MaterialIntroActivity;
import agency.tango.materialintroscreen.SlideFragmentBuilder;

import android.content.Intent;
import android.os.Bundle;

import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.MainActivity;
import eu.solvator.pubgtrading.app.R;

/**
 * Intro flow of welcome, license, checks, sign-in and trade URL slides, in that order.
 */
public class SetupActivity extends MaterialIntroActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addSlide(new SlideFragmentBuilder()
				.a(R.color.setupColor1)
				.b(R.color.setupColorButtons1)
				.a(getString(R.string.setup_welcome))
				.b(getString(R.string.setup_welcome_description))
				.c(R.drawable.setup_image1)
				.build());

		addSlide(new LicenseSetupSlideFragment());

		addSlide(new CheckSetupSlideFragment());

		addSlide(new SignInFragment());

		addSlide(new TradeUrlSetupFragment());

		a(true);
	}

	@Override
	public void c() {
		// Main screen opens only when a session id exists. Without one the flow finishes and
		// nothing is opened.
		super.c();

		String sessionId = AppData.getter.get().getLastSessionId();
		if (sessionId != null && !sessionId.isEmpty())
			startActivity(new Intent(this, MainActivity.class));
	}
}
