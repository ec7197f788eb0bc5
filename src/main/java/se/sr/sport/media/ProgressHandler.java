/*
 * Runs the player's periodic work from messages posted by the progress updater. Position messages
 * call PlayerModel.onProgress, and live-data messages poll the live item for the current channel.
 * When the live item changes, it is stored on the player. If it names a program, that program's
 * social image is copied into the live info before the player refreshes. At most one live request
 * runs at a time, tracked by _liveTask.
 */
package se.sr.sport.media;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fentarel.api.APITask;
import com.fentarel.function.IResultListener;

import java.util.List;

import se.sr.android.media.player.PlayerModel;
import se.sr.android.media.player.ProgressUpdater;
import se.sr.android.models.LiveItem;
import se.sr.sport.SRApplication;
import se.sr.sport.models.Program;

public class ProgressHandler extends Handler {

    private final static String TAG = ProgressHandler.class.getName();
    private final PlayerModel _service;
    private APITask _programTask;
    private APITask _liveTask;
    /**
     * Counts accepted live items. While it is zero, the next item is always taken, even if the
     * player has no live info yet.
     */
    private int _liveStatusUpdateCounter;

    public ProgressHandler(PlayerModel service) {
        _service = service;
        _liveStatusUpdateCounter = 0;
    }

    private void checkLiveStatus() {

        // Polling is skipped unless the player is on a live stream.
        if (_service == null || !_service.isLive())
            return;

        final IResultListener<List<Program>> programListener = new IResultListener<List<Program>>() {
            @Override
            public void onResult(List<Program> result) {
                Program program = null;
                if (result != null && result.size() > 0) {
                    program = result.get(0);
                }
                // Only the first program is used. The refresh happens only when both a program and
                // current live info exist.
                if (program != null && _service.getCurrentLiveInfo() != null) {
                    _service.getCurrentLiveInfo().setImage(program.getSocialImage());
                    Log.v(TAG, "Updating live data");
                    _service.updateData();
                }
            }
        };

        IResultListener<List<LiveItem>> listener = new IResultListener<List<LiveItem>>() {
            @Override
            public void onResult(List<LiveItem> result) {
                // Cleared first, so the next fetch message can start a new request even when this
                // result is ignored.
                _liveTask = null;
                LiveItem item = null;
                if (result != null && result.size() > 0) {
                    item = result.get(0);
                }

                if (item != null) {
                    // After the first item, an update needs existing live info that differs from
                    // the new item. When no live info is set, later items are dropped.
                    if (_liveStatusUpdateCounter == 0 || _service.getCurrentLiveInfo() != null && !_service.getCurrentLiveInfo().equals(item)) {
                        _liveStatusUpdateCounter++;
                        _service.setCurrentLiveInfo(item);
                        if (item.getProgramID() > 0) {
                            String programId = "" + item.getProgramID();
                            _programTask = SRApplication.getInstance().programModule().getProgram(_service.getApplicationContext(), programId, programListener);
                        } else {
                            _service.updateData();
                        }
                    }
                }
            }
        };

        // While a request is still running, this message does nothing, so slow responses don't
        // pile up.
        if (_liveTask == null) {
            String currentId = "" + _service.getCurrent().getChannelInfo().id;
            _liveTask = SRApplication.getInstance().rightNowModule().getLiveItemForChannel(_service.getApplicationContext(), currentId, listener);
        }
    }

    @Override
    public final void handleMessage(Message message) {
        // With no player, pending requests are cancelled instead of handling the message.
        if (_service == null) {
            if (_liveTask != null) {
                _liveTask.cancel(true);
                _liveTask = null;
            }
            if (_programTask != null) {
                _programTask.cancel(true);
                _programTask = null;
            }

        } else {
            switch (message.what) {
                case ProgressUpdater.MESSAGE_PLAYER_UPDATE_POSITION:
                    _service.onProgress();
                    break;
                case ProgressUpdater.MESSAGE_FETCH_LIVE_DATA:
                    checkLiveStatus();
                    break;
                default:
                    break;
            }
        }
    }
}
