/*
 * Contract for delivering a player model's current image, as URL or as Bitmap, to a result
 * listener.
 */
package se.sr.android.media.player;

import android.graphics.Bitmap;

import com.fentarel.function.IResultListener;

public interface IFetchCurrentImageHelper {
	void fetchCurrentImageUrl(IPlayerModel model, IResultListener<String> listener);
    void fetchCurrentImage(IPlayerModel model, IResultListener<Bitmap> listener);
}
