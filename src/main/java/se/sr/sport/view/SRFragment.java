/*
 * Base for fragments hosted in an SRFragmentActivity. It forwards loading-dialog requests to that
 * host and passes low-memory notices on to the application. When the fragment has no activity, the
 * dialog calls only log an error and do nothing else.
 */
package se.sr.sport.view;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragment;

import se.sr.sport.SRApplication;
import se.sr.sport.view.actionbar.SRFragmentActivity;

public abstract class SRFragment extends SherlockFragment {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = SRFragment.class.toString();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void showLoadingDialog() {
		showLoadingDialog(null);
	}

	protected void showLoadingDialog(final String message) {
		// The cast requires the host to be an SRFragmentActivity. getSherlockActivity returns null
		// when the fragment is not attached.
		SRFragmentActivity parent = (SRFragmentActivity) getSherlockActivity();
		if (parent == null) {
			Log.e(
					getClass().getName(),
					"This is a temporary exception: "
							+ "This class is not a part of a SRFragmentActivity "
							+ "and can therefore not use loading dialogs");
		} else {
			parent.showLoadingDialog(message);
		}
	}

	protected void hideLoadingDialog() {
		SRFragmentActivity parent = (SRFragmentActivity) getSherlockActivity();
		if (parent == null) {
			Log.e(
					getClass().getName(),
					"This is a temporary exception: This class is not a part "
							+ "of a SRFragmentActivity and can therefore not use loading dialogs");
		} else {
			parent.hideLoadingDialog();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		SRApplication.getInstance().onLowMemory();
	}

}
