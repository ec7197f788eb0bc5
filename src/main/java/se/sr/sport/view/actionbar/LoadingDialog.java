/*
 * Shows a cancelable progress dialog for an activity that is held only through a weak reference,
 * and lets it be hidden again. Calls to show and hide are serialized on one lock around the single
 * dialog field, so at most one dialog is tracked at a time. Pressing back while the dialog is up
 * asks the activity to close before the dialog handles the press.
 */
package se.sr.sport.view.actionbar;

import android.app.ProgressDialog;

import java.lang.ref.WeakReference;

import se.sr.sport.R;

public class LoadingDialog implements ILoadingDialog {
	private ProgressDialog m_dialog;
	private WeakReference<SRFragmentActivity> m_ctxRef;
	/**
	 * Lock object for show and hide, guarding m_dialog.
	 */
	private final String m_dialogLock = "LoaderLock";

	public LoadingDialog(SRFragmentActivity context) {
		m_ctxRef = new WeakReference<SRFragmentActivity>(context);
	}

	@Override
	public void show() {
		show(null);
	}

	@Override
	public void show(String text) {

		synchronized (m_dialogLock) {
			// Once the activity has been collected, show does nothing.
			if(m_ctxRef.get() != null) {
				if (text == null)
					text = m_ctxRef.get().getResources().getString(R.string.loading);
				// A show while a dialog is already up is ignored, so its message is not replaced.
				if (m_dialog == null) {
					m_dialog = new SRProgressDialog(m_ctxRef.get());
					m_dialog.setMessage(text);
					m_dialog.setCancelable(true);
					m_dialog.show();
				}
			}
		}
	}

	@Override
	public void hide() {
		synchronized (m_dialogLock) {
			if (m_dialog != null) {
				m_dialog.dismiss();
				// Clearing the field lets the next show build a fresh dialog.
				m_dialog = null;
			}
		}
	}

	class SRProgressDialog extends ProgressDialog {
	    private WeakReference<SRFragmentActivity> m_ctxRef;
	    
		public SRProgressDialog(SRFragmentActivity context) {
			super(context);
			m_ctxRef = new WeakReference<SRFragmentActivity>(context);

		}

		@Override
		public void onBackPressed() {
		    // With the activity gone, back does nothing and the dialog stays open.
		    if(m_ctxRef.get() != null) {
		        m_ctxRef.get().closeActivity();
		        super.onBackPressed();
		    }
		}
	}
}
