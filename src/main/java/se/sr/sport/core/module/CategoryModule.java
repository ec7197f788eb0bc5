/*
 * Starts one HTTPTask that downloads the category list from a fixed URL, parses it with
 * CategoryParser and hands the result to the listener. The task is returned so the caller can keep
 * track of the running download.
 */
package se.sr.sport.core.module;

import android.content.Context;
import android.util.Log;

import com.fentarel.api.APITask;
import com.fentarel.api.cache.JSONDiskCache;
import com.fentarel.function.IResultListener;

import java.util.List;

import se.sr.sport.api.http.HTTPTask;
import se.sr.sport.api.parsers.CategoryParser;
import se.sr.sport.models.Category;

public class CategoryModule {
	private static final String TAG = CategoryModule.class.getName();
	private static final String CATEGORIES_URL = "http://api.sr.se/api/Poddradio/PoddCategories.aspx";

	/**
	 * Nothing is kept in memory here, so each call starts a new request.
	 */
	public APITask getCategories(final Context context,final IResultListener<List<Category>> listener) {
		Log.v(TAG,"Fetching categories");
		
		HTTPTask<Category> task = new HTTPTask<Category>(context, CATEGORIES_URL, new CategoryParser(), listener, false, new JSONDiskCache());
		
		task.execute();
		return task;
	}
	
	
}
