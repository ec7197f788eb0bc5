/*
 * Tab list of the programs in one fixed category, id 10, with a footer row that opens the latest
 * episodes. onActivityCreated starts the category request unless one is already outstanding. When
 * the fragment is still alive, onResult binds the list through ProgramListAdapter and appends an
 * archive heading and a latest-shows row as a footer. _programTask links the steps: it is set when
 * the request starts, cleared on a live result and cancelled in onDestroy.
 */
package se.sr.sport.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarel.api.APITask;
import com.fentarel.function.IResultListener;

import java.util.List;

import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.models.Program;
import se.sr.sport.utilities.FragmentUtilities;
import se.sr.sport.utilities.ListItemUtilities;
import se.sr.sport.view.actionbar.SRTabListFragment;
import se.sr.sport.view.adapter.ProgramListAdapter;

public class SportProgramsFragment extends SRTabListFragment implements IResultListener<List<Program>> {

  private static final String TAG = SportProgramsFragment.class.getName();
  /**
   * Fixed type and id; the adapter receives the id as the string "10".
   */
  private final String        TYPE = "category";
  private final int           ID   = 10;

  private ProgramListAdapter  _adapter;
  private APITask             _programTask;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

    return inflater.inflate(R.layout.programs_fragment, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Shown before the request; it is hidden only at the end of an onResult that binds the list.
    showLoadingDialog();

    // Skips a new request while one started earlier has neither returned nor been cancelled.
    if (_programTask == null) {
      _programTask = SRApplication.getInstance().programModule().getProgramsForCategory(getSherlockActivity(), ID, this);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (_adapter != null) {
      _adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Cancelling keeps a late result from reaching a destroyed fragment; a paused one still gets
    // its list. Clearing the field lets the next onActivityCreated request again.
    if (_programTask != null) {
      _programTask.cancel(true);
      _programTask = null;
    }
  }

  @Override
  public void onResult(List<Program> result) {
    // _programTask is only cleared after this check, so it stays set when the view is gone until
    // onDestroy clears it.
    if (FragmentUtilities.isAlive(this) == false) {
      Log.e(TAG, "View not active. Aborting listing.");
      return;
    }
    _programTask = null;

    if (result == null) {
      SRApplication.getInstance().handleError(getSherlockActivity(), "Web request crashed program list!");
      return;
    }

    _adapter = new ProgramListAdapter(getSherlockActivity(), R.layout.program_listview_item, result, TYPE,
        String.valueOf(ID));

    // Fast scroll is on only above 20 programs: 21 enable it, 20 do not.
    getListView().setFastScrollEnabled(result.size() > 20);

    // The footer is built and added before setListAdapter, since older Android releases accept
    // footer views only before an adapter is set. Heading and item share one vertical layout, so
    // they form a single footer.
    getListView().setFooterDividersEnabled(true);

    LinearLayout layout = new LinearLayout(getSherlockActivity());
    layout.setOrientation(LinearLayout.VERTICAL);

    LayoutInflater inflater = (LayoutInflater) getSherlockActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    TextView heading = ListItemUtilities.getSeparatorHeading(inflater, getString(R.string.archive));
    View listItem = ListItemUtilities.getStartPageItem(inflater, getString(R.string.latest_shows), Integer.valueOf(0),
        Integer.valueOf(R.drawable.icon_cell_latest_dark), Integer.valueOf(R.color.black_generic));

    // The latest-shows row is the only part of the footer with a click handler.
    listItem.setOnClickListener(onLatestClick);
    layout.addView(heading);
    layout.addView(listItem);
    getListView().addFooterView(layout);

    setListAdapter(_adapter);

    hideLoadingDialog();
  }

  /**
   * Opens EpisodeListActivity with type "latest" and no id.
   */
  private View.OnClickListener onLatestClick = new View.OnClickListener() {

                                          @Override
                                          public void onClick(View v) {
                                            Intent intent = new Intent(getSherlockActivity(), EpisodeListActivity.class);
                                            Bundle extra = new Bundle();
                                            extra.putString("type", "latest");
                                            intent.putExtras(extra);
                                            getSherlockActivity().startActivity(intent);
                                          }
                                        };

}
