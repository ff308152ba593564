/*
 * Shows a loading dialog that the user can't cancel while a network job runs, then dismisses
 * itself and calls back into its activity. A subclass supplies the title and the job, and
 * onActivityCreated starts the job once. The result comes back through deliver, which stores the
 * argument and calls dismiss. dismiss waits, via pendingCall, until the fragment is resumed. It
 * then finds the activity's public method whose DialogCallback names this exact class and invokes
 * it, with or without the argument.
 */
package eu.solvator.pubgtrading.app.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Window;
import android.view.WindowManager;

import eu.solvator.pubgtrading.app.utils.NetworkJobs;
import eu.solvator.utils.thread.job.network.NetworkJob;
import eu.solvator.utils.ui.LoadingDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public abstract class NetworkJobDialog extends AppCompatDialogFragment {

	/**
	 * Set when dismiss arrives before the fragment is resumed; onAttach and onResume clear it and
	 * try the dismissal again.
	 */
	private boolean pendingCall = false;
	private Object argument = false;

	public NetworkJobDialog() {
		// Retaining the instance keeps pendingCall and argument across configuration changes, so a
		// result delivered mid-rotation is not lost.
		setRetainInstance(true);
	}

	public static String getDialogTag() {
		return NetworkJobDialog.class.getName();
	}

	/**
	 * Does nothing if the dialog has already been garbage-collected.
	 */
	public static void deliver(WeakReference<? extends NetworkJobDialog> dialogRef, Object arg) {
		NetworkJobDialog dialog = dialogRef.get();
		if (dialog != null) {
			dialog.argument = arg;
			dialog.dismiss();
		}
	}

	public void showIn(FragmentManager fragmentManager) {
		show(fragmentManager, getDialogTag());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The saved state is null only on first creation, so the job starts once and not again
		// when the activity is recreated.
		if (savedInstanceState == null) {
			NetworkJobs.fetch(getJob());
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LoadingDialog dialog = new LoadingDialog(getContext(), getTheme());
		dialog.setMessage(getTitle());
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		setCancelable(false);
		return dialog;
	}

	protected abstract CharSequence getTitle();

	protected abstract NetworkJob.NetworkJobCallback getJob();

	@Override
	public void onResume() {
		super.onResume();
		if (pendingCall) {
			pendingCall = false;
			dismiss();
		} else {
			Dialog dialog = getDialog();
			if (dialog != null) {
				Window window = dialog.getWindow();
				if (window != null) {
					window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				}
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The fragment is never resumed during attach, so this dismiss normally sets pendingCall
		// again, and the dismissal completes in onResume.
		if (pendingCall) {
			pendingCall = false;
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		if (getFragmentManager() == null || !isResumed()) { // not ready yet, retry on attach or resume
			pendingCall = true;
			return;
		}

		super.dismiss();

		// notify the activity method annotated for this dialog class
		FragmentActivity activity = getActivity();
		for (Method m : activity.getClass().getMethods()) {
			DialogCallback annotation = m.getAnnotation(DialogCallback.class);
			// Compares classes exactly, so a method that names a superclass of this dialog is not
			// called.
			if (annotation != null && annotation.dialogClass() == getClass()) {
				try {
					if (m.getParameterTypes().length == 0) {
						m.invoke(activity);
					} else {
						m.invoke(activity, argument);
					}
					// Stops after the first successful call; a method whose invoke throws is
					// logged, and the search moves on to the next match.
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Clearing the dismiss message stops the view teardown on a configuration change from
		// dismissing the retained fragment.
		if (getDialog() != null) getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
}
