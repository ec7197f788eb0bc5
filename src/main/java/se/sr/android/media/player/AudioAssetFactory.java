/*
 * Builds playable assets for broadcasts through a lazily created singleton. A live asset is a
 * streaming composite holding one URL, built from a base URL, the channel id and a quality suffix
 * read from saved settings. An on-demand asset gathers the URL of every playable part into a
 * non-streaming composite. A pod asset wraps the first part's URL in an Mp3 asset at the default
 * pod bitrate.
 */
package se.sr.android.media.player;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

import se.sr.android.SRSettings;
import se.sr.android.models.IBroadcast;
import se.sr.android.models.PlayablePart;
import se.sr.android.models.PlayableType;

public class AudioAssetFactory {

    private static final String LOG_TAG = AudioAssetFactory.class.toString();

    private static final String LIVE_URL = "http://stream.example/topsy/direkt/";
    private static final String ON_DEMAND_URL = "rtsp://media.example";
    private static final String ON_DEMAND_URL_M4A = "http://stream.example/topsy/ljudfil/utan/statistik/";
    private static final int STREAM_URL_SDK = 14;

    private static final String ON_DEMAND_LOW = "_a32.m4a";
    private static final String ON_DEMAND_NORMAL = "_a96.m4a";
    private static final String ON_DEMAND_HIGH = "_a192.m4a";

    /**
     * Suffix arrays are ordered low, normal, high so that a stored quality index selects one.
     */
    private static final String[] _onDemandUrlSuffix = { ON_DEMAND_LOW, ON_DEMAND_NORMAL, ON_DEMAND_HIGH };
    private static final String ON_DEMAND_LOW_M4A = "-lo.m4a";
    private static final String ON_DEMAND_NORMAL_M4A = ".m4a";
    private static final String ON_DEMAND_HIGH_M4A = "-hi.m4a";
    private static final String[] _onDemandUrlSuffixM4A = { ON_DEMAND_LOW_M4A, ON_DEMAND_NORMAL_M4A,
	    ON_DEMAND_HIGH_M4A };
    private static final String LIVE_LOW = "-lo.mp3";
    private static final String LIVE_NORMAL = ".mp3";
    private static final String LIVE_HIGH = "-hi.mp3";
    private static String[] _liveUrlSuffix = { LIVE_LOW, LIVE_NORMAL, LIVE_HIGH };
    private static AudioAssetFactory _instance;

    private AudioAssetFactory() {
    }

    public static AudioAssetFactory getInstance() {
	// The instance is created on the first call and reused afterwards.
	if (_instance == null) {
	    _instance = new AudioAssetFactory();
	}
	return _instance;
    }

    public IAudioAsset getLiveAsset(IBroadcast streamIt) {

	// The stored level indexes _liveUrlSuffix, and the default 0 picks the low suffix. Example:
	// level 1 with channel id 132 gives LIVE_URL + "132" + ".mp3". A level outside 0..2 throws.
	int qualityLevelIndex = SRSettings.getPreferences("SoundSettings").getInt("liveSettings", 0);
	String channelID = Integer.toString(streamIt.getChannelInfo().id);

	String url = LIVE_URL + channelID + _liveUrlSuffix[qualityLevelIndex];

	Uri asset = Uri.parse(url);

	Collection<Uri> assets = new ArrayList<Uri>();

	assets.add(asset);
	return new CompositeUrlAudioAsset(assets, true);
    }

    public IAudioAsset getOnDemandAsset(IBroadcast mediaitem) {

	Collection<Uri> assets = new ArrayList<Uri>();

	for (PlayablePart part : mediaitem.getPlayableList()) {
	    String lastUrl = part.getUrl();
	    // For LIVE-type items, a level other than normal goes before .mp3: level "lo" turns x.mp3
	    // into x-lo.mp3. replace changes every ".mp3" in the URL.
	    if (mediaitem.getType() == PlayableType.LIVE) {
		String level = SRSettings.getQualityLevel(true);
		if (!level.equals("normal")) {
		    lastUrl = lastUrl.replace(".mp3", "-" + level + ".mp3");
		}
	    }
	    assets.add(Uri.parse(lastUrl));
	    Log.i("MediaPlayer", lastUrl);
	}
	// Parts keep list order, and an empty playable list yields a composite with no URIs.
	return new CompositeUrlAudioAsset(assets, false);
    }

    public IAudioAsset getPodAsset(IBroadcast streamIt) {

	// An empty playable list throws here. A blank first-part URL throws NullPointerException;
	// otherwise the asset is built from that checked URL.
	String urlString = streamIt.getPlayableList().get(0).getUrl();
	if (urlString == null || urlString.trim().length() == 0) {
	    throw new NullPointerException("Url was null or empty!");
	}

	Uri asset = Uri.parse(urlString);

	return new Mp3AudioAsset(asset, false, Mp3AudioAsset.BITRATE_POD_DEFAULT_BPS);
    }

}
