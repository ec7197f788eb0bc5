/*
 * Shows an error screen. onCreate reads the message from the launching intent, and each onResume
 * writes it to the view. onPause clears the text and drops the view reference, so onResume must
 * look the view up again.
 */
package se.sr.sport.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import se.sr.sport.R;
import se.sr.sport.services.NetworkHandler;
import se.sr.sport.view.actionbar.SRFragmentActivity;

/**
 * This activity shows a error message to the user.
 * 
 * @category Activity
 * @see android.app.Activity
 * @package se.sr.sport.view
 */
public class ErrorActivity extends SRFragmentActivity {
	private TextView _extraMessage;
	private String _message;
	
	public static final String ERROR_MESSAGE_KEY = "error_message";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_screen);
        setTitle("Tekniskt fel");
		Intent errorIntent = getIntent();
		if (errorIntent.hasExtra(ERROR_MESSAGE_KEY)) {
			// Stays null when the extra is absent, so onResume leaves the text empty unless the
			// network is down.
			_message = errorIntent.getExtras().getString(ERROR_MESSAGE_KEY);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
        _extraMessage = (TextView) findViewById(R.id.error_message);
        _extraMessage.setText("");
				        
		// A missing connection takes priority, and its text replaces any message passed in.
		if(! NetworkHandler.getInstance().hasNetworkConnection()) {
			_extraMessage.setText(getText(R.string.error_no_connection));
			
		} else if (_message != null) {
			_extraMessage.setText(_message);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
    	if (_extraMessage != null) {
    		_extraMessage.setText("");
    		_extraMessage = null;
        }
	}
}
