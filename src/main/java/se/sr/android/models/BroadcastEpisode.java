/*
 * Groups up to three versions of one episode (on-demand, pod and download) under a shared title,
 * description and image. Any version may be null, and the has methods test for that.
 */
package se.sr.android.models;

import java.io.Serializable;

public class BroadcastEpisode implements Serializable {
	private final int _id;
	private final String _title;
	private final String _description;
	private final String _image;
	
	private final IBroadcast _pod;
	private final IBroadcast _download;
	private final IBroadcast _ondemand;
	
	
	public BroadcastEpisode(int id, String title, String description, String image, IBroadcast ondemand, IBroadcast pod, IBroadcast download) {
		
		_id = id;
		_title = title;
		_description = description;
		_image = image;
		_pod = pod;
		_download = download;
		_ondemand = ondemand;		
	}

	
	public boolean hasPod() {
		
		return _pod != null;
	}



	public boolean hasDownload() {

		return _download != null;
	}



	public boolean hasOnDemand() {
		
		return _ondemand != null;
	}



	/**
	 * A download version alone does not make an episode playable.
	 */
	public boolean isPlayable() {

		return hasPod() || hasOnDemand();
	}

	/**
	 * Prefers the on-demand version and falls back to the pod one, which is null when neither
	 * exists.
	 */
	public IBroadcast getDefault() {
		return hasOnDemand() ? _ondemand : _pod;
	}



	public IBroadcast getPod() {
		return _pod;
	}



	public IBroadcast getDownload() {
		return _download;
	}



	public IBroadcast getOnDemand() {
		return _ondemand;
	}



	public int getId() {
		return _id;
	}



	public String getTitle() {
		return _title;
	}



	public String getDescription() {
		return _description;
	}



	public String getImage() {
		return _image;
	}
	
	
	
	
}
