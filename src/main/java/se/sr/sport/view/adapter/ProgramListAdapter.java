/*
 * Backs a list of radio programs. The constructor sorts the given list in place by
 * case-insensitive name and builds a matching array of first letters for fast-scroll sections.
 * getView binds each row through a ProgramHolder kept in the row's tag. Tapping a row's text area
 * opens ProgramActivity, tapping its image starts PlayerActivity, and a long press shows a context
 * menu; each passes the Program in a Bundle, and the first and third also add the category type
 * and id when a type was given. Each holder reads favorite state from ProgramFavoritesDataSource
 * whenever it binds a different program.
 */
package se.sr.sport.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.sr.sport.R;
import se.sr.sport.factories.FontFactory;
import se.sr.sport.models.Program;
import se.sr.sport.sqlite.ProgramFavoritesDataSource;
import se.sr.sport.utilities.ChannelUtilities;
import se.sr.sport.utilities.DialogUtilities;
import se.sr.sport.view.PlayerActivity;
import se.sr.sport.view.ProgramActivity;

/**
 * ArrayAdapter for a list of programs. 
 */
public class ProgramListAdapter extends ArrayAdapter<Program> implements SectionIndexer, Serializable {

	private static final String TAG = "se.sr.sport.view.adapter.ProgramListAdapter";

	private Context _context;
	private SherlockFragmentActivity _activity;
	private List<Program> _programList;

	private LayoutInflater _inflater;
	private int _layoutResourceId;
	
	/**
	 * Lets the anonymous listeners inside ProgramHolder put this adapter into a Bundle.
	 */
	private ProgramListAdapter _thisAdapter;
	private String _categoryType;
	private String _categoryId;

	Typeface _robotoRegularFont;

	/**
	 * Section labels for SectionIndexer: one upper-case first letter per program in sorted row
	 * order, or an empty array if any program was null.
	 */
	private String[] _index;

	public ProgramListAdapter(SherlockFragmentActivity activity, int layoutResourceId, List<Program> programList, String categoryType, String categoryId) {
		super(activity, layoutResourceId, programList);

		this._context = activity;
		this._activity = activity;
		this._inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this._layoutResourceId = layoutResourceId;
		this._programList = programList;
		this._thisAdapter = this;

		_robotoRegularFont = FontFactory.getRobotoRegularFont(_context);

		Comparator<Program> comparator = new Comparator<Program>() {
			@Override
			public int compare(Program lhs, Program rhs) {
				return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
			}
		};

		ArrayList<String> sortableIndex = new ArrayList<String>(_programList.size());

		_index = new String[_programList.size()];
		// A null entry stops indexing, and the list is then left unsorted with no sections
		// offered.
		boolean error = false;
		for (Program current : _programList) {
			if (current == null) {
				error = true;
				Log.d(TAG, "Error creating index for list");
				break;
			}
			String ch = current.getName().substring(0, 1).toUpperCase();
			sortableIndex.add(ch);
		}

		if (error) {
			_index = new String[0];
		} else {
			// The programs are sorted by name too, so entry i is the first letter of row i. For
			// names "Sport", "ekot", "Ajax" this gives A, E, S.
			Collections.sort(_programList, comparator);
			Collections.sort(sortableIndex);
			// toArray fills the pre-sized _index, so it holds exactly one label per program.
			sortableIndex.toArray(_index);
		}
		_categoryType = categoryType;
		_categoryId = categoryId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ProgramHolder holder = null;
		// Requests past the end are clamped to the last row, e.g. position 7 on a 5-program list
		// binds program 4.
		position = position >= _programList.size() ? _programList.size() - 1 : position;
		// A row and its holder are created only when no recycled view is offered; otherwise the
		// holder stored in the tag is reused.
		if (convertView == null) {
			convertView = _inflater.inflate(_layoutResourceId, parent, false);
			holder = new ProgramHolder(_activity, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ProgramHolder) convertView.getTag();
		}
		Program program = _programList.get(position);

		holder.setProgram(program, position);
		return convertView;
	}

	private void playProgram(int position) {
		Intent intent = new Intent(_context, PlayerActivity.class);
		Bundle bundle = new Bundle();
		Program p = _programList.get(position);
		bundle.putSerializable("se.sr.sport.models.Program", p);
		intent.putExtras(bundle);
		_context.startActivity(intent);
	}

	private void gotoProgram(int position) {
		Intent intent = new Intent(_context, ProgramActivity.class);
		Bundle bundle = getBundleWithProgramInfo(position);
		intent.putExtras(bundle);
		_context.startActivity(intent);
	}

	/**
	 * Opens a fresh favorites data source for each lookup and closes it on both paths; on an
	 * SQLException the trace is printed and the program counts as not a favorite.
	 */
	private boolean isFavorite(String objectId) {
		boolean isFavorite = false;
		ProgramFavoritesDataSource pDataSource = new ProgramFavoritesDataSource(_context);
		try {
			pDataSource.open();
			isFavorite = pDataSource.isFavorite(objectId);
			pDataSource.close();
		} catch (SQLException e) {
			e.printStackTrace();
			pDataSource.close();
		}
		return isFavorite;
	}
	
	/**
	 * Get a bundle of the program at the given position, with the category info if set.
	 */
	private Bundle getBundleWithProgramInfo(int position) {
		Bundle bundle = new Bundle();

		Program program = _programList.get(position);
		bundle.putSerializable("se.sr.sport.models.Program", program);
		// Category extras are added only when a type was given; the id goes through
		// String.valueOf, so a null id arrives as the text "null".
		if (_categoryType != null) {
			bundle.putString("type", _categoryType);
			bundle.putString("id", String.valueOf(_categoryId));
		}

		return bundle;
	}

	/**
	 * Caches a row's child views and wires its listeners once at creation; the listeners read
	 * m_position, which setProgram refreshes on every bind, so a recycled row acts on the program
	 * it currently shows.
	 */
	class ProgramHolder extends AbstractListItemHolder {

		private View m_view;
		private TextView m_programDescriptionTextView;
		private TextView m_programNameTextView;
		private LinearLayout m_clickAreaLayout;
		private ImageButton m_programListenImageButton;
		private Program m_program;
		private ImageView m_favoriteImageView;
		private int m_position;

		public ProgramHolder(Activity context, View view) {
			
			super(context);
			m_view = view;
			m_programDescriptionTextView = (TextView) m_view.findViewById(R.id.programDescription);
			m_programNameTextView = (TextView) m_view.findViewById(R.id.programName);
			setImageLayoutHolder((ImageView) m_view.findViewById(R.id.programImage));
			m_clickAreaLayout = (LinearLayout) m_view.findViewById(R.id.informationCell);
			m_favoriteImageView = (ImageView) m_view.findViewById(R.id.program_list_favorite_image);

			m_programDescriptionTextView.setTypeface(_robotoRegularFont);
			m_programDescriptionTextView.setLineSpacing(2f, 1f);
			m_programNameTextView.setTypeface(_robotoRegularFont);
			m_programListenImageButton = (ImageButton) m_view.findViewById(R.id.programButton);

			m_clickAreaLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					gotoProgram(m_position);					
				}
			});
			
			m_clickAreaLayout.setOnLongClickListener(new View.OnLongClickListener() {
	
				@Override
				public boolean onLongClick(View v) {
					// The menu opens only once a program is bound, and returning true consumes the
					// long press so the tap listener does not also fire.
					if(m_program != null){
						Bundle bundle = getBundleWithProgramInfo(m_position);
						// The adapter itself travels in the Bundle, which is why the class
						// implements Serializable.
						bundle.putSerializable("se.sr.sport.view.adapter.ProgramListAdapter", _thisAdapter);
						DialogUtilities.getContextMenuForProgramListing(_activity, bundle, null, null);
					}
					return true;
				}
			});
			
			_imageLayoutHolder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					playProgram(m_position);
				}
			});
		}
		
		public void setProgram(Program program, int position){
			m_position = position;
			// Text, image and favorite mark are rebound only when the program ID differs from the
			// one already shown, while the position is updated on every call.
			if (m_program == null || !m_program.getProgramID().equals(program.getProgramID())) {
				m_program = program;
				m_programDescriptionTextView.setText(program.getDescription());
				m_programNameTextView.setText(program.getName());
				
				// Image choice falls back from the program image to the social image to a channel
				// background drawable; null and empty strings both count as missing.
				if(program.getImage() != null && !program.getImage().equals("")){
					setImage(program.getImage());
				}
				else if(program.getSocialImage() != null && !program.getSocialImage().equals("")){
					setImage(program.getSocialImage());
				}
				else{
					_imageLayoutHolder.setImageResource(ChannelUtilities.getChannelBackground(program.getChannelId()));
				}
				
				ChannelUtilities.getChannelIcon(program.getChannelId());
				m_programListenImageButton.setTag(position);
				
				// The favorite check queries the database, so it runs only on an actual program
				// change.
				if(isFavorite(m_program.getProgramID())){
					m_favoriteImageView.setVisibility(View.VISIBLE);
				}
				else{
					m_favoriteImageView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public Object[] getSections() {
		return _index;
	}

	/**
	 * Sections map one-to-one onto rows: section i starts at row i, and row i belongs to section
	 * i.
	 */
	@Override
	public int getPositionForSection(int section) {
		return section;
	}

	@Override
	public int getSectionForPosition(int position) {
		return position;
	}

}
