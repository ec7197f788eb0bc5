/*
 * Binds top blurbs to gallery item views. Each view gets the show name, the title and the
 * above-title text in the bold font, an image loaded from the blurb's URL, and a status icon. The
 * list is set by the two-argument constructor or replaced by updateBlurbs; the context-only
 * constructor leaves it null until updateBlurbs runs. Screen width is measured once, at
 * construction.
 */
package se.sr.sport.view.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.webimageloader.ext.ImageHelper;

import java.util.List;

import se.sr.sport.R;
import se.sr.sport.SRApplication;
import se.sr.sport.factories.FontFactory;
import se.sr.sport.models.TopBlurb;

/**
 * Adapter for populating a gallery with top blurbs.
 */
public class GalleryItemAdapter extends BaseAdapter {
	private static final String LOG_TAG = GalleryItemAdapter.class.toString();
	private List<TopBlurb> topBlurbs;
	private LayoutInflater inflater;
	private Context _context;
	/**
	 * Screen width in pixels, or 0 when the context or WindowManager is missing.
	 */
	private int _screenWidth = 0;

	public GalleryItemAdapter(Context ctx, List<TopBlurb> result) {
		// The context-only constructor does the setup; this one then stores the list.
		this(ctx);
		topBlurbs = result;
	}

	public GalleryItemAdapter(Context ctx){
		_context = ctx;
		inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_screenWidth = getScreenWidth(ctx);

	}

	private int getScreenWidth(Context ctx) {

		int result = 0;
		if (ctx == null) {
			Log.w(LOG_TAG, "Unable to fetch WindowManager. Context was null.");
		} else {
			WindowManager wm = (WindowManager) _context
					.getSystemService(Context.WINDOW_SERVICE);

			if (wm == null) {
				Log.w(LOG_TAG, "Unable to fetch WindowManager.");
			}
			if (wm != null) {
				// Display.getSize exists from API 13 onward; older versions use getWidth.
				if(Build.VERSION.SDK_INT > 12){
					Point size = new Point();
					wm.getDefaultDisplay().getSize(size);
			        result = size.x;
				}
				else{
					result = wm.getDefaultDisplay().getWidth();
				}
			}
		}

		return result;
	}
	
	public int getCount() {
		return topBlurbs.size();
	}

	public Object getItem(int i) {
		return this.topBlurbs.get(i);

	}

	public long getItemId(int i) {
		return i;
	}

	/**
	 * Replaces the list reference without notifying the view.
	 */
	public void updateBlurbs(List<TopBlurb> result) {
		this.topBlurbs = result;
	}

	public View getView(int position, View v, ViewGroup parent) {
		View view = v;

		// A recycled view is reused as is; every field below is reassigned, so nothing stale is
		// left.
		if (view == null) {
			view = inflater.inflate(R.layout.gallery_item,
					parent, false);
		}
		
		TopBlurb blurb = topBlurbs.get(position);

		TextView heading = (TextView) view.findViewById(R.id.heading);
		heading.setText(blurb.getShowName());
		heading.setTypeface(FontFactory.getRobotoBoldFont(_context));

		TextView preamble = (TextView) view.findViewById(R.id.preamble);
		preamble.setText(blurb.getTitle());
		preamble.setTypeface(FontFactory.getRobotoBoldFont(_context));

		TextView date = (TextView) view.findViewById(R.id.date);
		date.setText(blurb.getAboveTitle());
		date.setTypeface(FontFactory.getRobotoBoldFont(_context));

		ImageView iv = (ImageView) view.findViewById(R.id.right_image);
		// A new ImageHelper is built on each bind, using the loader from SRApplication.
		ImageHelper imageHelper = new ImageHelper(_context, SRApplication.getInstance().imageLoader());
		imageHelper.load(iv, blurb.getImageURL());

		ImageView statusIcon = (ImageView) view.findViewById(R.id.status_icon);
		// The icon shows only when the blurb has a live item; otherwise it is INVISIBLE and keeps
		// its layout space.
		if(blurb.getLiveItem() != null){
			statusIcon.setVisibility(View.VISIBLE);
		}
		else{
			if(blurb.getEpisode() != null){
				statusIcon.setVisibility(View.INVISIBLE);
			}
			else{
				statusIcon.setVisibility(View.INVISIBLE);
			}
		}


		return view;
	}

}
