/*
 * Base for list-row holders that keep a weak reference to their activity and load a remote image
 * into one ImageView, scaled to a square thumbnail. Subclasses register the target view with
 * setImageLayoutHolder before calling setImage. setImage with only a URL reads the size from the
 * list_item_thumbnail_size dimension. The scaling transformation is cached in a field and rebuilt
 * only when the requested size changes.
 */
package se.sr.sport.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.webimageloader.ImageLoader;
import com.webimageloader.ext.ImageHelper;
import com.webimageloader.transformation.SimpleTransformation;
import com.webimageloader.transformation.Transformation;

import java.lang.ref.WeakReference;

import se.sr.sport.R;
import se.sr.sport.SRApplication;

public abstract class AbstractListItemHolder {

	protected ImageView                  _imageLayoutHolder;
	/**
	 * Weak, so a holder kept by a recycled row does not keep its activity reachable; readers must
	 * check get() for null.
	 */
	protected WeakReference<Activity>	 m_activityRef;
	/**
	 * The last transformation built, reused by getImageTransform while the size stays the same.
	 */
	private Transformation               _imageTransform;

	public AbstractListItemHolder(final Activity activity) {
		// Failing here means m_activityRef never wraps null at construction.
		if (activity == null) {
			throw new RuntimeException("Activity was null!");
		}
		m_activityRef = new WeakReference<Activity>(activity);
	}

	public void setImageLayoutHolder(ImageView imageHolder) {
		_imageLayoutHolder = imageHolder;
	}

	public ImageView getImageLayoutHolder() {
		return _imageLayoutHolder;
	}

	public void setImage(String imageUrl) {
		final int size = getThumbnailSize();
		setImage(imageUrl, size);
	}

	public void setImage(String imageUrl, int customThumbnailSize) {
		// A null URL leaves whatever image the view already shows.
		if (null != imageUrl) {
			_imageTransform = getImageTransform(customThumbnailSize);
			final Context ctx = SRApplication.getInstance();
			final ImageLoader ldr = SRApplication.getInstance().imageLoader();
			final ImageHelper helper = new ImageHelper(ctx, ldr);

			// Needs _imageLayoutHolder to have been set first.
			helper.load(_imageLayoutHolder, imageUrl, _imageTransform);
		}
	}

	private Transformation getImageTransform(final int size) {
		// For example, size 96 gives "scale-96x96". A cached transform with that identifier is
		// returned as is; any other size builds a new one.
		final String transformId = "scale-" + size + "x" + size;
		if (_imageTransform != null && _imageTransform.getIdentifier().equals(transformId)) {
			return _imageTransform;
		}
		_imageTransform = new SimpleTransformation() {
			@Override
			public String getIdentifier() {
				return transformId;
			}

			@Override
			public Bitmap transform(Bitmap bitmap) {
				return Bitmap.createScaledBitmap(bitmap, size, size, true);
			}
		};
		return _imageTransform;
	}

	private int getThumbnailSize() {
		int thumbSize = SRApplication.getInstance().getResources()
				.getDimensionPixelSize(R.dimen.list_item_thumbnail_size);
		return thumbSize;
	}
}
