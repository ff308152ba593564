/*
 * Setup slide that keeps the user on the terms page until the license box is ticked. Once ticked,
 * the box is disabled, so canMoveFurther stays true from then on.
 */
package eu.solvator.pubgtrading.app.setup;

import agency.tango.materialintroscreen.SlideFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import eu.solvator.pubgtrading.app.R;

public class LicenseSetupSlideFragment extends SlideFragment {

	private CheckBox licenseCheckBox;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup_fragment_license, container, false);
		licenseCheckBox = view.findViewById(R.id.checkBoxLicense);
		licenseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Disabling the box makes the agreement one-way; it cannot be unticked.
				if (isChecked) licenseCheckBox.setEnabled(false);
			}
		});
		return view;
	}

	@Override
	public int backgroundColor() {
		return R.color.setupColor2;
	}

	@Override
	public int buttonsColor() {
		return R.color.setupColorButtons2;
	}

	@Override
	public boolean canMoveFurther() {
		// Needs onCreateView to have run first, since licenseCheckBox is set there.
		return licenseCheckBox.isChecked();
	}

	@Override
	public String cantMoveFurtherErrorMessage() {
		return getString(R.string.setup_terms_of_service_agree_required);
	}

}
