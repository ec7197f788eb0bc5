/*
 * Turns a list of broadcasts into list rows and can insert a date separator row before each run of
 * broadcasts that start on a new day. newSet replaces the data and update appends to it; both go
 * through addItems, which rebuilds the flat _items list with populateItems. Each entry in _items
 * records its row type and an index into either _broadcasts or _separators, and getView uses that
 * entry to choose and recycle the matching holder. setUseSeparators takes effect at the next
 * population, and setInsideList at the next row binding.
 */
package se.sr.sport.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import se.sr.sport.R;
import se.sr.sport.models.Broadcast;
import se.sr.sport.utilities.DateUtil;
import se.sr.sport.view.component.BroadcastListItem;
import se.sr.sport.view.component.BroadcastListitemBuilder;

public class BroadcastAdapter extends BaseAdapter {
    private static final String TAG                     = BroadcastAdapter.class.getName();
    /**
     * Row type codes stored in BroadcastListItem. getViewTypeCount reports two types, so these
     * values must stay 0 and 1.
     */
    private static final int TYPE_ITEM      = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    private Context            _context;
    private int                _broadcastLayoutResourceId;
    private int                _separatorResourceID;
    /**
     * Source data, null until newSet or update first runs.
     */
    private List<Broadcast>    _broadcasts;
    /**
     * Flat rows in display order: separators and broadcasts interleaved.
     */
    private List<BroadcastListItem>  _items;
    /**
     * Dates of separator rows, looked up by a separator item's index.
     */
    private List<Calendar>     _separators;
    private LayoutInflater     _inflater;
    private boolean            _useSeparators;
    private boolean            _insideList;

    public BroadcastAdapter(Context context, int broadcastLayoutResourceID, int separatorResourceID) {
        this._context = context;
        this._broadcastLayoutResourceId = broadcastLayoutResourceID;
        this._separatorResourceID = separatorResourceID;

        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        _items = new ArrayList<BroadcastListItem>();
        _separators = new ArrayList<Calendar>();
        _useSeparators = true;
        _insideList = true;
    }

    public void setUseSeparators(boolean value) {
        _useSeparators = value;
    }

    public void setInsideList(boolean value) {
        _insideList = value;
    }

    /**
     * Walks _broadcasts in order. With separators on, it adds a separator whenever a broadcast's
     * start day differs from the last separator's day. For example, starts Mon 10:00, Mon 14:00,
     * Tue 09:00 give separator 0, item 0, item 1, separator 1, item 2. firstInList is true for the
     * first broadcast after each separator, or only for the very first broadcast when separators
     * are off.
     */
    private void populateItems() {
        int broadcastPosition = 0;
        int separatorPosition = 0;
        Calendar lastSeparator = null;
        boolean firstInList = true;

        _items.clear();
        _separators.clear();

        for (Broadcast broadcast : _broadcasts) {
            if (_useSeparators) {
                if (lastSeparator == null || !DateUtil.isSameDay(lastSeparator, broadcast.getStartTime())) {
                    firstInList = true;
                    lastSeparator = broadcast.getStartTime();
                    _items.add(new BroadcastListItem(TYPE_SEPARATOR, separatorPosition, firstInList));
                    _separators.add(lastSeparator);
                    separatorPosition++;
                }
            }
            _items.add(new BroadcastListItem(TYPE_ITEM, broadcastPosition, firstInList));
            broadcastPosition++;
            firstInList = false;
        }
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public Object getItem(int i) {
        return _items.get(i);
    }

    @Override
    public int getViewTypeCount() {
       return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Lets the list recycle a view only into a row of the same type.
        return _items.get(position).getType();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An out-of-range position is clamped to the last row.
        if (position >= _items.size()) {
            position = _items.size() - 1;
        }
        boolean getNew = false;
        View returnValue = convertView;
        BroadcastListItem item = _items.get(position);
        switch (item.getType()) {
            case TYPE_ITEM:
                if (null != convertView) {
                    // A recycled view tagged with the other holder class is not reused; getNew
                    // forces a fresh inflate.
                    getNew = !convertView.getTag().getClass().equals(BroadcastHolder.class);
                }
                returnValue = getBroadcastView(item.getIndex(), convertView, parent, getNew, item.isFirstInList());
                break;
            case TYPE_SEPARATOR:
                if (null != convertView) {
                    getNew = !convertView.getTag().getClass().equals(SeparatorHolder.class);
                }
                returnValue = getSeparatorView(item.getIndex(), convertView, parent, getNew);
                break;
        }
        return returnValue;
    }

    private View getBroadcastView(int position, View convertView, ViewGroup parent, boolean getNew, boolean firstInList) {
        BroadcastHolder broadcastHolder;

        // Reuses the holder from the tag, or inflates a row and attaches a new holder to it.
        if (null != convertView && !getNew) {
            broadcastHolder = (BroadcastHolder) convertView.getTag();
        }
        else {
            convertView = _inflater.inflate(_broadcastLayoutResourceId, parent, false);
            broadcastHolder = new BroadcastHolder(_context, convertView);
            convertView.setTag(broadcastHolder);
        }

        // Here position is the broadcast index taken from the item, not the list row position.
        Broadcast broadcast = _broadcasts.get(position);
        broadcastHolder.setBroadcast(broadcast, position, this, firstInList);
        return convertView;
    }

    private View getSeparatorView(int position, View convertView, ViewGroup parent, boolean getNew) {
        SeparatorHolder separatorHolder;

        if (null == convertView || getNew) {
            separatorHolder = new SeparatorHolder();
            convertView = _inflater.inflate(_separatorResourceID, parent, false);
            convertView.setTag(separatorHolder);
        }

        Calendar date = _separators.get(position);
        String dateString = DateUtil.toLogicString(date, _context.getString(R.string.today), _context.getString(R.string.tomorrow));

        // Upper-case the first word of the date text
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(' ');
        splitter.setString(dateString);

        if (splitter.hasNext()) {
            String word = splitter.next();
            // String.replace upper-cases every occurrence of the first word, not only the leading
            // one.
            dateString = dateString.replace(word, word.toUpperCase());
        }

        TextView listSeparator = (TextView)convertView.findViewById(R.id.list_separator);
        listSeparator.setText(dateString);
        return convertView;
    }

    public void addItems(List<Broadcast> broadcasts) {
        // An incoming list with the same size and the same first ID as the stored one is treated
        // as a repeat. The stored list is then replaced instead of extended, so the same page is
        // not added twice. For example, 20 stored broadcasts starting with ID 5, plus 20 incoming
        // ones starting with ID 5, leave just the 20 incoming ones.
        if (broadcasts.size() > 0  && _broadcasts.size() == broadcasts.size() && _broadcasts.get(0).getID() == broadcasts.get(0).getID()) {
            //nr of items equal and first item equal to a previous containing broadcast.
            _broadcasts = new ArrayList<Broadcast>();
        }

        _broadcasts.addAll(broadcasts);

        // Rows are rebuilt from scratch; notifyDataSetChanged is not called here.
        populateItems();
    }


    /**
     * Drops all stored broadcasts before adding the new ones.
     */
    public void newSet(List<Broadcast> broadcasts) {
        _broadcasts = new ArrayList<Broadcast>();
        addItems(broadcasts);
    }

    /**
     * Appends to the existing list and creates it on first use.
     */
    public void update(List<Broadcast> broadcasts) {
        if (_broadcasts == null) {
            _broadcasts = new ArrayList<Broadcast>();
        }
        addItems(broadcasts);
    }

    private class SeparatorHolder {
        private int _position;

        public SeparatorHolder() {

        }

        public void setData(int position) {
            _position = position;
        }
    }

    /**
     * Keeps the inflated row and hands all binding to BroadcastListitemBuilder, passing the
     * adapter's current _insideList.
     */
    private class BroadcastHolder {
        private Context _context;
        private View _view;
        private Broadcast _broadcast;
        private int _position;

        public BroadcastHolder(Context context, View convertView) {
            _context = context;
            _view = convertView;
        }

        public void setBroadcast(final Broadcast broadcast, final int position, BaseAdapter adapter, boolean firstInList) {
            _broadcast = broadcast;
            _position = position;

            BroadcastListitemBuilder broadcastListitemBuilder = new BroadcastListitemBuilder();
            broadcastListitemBuilder.buildView(_view, _broadcast, position, _insideList, _context, adapter, firstInList);
        }
    }


    /**
     * Returns the adapter's own list. Changes made to it do not reach the rows until the next
     * population.
     */
    public List<Broadcast> toList() {
        return _broadcasts;
    }
}
