/*
 * Finds the image URL for whatever the player model is playing and can load that image as a
 * bitmap. fetchCurrentImageUrl takes the broadcast's own image, or else the cached channel image.
 * For a live broadcast with a known program, it first asks the program module for that program's
 * social image and answers from the callback. fetchCurrentImage passes the resulting URL to the
 * shared image loader. The last chosen URL stays in _currentImageUrl between calls, so a call that
 * finds nothing reports the previous image.
 */
package se.sr.sport.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.fentarel.api.APITask;
import com.fentarel.function.IResultListener;
import com.webimageloader.ImageLoader;

import java.util.List;

import se.sr.android.media.player.IFetchCurrentImageHelper;
import se.sr.android.media.player.IPlayerModel;
import se.sr.android.models.IBroadcast;
import se.sr.android.models.LiveItem;
import se.sr.android.models.PlayableType;
import se.sr.android.utilities.Strings;
import se.sr.sport.SRApplication;
import se.sr.sport.models.Channel;
import se.sr.sport.models.Program;

public class FetchCurrentImageHelper
        implements IFetchCurrentImageHelper {
    private final static String TAG = FetchCurrentImageHelper.class.toString();


    private final Context _context;
    /**
     * Last non-null URL given to a listener. It is null until the first URL is found and is never
     * reset to null.
     */
    private String _currentImageUrl;
    private APITask _imageTask;

    public FetchCurrentImageHelper(Context context) {
        _context = context;
    }

    @Override
    public void fetchCurrentImageUrl(IPlayerModel model, final IResultListener<String> resultListener) {
        // Starts from the previous URL, so a broadcast with no image of its own and no cached
        // channel image keeps the old one.
        String tempImageURL = _currentImageUrl;
        final IBroadcast currentBroadcast = model.getCurrent();
        if (currentBroadcast != null) {
            if (Strings.hasValue(currentBroadcast.getImage())) {
                tempImageURL = currentBroadcast.getImage();
            } else if (currentBroadcast.getChannelInfo() != null && currentBroadcast.getChannelInfo().id > 0) {
                String channelId = Integer.toString(currentBroadcast.getChannelInfo().id);
                Channel channel = SRApplication.getInstance().channelModule().getCachedChannel(channelId);
                if (channel != null && Strings.hasValue(channel.getImageUrl())) {
                    tempImageURL = channel.getImageUrl();
                }
            }
            // A live broadcast with a program id answers only from the program callback. The
            // return below keeps the listener from being called a second time.
            if (currentBroadcast.getType() == PlayableType.LIVE) {
                final LiveItem currentLiveItem = model.getCurrentLiveInfo();
                if (currentLiveItem != null && currentLiveItem.getProgramID() > 0) {
                    final String foundImageURL = tempImageURL;
                    String programId = Integer.toString(currentLiveItem.getProgramID());
                    SRApplication.getInstance().programModule().getProgram(_context, programId, new IResultListener<List<Program>>() {
                        @Override
                        public void onResult(List<Program> result) {
                            // The first program's social image is preferred; without one, the
                            // broadcast or channel image found above is used.
                            String socialImage = foundImageURL;
                            if (result != null && result.size() > 0 && Strings.hasValue(result.get(0).getSocialImage())) {
                                socialImage = result.get(0).getSocialImage();
                            }

                            // A path starting with "/" gets the site's host in front, so the
                            // loader receives an absolute URL.
                            if (socialImage != null && socialImage.indexOf("/") == 0) {
                                socialImage = "http://sverigesradio.se" + socialImage;
                            }

                            if (socialImage != null && !socialImage.equals(FetchCurrentImageHelper.this._currentImageUrl)) {
                                FetchCurrentImageHelper.this._currentImageUrl = socialImage;
                            }
                            // Called even when nothing new was found, so the listener may get the
                            // old URL or null.
                            resultListener.onResult(FetchCurrentImageHelper.this._currentImageUrl);
                        }
                    });
                    return;
                }
            }
        }

        if (tempImageURL != null && tempImageURL.indexOf("/") == 0) {
            tempImageURL = "http://sverigesradio.se" + tempImageURL;
        }

        if (tempImageURL != null && !tempImageURL.equals(_currentImageUrl))
            _currentImageUrl = tempImageURL;

        resultListener.onResult(_currentImageUrl);
    }

    @Override
    public void fetchCurrentImage(IPlayerModel model, final IResultListener<Bitmap> callback) {

        final IResultListener<String> onImageUrlResult = new IResultListener<String>() {
            @Override
            public void onResult(final String url) {
                // A null or empty URL stops here, and the callback is never called.
                if (Strings.hasValue(url)) {
                    ImageLoader loader = SRApplication.getInstance().imageLoader();
                    Bitmap cachedBitmap = loader.load(url, url, new ImageLoader.Listener<String>() {
                        @Override
                        public void onSuccess(String l, Bitmap bitmap) {
                            callback.onResult(bitmap);
                        }

                        @Override
                        public void onError(String l, Throwable t) {
                            Log.w(TAG, "Failed to load image from url: " + l);
                        }
                    });
                    // A bitmap the loader returns directly is passed on at once. Otherwise the
                    // listener above delivers it later, and a failed load only logs a warning
                    // without calling back.
                    if (cachedBitmap != null)
                        callback.onResult(cachedBitmap);
                }
            }
        };

        fetchCurrentImageUrl(model, onImageUrlResult);
    }
}
