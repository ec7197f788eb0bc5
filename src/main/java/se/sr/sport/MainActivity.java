/*
 * Hosts the app's four tabs in the main_content container. onCreate sets up the action bar and
 * warns when ContextSingleton reports no disk cache. onResume shows a non-cancelable notice at
 * most once, keyed by a SharedPreferences flag; its positive button either launches an installed
 * package or opens that package's store page.
 */
package se.sr.sport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;

import se.sr.sport.net.cache.ContextSingleton;
import se.sr.sport.view.SportProgramsFragment;
import se.sr.sport.view.actionbar.SRTabActivity;

public class MainActivity extends SRTabActivity {
	private static final String	TAG	= MainActivity.class.getSimpleName();

	/** Called when the activity is first created. */

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Check if we ActionBar is available
		final ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar may return null; the logo and home-button settings are then skipped
		// and an error is logged.
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setLogo(R.drawable.actionbar_sr_logotype);
		} else {
			Log.e(TAG, "ActionBar was null! Check this!");
		}
		
		if(!ContextSingleton.getInstance().hasDiskCache()) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(this); 
            alert.setTitle(R.string.no_cache_dir_error_title);
            alert.setMessage(R.string.no_cache_dir_error_text);

            // The empty listener leaves the OK button with only the dialog's default behaviour of
            // closing itself.
            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            final AlertDialog dialog = alert.create();
            dialog.show();
		}
		Log.d(TAG, "onCreate");
	}

	@Override
	protected void onActionBarTabCreated() {
		addActivityTab("SR", "Start", StartFragment.class, false);
		addActivityTab("Program","Program", SportProgramsFragment.class, false);
		addActivityTab("Tabla", "Tabl\u00e5", BroadcastsFragment.class, false);
		addActivityTab("Mine", "Favoriter", FavoriteFragment.class, false);
		
	}

	@Override
	protected int getFragmentContainer() {
		// Returns the view id in layout main that the tab fragments are placed into.
		return R.id.main_content;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The flag defaults to false, so the notice appears until the flag is first written.
		final SharedPreferences settings = getSharedPreferences("ChangeApp", MODE_PRIVATE);
		boolean silent = settings.getBoolean("ChangeApp", false);
		if (!silent) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage("Lyssna ist\u00E4llet p\u00E5 v\u00E5ra sport-\ns\u00E4ndningar i Sveriges Radio Play.\nInom kort kommer vi inte l\u00E4ngre att uppdatera den h\u00E4r appen.");
			builder.setTitle("Radiosporten Play upph\u00F6r");

			PackageManager pm = getPackageManager();
			boolean app_installed = false;
			try {
				// Used only as a presence check: getPackageInfo throws NameNotFoundException when
				// the package is not installed.
				pm.getPackageInfo("se.sr.android", PackageManager.GET_ACTIVITIES);
				app_installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				app_installed = false;
			}

			if (app_installed) {
				// Play finns installerat
				builder.setPositiveButton("G\u00E5 till Play", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("se.sr.android");
						startActivity(LaunchIntent);
					}
				});
			} else {
				// Play finns inte installerat
				builder.setPositiveButton("Ladda ner Play", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// ACTION_VIEW on the store URL opens the package's store page in whatever
						// app handles the link.
						Intent marketIntent = new Intent("android.intent.action.VIEW",
								Uri.parse("http://play.google.com/store/apps/details?id=se.sr.android"));
						startActivity(marketIntent);
					}
				});
			}
			// With a null listener the negative button just closes the dialog;
			// setCancelable(false) stops the back key from closing it.
			builder.setNegativeButton("Jag f\u00F6rst\u00E5r", null);
			builder.setCancelable(false);

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}

		// The flag is committed right after the dialog is shown, not when a button is pressed, so
		// leaving without answering still prevents it from showing again.
		final SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("ChangeApp", true);
		editor.commit();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
}
