/*
 * Settings screen for two sound-quality choices and the automatic-reminder toggle. Each quality
 * choice is stored as an index from 0 to 2 into three labels (low, medium, high) in the
 * "SoundSettings" preferences; it is read in onCreate and shown as text in onCreateView. Tapping
 * either row opens a dialog whose pick is written back and shown at once. The reminder toggle
 * saves its setting immediately, but the alarm module hears about it only in onPause, and only
 * when the value differs from the one last reported. The view also shows the app version and build
 * number.
 */
package se.sr.sport.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import se.sr.android.SRSettings;
import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.SRSportSettings;
import se.sr.sport.factories.FontFactory;
import se.sr.sport.view.adapter.SettingsMenuAdapter;

public class SettingsFragment extends SRFragment {

  public static final String    TAG           = SettingsFragment.class.getName();
  private LayoutInflater        _inflater;
  /**
   * Last toggled reminder value; onPause compares it with _remindersWas.
   */
  private boolean               _remindersOn;
  private boolean               _remindersWas;

  /**
   * Index into _alternatives for the live setting; reads as 0 when nothing is stored yet.
   */
  private int                   _liveSettings;
  /**
   * Index for the on-demand setting; updateSettings always persists it together with the live
   * index.
   */
  private int                   _onDemandSettings;
  /**
   * Labels showing the current choices; updateSettings rewrites them after each pick.
   */
  private TextView              _liveSettingsText;
  private TextView              _onDemandSettingsText;
  /**
   * Three labels in low, medium, high order. A stored setting is an index into this array, so the
   * valid range is 0 to 2.
   */
  private String[]              _alternatives;

  /**
   * Adapter of the dialog that is open. A new one is made each time a settings row is tapped, and
   * updateSettings refreshes it after a pick.
   */
  private SettingsMenuAdapter   _adapter;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built in onCreate because onCreateView and both dialogs index into it; changing its length
    // changes the valid range of the stored settings.
    _alternatives = new String[] { getString(R.string.settings_low), getString(R.string.settings_medium),
        getString(R.string.settings_high) };

    // Missing keys read as 0, so a first run shows the first label for both rows.
    SharedPreferences settings = SRSettings.getPreferences("SoundSettings");
    _liveSettings = settings.getInt("liveSettings", 0);
    _onDemandSettings = settings.getInt("onDemandSettings", 0);
  }

  /**
   * Builds the view from the values read in onCreate, so _alternatives and both indexes are
   * already set by the time this runs.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    _inflater = inflater;

    View view = inflater.inflate(R.layout.settings_fragment, container, false);

    ((TextView) view.findViewById(R.id.settings_header)).setTypeface(FontFactory
        .getRobotoBoldFont(getSherlockActivity()));

    ((TextView) view.findViewById(R.id.reminders_header)).setTypeface(FontFactory
        .getRobotoBoldFont(getSherlockActivity()));

    LinearLayout liveContainer = (LinearLayout) view.findViewById(R.id.live_settings_container);
    _liveSettingsText = (TextView) view.findViewById(R.id.live_settings_text);
    // The stored index must be 0, 1 or 2, the values updateSettings writes; any other value makes
    // this lookup throw ArrayIndexOutOfBoundsException.
    _liveSettingsText.setText(_alternatives[_liveSettings]);
    // Both rows share one listener. The tag set next is how onClick tells them apart, and it also
    // becomes the dialog heading.
    liveContainer.setOnClickListener(onSettingsClickListener);
    liveContainer.setTag(getString(R.string.settings_live_title));

    LinearLayout onDemandContainer = (LinearLayout) view.findViewById(R.id.ondemand_settings_container);
    _onDemandSettingsText = (TextView) view.findViewById(R.id.ondemand_settings_text);
    _onDemandSettingsText.setText(_alternatives[_onDemandSettings]);
    onDemandContainer.setOnClickListener(onSettingsClickListener);
    onDemandContainer.setTag(getString(R.string.settings_ondemand_title));

    // Holder for the reminder toggle; which widget it gets depends on the platform version checked
    // below.
    RelativeLayout reminderSettings = (RelativeLayout) view.findViewById(R.id.reminder_settings_switch_holder);
    // Both fields start from the same value. _remindersWas is the baseline that onPause compares
    // against, and becomes each value it tells the alarm module.
    _remindersOn = SRSportSettings.Reminders.automaticReminder();
    _remindersWas = SRSportSettings.Reminders.automaticReminder();

    // Switch exists only from Ice Cream Sandwich (API 14) on. Older releases get a CheckBox added
    // to the same holder and wired to the same listener, so both paths feed
    // changeAutomaticReminders.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      Switch reminderSwitch = (Switch) reminderSettings.findViewById(R.id.inline_switch);
      reminderSwitch.setTextOn(getString(R.string.settings_on));
      reminderSwitch.setTextOff(getString(R.string.settings_off));
      reminderSwitch.setChecked(_remindersOn);
      reminderSwitch.setOnCheckedChangeListener(onReminderCheckChangeListener);
    } else {
      CheckBox checkBox = new CheckBox(getSherlockActivity());
      checkBox.setChecked(_remindersOn);
      checkBox.setTypeface(FontFactory.getRobotoBoldFont(getSherlockActivity()));
      checkBox.setOnCheckedChangeListener(onReminderCheckChangeListener);
      reminderSettings.addView(checkBox);
    }

    TextView copyrightText = (TextView) view.findViewById(R.id.copyright);
    copyrightText.setTypeface(FontFactory.getRobotoRegularFont(getSherlockActivity()));

    TextView buildInformation = (TextView) view.findViewById(R.id.buildnumber);
    // append keeps the layout's own text and adds " <version> (<build number>)" after it.
    buildInformation.append(" " + SRApplication.getInstance().getVersion() + " " + "("
        + SRApplication.getInstance().getBuildNumber() + ")");
    buildInformation.setTypeface(FontFactory.getRobotoRegularFont(getSherlockActivity()));

    return view;
  }

  /**
   * Toggle handler for whichever widget was built. It saves the choice immediately and leaves the
   * alarm module update to onPause.
   */
  private final CompoundButton.OnCheckedChangeListener   onReminderCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
                                                                         @Override
                                                                         public void onCheckedChanged(
                                                                             CompoundButton buttonView,
                                                                             boolean isChecked) {
                                                                           changeAutomaticReminders(isChecked);
                                                                         }
                                                                       };

  /**
   * Opens a choice dialog for the tapped row. The row's tag decides which setting the dialog
   * edits, and a pick is saved and shown through updateSettings.
   */
  View.OnClickListener                    onSettingsClickListener       = new View.OnClickListener() {

                                                                          // Stores both values even though each dialog changes
                                                                          // only one; every caller passes the other current
                                                                          // value through unchanged. commit writes
                                                                          // synchronously, then the open dialog's adapter and
                                                                          // both labels are refreshed. _adapter is non-null
                                                                          // here because onClick creates it before any dialog
                                                                          // can call back.
                                                                          private void updateSettings(int liveSettings,
                                                                              int onDemandSettings) {
                                                                            _liveSettings = liveSettings;
                                                                            _onDemandSettings = onDemandSettings;
                                                                            SharedPreferences settings = SRSettings
                                                                                .getPreferences("SoundSettings");
                                                                            SharedPreferences.Editor editor = settings.edit();
                                                                            editor.putInt(
                                                                                "liveSettings",
                                                                                _liveSettings);
                                                                            editor
                                                                                .putInt(
                                                                                    "onDemandSettings",
                                                                                    _onDemandSettings);
                                                                            editor.commit();
                                                                            _adapter.notifyDataSetChanged();
                                                                            _liveSettingsText
                                                                                .setText(_alternatives[_liveSettings]);
                                                                            _onDemandSettingsText
                                                                                .setText(_alternatives[_onDemandSettings]);
                                                                          }

                                                                          // Position 0 is the separator heading, so alternatives start at 1
                                                                          DialogInterface.OnClickListener OnLiveSettingsClickListener     = new DialogInterface.OnClickListener() {
                                                                                                                                            public void onClick(
                                                                                                                                                DialogInterface dialog,
                                                                                                                                                int item) {
                                                                                                                                              // Rows 1 to 3 map to indexes 0 to 2: tapping the
                                                                                                                                              // third row stores 2, the high label, while the live
                                                                                                                                              // index is replaced and the on-demand one is kept.
                                                                                                                                              if (item != 0) {
                                                                                                                                                int onDemandSettings = _onDemandSettings;
                                                                                                                                                updateSettings(
                                                                                                                                                    item - 1,
                                                                                                                                                    onDemandSettings);
                                                                                                                                                Toast
                                                                                                                                                    .makeText(
                                                                                                                                                        getSherlockActivity(),
                                                                                                                                                        getString(R.string.settings_live_updated),
                                                                                                                                                        Toast.LENGTH_SHORT)
                                                                                                                                                    .show();
                                                                                                                                                // The dialog closes only after a real pick; a tap on
                                                                                                                                                // the heading row leaves it open.
                                                                                                                                                dialog
                                                                                                                                                    .cancel();
                                                                                                                                              }
                                                                                                                                            }
                                                                                                                                          };

                                                                          DialogInterface.OnClickListener OnDemandSettingsClickListener   = new DialogInterface.OnClickListener() {
                                                                                                                                            public void onClick(
                                                                                                                                                DialogInterface dialog,
                                                                                                                                                int item) {
                                                                                                                                              // Mirrors the live handler: the on-demand index
                                                                                                                                              // changes and the live index is passed through, so
                                                                                                                                              // tapping the first row stores 0.
                                                                                                                                              if (item != 0) {
                                                                                                                                                int liveSettings = _liveSettings;
                                                                                                                                                updateSettings(
                                                                                                                                                    liveSettings,
                                                                                                                                                    item - 1);
                                                                                                                                                Toast
                                                                                                                                                    .makeText(
                                                                                                                                                        getSherlockActivity(),
                                                                                                                                                        getString(R.string.settings_pod_updated),
                                                                                                                                                        Toast.LENGTH_SHORT)
                                                                                                                                                    .show();
                                                                                                                                                dialog
                                                                                                                                                    .cancel();
                                                                                                                                              }
                                                                                                                                            }
                                                                                                                                          };

                                                                          @Override
                                                                          public void onClick(View v) {
                                                                            Log.i("onClick", "SETTINGS " + v.getTag());

                                                                            AlertDialog.Builder builder;

                                                                            // The Builder constructor that takes a theme exists
                                                                            // from Honeycomb (API 11) on; older releases get the
                                                                            // default dialog theme.
                                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                                              builder = new AlertDialog.Builder(
                                                                                  getSherlockActivity(),
                                                                                  AlertDialog.THEME_HOLO_LIGHT);
                                                                            } else {
                                                                              builder = new AlertDialog.Builder(
                                                                                  getSherlockActivity());
                                                                            }

                                                                            // A new adapter for each dialog, so the check marks
                                                                            // reflect the values saved so far.
                                                                            _adapter = new SettingsMenuAdapter(
                                                                                getSherlockActivity());

                                                                            // The tag is one of the two title strings set in
                                                                            // onCreateView; it is read back here and also
                                                                            // becomes the dialog heading.
                                                                            String settingsType = (String) v.getTag();
                                                                            // The heading takes row 0 and pushes the three
                                                                            // alternatives to rows 1 to 3, which is why both
                                                                            // dialog handlers subtract 1.
                                                                            _adapter.addSeparatorItem(settingsType);
                                                                            for (int i = 0; i < _alternatives.length; i++) {

                                                                              // The tag is compared with the same localized titles
                                                                              // set in onCreateView. A tag matching neither title
                                                                              // adds no items and sets no adapter.
                                                                              if (settingsType
                                                                                  .equals(getString(R.string.settings_live_title))) {
                                                                                boolean checked = false;
                                                                                // Only the alternative equal to the stored index is
                                                                                // checked: with _liveSettings at 1, only the middle
                                                                                // row is marked.
                                                                                if (i == _liveSettings) {
                                                                                  checked = true;
                                                                                }
                                                                                _adapter.addItem(_alternatives[i],
                                                                                    checked);
                                                                                // setAdapter runs on every pass with the same
                                                                                // adapter and listener, so the repeated calls end
                                                                                // with the same result as one call.
                                                                                builder
                                                                                    .setAdapter(_adapter,
                                                                                        OnLiveSettingsClickListener);
                                                                              } else if (settingsType
                                                                                  .equals(getString(R.string.settings_ondemand_title))) {
                                                                                boolean checked = false;
                                                                                if (i == _onDemandSettings) {
                                                                                  checked = true;
                                                                                }
                                                                                _adapter.addItem(_alternatives[i],
                                                                                    checked);
                                                                                builder
                                                                                    .setAdapter(_adapter,
                                                                                        OnDemandSettingsClickListener);
                                                                              }

                                                                            }
                                                                            // The dialog is created after the loop, so the
                                                                            // adapter already holds the heading and all three
                                                                            // rows.
                                                                            AlertDialog alert = builder.create();
                                                                            alert.show();

                                                                          }
                                                                        };

  /**
   * Persists the reminder choice at once through SRSportSettings; the tracked value lets onPause
   * decide whether the alarm module must be told.
   */
  private void changeAutomaticReminders(boolean on) {
    SRSportSettings.Reminders.setAutomaticReminder(on);
    _remindersOn = on;
  }

  @Override
  public void onPause() {
    // Only a net change since the last report reaches the alarm module: switching on and then off
    // again before leaving sends nothing.
    if (_remindersOn != _remindersWas) {
      Log.d(TAG, "Automatic alarms settings has changed, update module");
      SRApplication.getInstance().alarmModule().automaticAlarmsHasChanged(_remindersOn);
      // Moving the baseline keeps the next pause from reporting the same change again.
      _remindersWas = _remindersOn;
    }
    super.onPause();
  }

}
