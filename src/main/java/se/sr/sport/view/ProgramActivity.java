/*
 * Hosts the program layout and titles the action bar from the Program or Episode in the intent
 * extras, checked in that order. setCurrentProgram lets the fragment replace the program and
 * refresh the title and options menu once full data has loaded.
 */
package se.sr.sport.view;

import android.content.Context;
import android.os.Bundle;

import se.sr.sport.R;
import se.sr.sport.models.Episode;
import se.sr.sport.models.Program;
import se.sr.sport.view.actionbar.SRFragmentActivity;

/**
 * This activity shows details of a program.
 * 
 * @category Activity
 * @see android.app.Activity
 * @package se.sr.sport.view
 */
public class ProgramActivity extends SRFragmentActivity {
	
	protected Context _context;
	private Program _currentProgram;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program);
		
		_context = getApplicationContext();
        
		Bundle extras = getIntent().getExtras();
		// getExtras is used without a null check, so the intent must carry extras.
		if (extras.containsKey("se.sr.sport.models.Program")) {
			_currentProgram = (Program) extras.getSerializable("se.sr.sport.models.Program");
			setTitle(_currentProgram.getName());
		} else if (extras.containsKey("se.sr.sport.models.Episode")) {
			Episode e = (Episode) extras.getSerializable("se.sr.sport.models.Episode");
			setTitle(e.getProgramName());
		} else {
			setTitle("");
		}
	}
	
	public void setCurrentProgram(Program program) {		
		_currentProgram = program;
		setTitle(_currentProgram.getName());
		supportInvalidateOptionsMenu();
	}
	
	/**
	 * Calls with a String argument resolve to this overload, so every title set here goes to the
	 * support action bar.
	 */
	private void setTitle(String title) {
		getSupportActionBar().setTitle(title);
	}
}
