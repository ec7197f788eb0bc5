/*
 * Shows a paged list of broadcasts in a tab. resumeRunning, reached from onResume and tab
 * reselection, calls fetchData, which asks the broadcast module for page _page unless a request is
 * already running. The listener clears the task, advances _page and passes the list to
 * updateBroadcasts, which fills the adapter. abortRunning, on pause or tab change, cancels a
 * running request and sets _abortedTasks so the next resume fetches again. Tapping the footer row
 * loads the next page.
 */
package se.sr.sport;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fentarel.api.APITask;
import com.fentarel.function.IResultListener;

import java.util.List;

import se.sr.sport.core.Updater;
import se.sr.sport.models.Broadcast;
import se.sr.sport.view.actionbar.SRTabFragment;
import se.sr.sport.view.adapter.BroadcastAdapter;

public class BroadcastsFragment extends SRTabFragment {

    private static final String TAG = BroadcastsFragment.class.getName();

    private LayoutInflater _inflater;
    private Context _context;
    private SherlockFragmentActivity _activity;

    private View _mainView;
    private ListView _list;
    private View _footerView;

    private BroadcastAdapter _broadcastAdapter;
    private APITask _broadcastTask;

    private int _page = 1;
    private boolean _hasMore = true;

    /**
     * While true, each fetch shows the loading dialog; it is hidden on a null result or once the
     * adapter is first attached.
     */
    private boolean _isFirst = true;
    private int _fetches = 0;
    private static final int MAX_FETCHES = 5;
    /**
     * Starts true so the first resumeRunning fetches; while it is true, any result reaching
     * updateBroadcasts is not shown.
     */
    private boolean _abortedTasks = true;

    private static final int PAGINATION_SIZE_IN_DAYS = 7;

    private final IResultListener<List<Broadcast>> onBroadcastListener = new IResultListener<List<Broadcast>>() {
        @Override
        public void onResult(List<Broadcast> result) {
            // mark task as finished
            _broadcastTask = null;

            // _page moves on before updateBroadcasts, so a retry started there asks for the next
            // page.
            _page++;
            updateBroadcasts(result);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _context = getSherlockActivity().getApplicationContext();
        _activity = getSherlockActivity();

        _page = 1;

        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        _mainView = inflater.inflate(R.layout.main_broadcast_fragment, container, false);

        _inflater = inflater;
        _list = (ListView) _mainView;

        // The footer is added hidden and only appears after the first result, once the page size
        // shows whether more may exist.
        _footerView = _inflater.inflate(R.layout.load_more_item, null);
        _footerView.setOnClickListener(_onLoadMoreListener);

        _list.addFooterView(_footerView);

        _footerView.setVisibility(View.GONE);

        return _mainView;
    }

    private View.OnClickListener _onLoadMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((TextView) _footerView.findViewById(R.id.load_more_text)).setText(getSherlockActivity().getString(R.string.load_more_loading));
            fetchData();
        }
    };

    private void fetchData() {

        if (_isFirst) {
            showLoadingDialog();
        }

        // A request already in flight is not duplicated, so repeated footer taps start only one
        // fetch.
        if(_broadcastTask == null) {

            _broadcastTask = SRApplication.getInstance().broadcastModule().getBroadcasts(getSherlockActivity(), onBroadcastListener, _page);
        }
    }

    private void updateBroadcasts(List<Broadcast> broadcastResult) {

        // A full page of BROADCAST_PAGE_SIZE items means more may follow; INVISIBLE keeps the
        // footer's space while hiding it.
        _hasMore = broadcastResult != null && broadcastResult.size() == SRSportSettings.BROADCAST_PAGE_SIZE;

        _footerView.setVisibility((_hasMore ? View.VISIBLE : View.INVISIBLE));
        ((TextView) _footerView.findViewById(R.id.load_more_text)).setText(getSherlockActivity().getString(R.string.load_more));

        // The footer is updated before this check, so its state stays current even when the result
        // of an aborted load is discarded.
        if (_abortedTasks) {
            Log.w(TAG, "Error loading data from broadcasts");
            return;
        }

        if (broadcastResult == null) {
            //TODO handle null better
            Log.w(TAG, "Error loading data from broadcasts");
            hideLoadingDialog();
            return;
        }

        // An empty page triggers the load-more action again, which asks for the following page;
        // after MAX_FETCHES such retries in a row the empty list is passed to the adapter.
        if (broadcastResult.size() == 0 && _fetches < MAX_FETCHES) {
            //try to load again
            _fetches++;
            _onLoadMoreListener.onClick(_footerView);
        } else {
            _fetches = 0;

            if(_broadcastAdapter == null) {
                _broadcastAdapter = new BroadcastAdapter(getSherlockActivity(), R.layout.broadcast_item, R.layout.sport_list_separator);
            }
            _broadcastAdapter.update(broadcastResult);

            // The adapter is attached only once, which also ends _isFirst and hides the loading
            // dialog; later pages only notify it.
            if (_list.getAdapter() == null) {
                _isFirst = false;

                _list.setAdapter(_broadcastAdapter);

                hideLoadingDialog();
            }
            else {
                _broadcastAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFragmentTabUnselected() {
        Log.d(TAG, "onFragmentTabUnselected");
        abortRunning();
    }

    @Override
    public void onFragmentTabReselected() {
        Log.d(TAG, "onFragmentTabReselected");
        resumeRunning();
    }

    @Override
    public void onPause() {
        super.onPause();
        abortRunning();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeRunning();
    }

    private void resumeRunning() {
        // Fetches again; _page advances only in onResult, so this asks for the page not yet
        // delivered.
        if (_abortedTasks) {
            Log.d(TAG, "Reload tasks to populate view!");
            _abortedTasks = false;
            fetchData();
        } else if (_list.getAdapter() == null) {
            fetchData();
        } else if (Updater.shouldUpdate(TAG, Updater.FAVORITE)) {
            Updater.setUpdated(TAG, Updater.FAVORITE);
            SRApplication.getInstance().broadcastModule().updateFavoriteTeams(_broadcastAdapter.toList());
            _broadcastAdapter.notifyDataSetChanged();
        }
    }

    private void abortRunning() {
        // The flag ends up true only if a request was actually running, so resuming after an idle
        // pause does not fetch again.
        _abortedTasks = false;

        if(_broadcastTask != null){
            _abortedTasks = true;
            _broadcastTask.cancel(true);
            _broadcastTask = null;
        }

        Log.d(TAG,"_abortedTasks: "+ _abortedTasks);
    }
}
