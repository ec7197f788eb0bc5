/*
 * Shows a list of programs picked by a type and id taken from the launching intent: from search
 * app data plus the search query, or from plain extras with a fallback of type "category" and id
 * "10". onActivityCreated starts one program-module request for that pair and registers the
 * fragment as its result listener. onResult then samples, filters or rejects the list before
 * binding it to a ProgramListAdapter. The _programTask field links the three lifecycle steps: it
 * blocks a second request while one is running, is cleared when the result arrives, and is
 * cancelled in onDestroy.
 */
package se.sr.sport.view;

import android.app.SearchManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentarel.api.APITask;
import com.fentarel.function.IResultListener;

import java.util.Collections;
import java.util.List;

import se.sr.android.data.Array;
import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.models.Program;
import se.sr.sport.utilities.FragmentUtilities;
import se.sr.sport.utilities.Strings;
import se.sr.sport.view.adapter.ProgramListAdapter;

public class ProgramsFragment extends SRListFragment implements IResultListener<List<Program>> {

  private static final String TAG = ProgramsFragment.class.getName();
  private View                _mainView;

  private ProgramListAdapter  _adapter;
  /**
   * Request started here that has not yet delivered a result; null before the first request and
   * after its result or cancellation.
   */
  private APITask             _programTask;
  /**
   * Chooses both the request and the post-processing; the code acts on "category", "channel",
   * "all", "search" and "archive".
   */
  private String              _type;
  private String              _id;
  /**
   * Search text, set only when the intent carries search app data.
   */
  private String              _query;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    _mainView = inflater.inflate(R.layout.programs_fragment, container, false);
    return _mainView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    Bundle appData = getSherlockActivity().getIntent().getBundleExtra(SearchManager.APP_DATA);
    if (appData != null) {
      _query = getSherlockActivity().getIntent().getStringExtra(SearchManager.QUERY);
      _type = appData.getString("type");
      _id = appData.getString("id");

      // The combined title is only logged; nothing else reads it.
      String title = appData.getString("title") + _query;
      Log.i("## New Search ##", title);
    } else {
      Bundle information = getSherlockActivity().getIntent().getExtras();
      _type = information.getString("type");
      _id = information.getString("id");

      // If the type is missing, or the id of a type that needs one, both are replaced, so a
      // half-filled pair never reaches the request below.
      if (_type == null || (_id == null && !_type.equals("all") && !_type.equals("archive"))) {
        Log.d(TAG, "Setting default to sport category");
        _type = "category";
        _id = "10";
      }

    }

    // The loading dialog is shown before the request, and onResult hides it once the list is
    // bound.
    if (!Strings.isNullOrEmpty(_type)) {
      showLoadingDialog();
      if (_programTask == null) {
        // With an id, only "category" and "channel" start a request, and Integer.parseInt throws
        // NumberFormatException if the id is not a decimal integer. Without an id, "all" and
        // "search" both fetch the full list, which search narrows later in onResult.
        if (Strings.isNullOrEmpty(_id) == false) {
          Log.d(TAG, "onCreate with extras type: " + _type + ", id: " + _id);

          if (_type.equals("category")) {
            _programTask = SRApplication.getInstance().programModule()
                .getProgramsForCategory(getSherlockActivity(), Integer.parseInt(_id), this);
          } else if (_type.equals("channel")) {
            _programTask = SRApplication.getInstance().programModule()
                .getProgramsForChannel(getSherlockActivity(), Integer.parseInt(_id), this);
          }

        } else if (_type.equals("all") || _type.equals("search")) {
          _programTask = SRApplication.getInstance().programModule().getPrograms(getSherlockActivity(), this);
        } else if (_type.equals("archive")) {
          _programTask = SRApplication.getInstance().programModule().getProgramsArchive(getSherlockActivity(), this);
        }
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (_adapter != null) {
      _adapter.notifyDataSetChanged();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onResult(List<Program> result) {
    // Cleared before the liveness check so that onDestroy does not cancel a task that has already
    // finished.
    _programTask = null;

    if (FragmentUtilities.isAlive(this) == false) {
      Log.e(TAG, "View not active. Aborting listing.");
      return;
    }

    // Bundle.getBoolean returns false when the otherPrograms extra is absent, so such lists take
    // the normal branches.
    boolean isOtherProgramsList = getSherlockActivity().getIntent().getExtras().getBoolean("otherPrograms");
    boolean isSearch = _type.equals("search");

    // A null result on this branch only empties the list and hides the dialog; it does not report
    // an error as the branch below does.
    if (isOtherProgramsList) {
      if (result == null) {
        setListAdapter(null);
        hideLoadingDialog();
        return;
      }
      // shuffle reorders the returned list in place, then subList keeps at most five: 12 programs
      // give 5 random ones, and 3 give all 3.
      Collections.shuffle(result);
      result = result.subList(0, Math.min(5, result.size()));
    } else if (result == null) {
      SRApplication.getInstance().handleError(getSherlockActivity(),
          "Web request crashed program list! (isSearch: " + isSearch + ")");
      return;
    } else if (isSearch) {
      // Names and descriptions are lowercased, so the query must be too
      String query = _query != null ? _query.toLowerCase() : null;
      List<Program> filteredResult = new Array<Program>(new Program[] { });
      // A program is kept when its name, or else its non-empty description, contains the query as
      // a substring regardless of case, and matches keep their original order.
      for (Program item : result) {
        if (item.getName().toLowerCase().contains(query)) {
          filteredResult.add(item);
        } else if (Strings.isNullOrEmpty(item.getDescription()) == false
            && item.getDescription().toLowerCase().contains(query)) {
          filteredResult.add(item);
        }
      }
      result = filteredResult;
    }

    _adapter = new ProgramListAdapter(getSherlockActivity(), R.layout.program_listview_item, result, _type, _id);

    // Fast scroll is on only for lists longer than 20: 21 items enable it, 20 do not.
    getListView().setFastScrollEnabled(result.size() > 20);
    setListAdapter(_adapter);
    hideLoadingDialog();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Cancelling stops a late result from reaching a destroyed fragment; a paused one still gets
    // its list. Clearing the field lets a later onActivityCreated start a fresh request.
    if (_programTask != null) {
      _programTask.cancel(true);
      _programTask = null;
    }
  }
}
