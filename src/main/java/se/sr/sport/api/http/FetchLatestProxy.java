/*
 * Wraps a program-list listener so that the first program arrives with its latest episode filled
 * in. When the list is null or empty, or the first program already has a fully populated latest
 * episode, the result passes straight through. Otherwise the latest episode is fetched through the
 * episode module. The listener then receives a one-element list holding that program, or an empty
 * list if no episode came back.
 */
package se.sr.sport.api.http;

import com.fentarel.function.IResultListener;

import java.util.List;

import se.sr.android.data.Array;
import se.sr.android.models.PlayableType;
import se.sr.sport.SRApplication;
import se.sr.sport.core.module.ProgramModule;
import se.sr.sport.models.Episode;
import se.sr.sport.models.Program;

public class FetchLatestProxy implements IResultListener<List<Program>> {
    final IResultListener<List<Program>> _onProxyResult;

    public FetchLatestProxy(IResultListener<List<Program>> onProxyResult) {
        _onProxyResult = onProxyResult;
    }

    @Override
    public void onResult(List<Program> result) {
        if(result == null || result.size() == 0) {
            _onProxyResult.onResult(result);
            return;
        }

        // Only the first program is checked and enriched; any other programs are dropped when a
        // fetch is needed.
        final Program returnProgram = result.get(0);

        if (returnProgram.getLatest() != null && returnProgram.getLatest().isFullyPopulated()) {
            _onProxyResult.onResult(result);
            return;
        }

        IResultListener<List<Episode>> onLatestEpisode = new IResultListener<List<Episode>>() {
            @Override
            public void onResult(List<Episode> result) {
                if (result == null || result.size() == 0) {
                    _onProxyResult.onResult(new Array<Program>(new Program[0]));
                    return;
                }

                returnProgram.setLatest(result.get(0));
                _onProxyResult.onResult(new Array<Program>(new Program[]{returnProgram}));
            }
        };

        // Podcast programs fetch POD episodes unless the program module marks them always on
        // demand; every other case fetches ON_DEMAND episodes.
        if (returnProgram.hasPodcast() && !ProgramModule.isAlwaysOnDemand(returnProgram)) {
            SRApplication.getInstance().episodeModule()
                    .getLatestEpisodesForProgram(SRApplication.getInstance().getApplicationContext(),
                            returnProgram.getProgramID(), PlayableType.POD, onLatestEpisode);
        } else {
            SRApplication.getInstance().episodeModule()
                    .getLatestEpisodesForProgram(SRApplication.getInstance().getApplicationContext(),
                            returnProgram.getProgramID(), PlayableType.ON_DEMAND, onLatestEpisode);
        }

    }
}
