/*
 * List-fragment counterpart of SRFragment's loading-dialog helpers, forwarding show and hide to
 * the SRFragmentActivity host. Unlike SRFragment, a missing host throws a RuntimeException, so
 * these must be called only while attached, and there is no message variant.
 */
package se.sr.sport.view;

import com.actionbarsherlock.app.SherlockListFragment;

import se.sr.sport.view.actionbar.SRFragmentActivity;

public abstract class SRListFragment extends SherlockListFragment {

	protected void showLoadingDialog() {
		SRFragmentActivity parent = (SRFragmentActivity) getSherlockActivity();
		if (parent == null) {
			throw new RuntimeException(
					"This is a temporary exception: "
							+ "This class is not a part of a SRFragmentActivity "
							+ "and can therefore not use loading dialogs");
		}
		parent.showLoadingDialog();
	}

	protected void hideLoadingDialog() {
		SRFragmentActivity parent = (SRFragmentActivity) getSherlockActivity();
		if (parent == null) {
			throw new RuntimeException(
					"This is a temporary exception: "
							+ "This class is not a part of a SRFragmentActivity "
							+ "and can therefore not use loading dialogs");
		}
		parent.hideLoadingDialog();
	}

}
