/*
 * ArrayAdapter that shows episodes as rows with a title, a program name in its channel's color, a
 * date-prefixed description and an image, and sends row taps to detail or playback screens.
 * getView recycles rows through the EpisodeHolder kept in each row's tag. It rebinds a holder only
 * when the holder's program ID differs from that of the episode at the position. The holder's
 * listeners read its _position when clicked. The listen button and the image start PlayerActivity,
 * a row tap opens EpisodeActivity, and a long press opens a context menu through DialogUtilities;
 * each one passes the episode in a Bundle.
 */
package se.sr.sport.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import se.sr.android.utilities.TimeUtilities;
import se.sr.sport.R;
import se.sr.sport.factories.FontFactory;
import se.sr.sport.models.Episode;
import se.sr.sport.utilities.ChannelUtilities;
import se.sr.sport.utilities.DialogUtilities;
import se.sr.sport.view.EpisodeActivity;
import se.sr.sport.view.PlayerActivity;

public class EpisodeListAdapter extends ArrayAdapter<Episode> implements Serializable{
    private static final long serialVersionUID = 980510488329285231L;
    private static final String LOG_TAG = EpisodeListAdapter.class.toString();

    private Activity _activity;
    /**
     * The same list given to the ArrayAdapter superclass; getView and the intent builders index
     * into it.
     */
    private List<Episode> episodes = null;
    private int layoutResourceId;
    /**
     * Holder of the row bound most recently, reassigned on each getView.
     */
    private EpisodeHolder holder = null;

    private LayoutInflater inflater;

    /**
     * Outer adapter reference, so the holder's long-click listener can hand this adapter to the
     * context menu.
     */
    private EpisodeListAdapter _episodeListAdapter = this;

    public EpisodeListAdapter(Activity context, int layoutResourceId,
                              List<Episode> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this._activity = context;
        this.episodes = data;

        inflater = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A new row is inflated and tagged with a fresh holder; a recycled row gives back its
        // holder through the tag.
        if(row == null)
        {
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new EpisodeHolder(_activity, row);
            row.setTag(holder);
        }
        else
        {
            holder = (EpisodeHolder)row.getTag();
        }
        Episode episode = episodes.get(position);

        Episode currentEpisode = holder.getEpisode();
        // When the holder already shows an episode with the same program ID, binding is skipped
        // and the row keeps its content and stored position.
        if (currentEpisode == null || !currentEpisode.getProgramID().equals(episode.getProgramID())) {
            holder.setEpisode(episode, position);
        }
        return row;
    }

    private void gotoEpisode(int position) {
        Intent intent = new Intent(_activity, EpisodeActivity.class);
        Bundle bundle = getBundleWithEpisodeInfo(position);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    private void playEpisode(int position){
        Intent intent = new Intent(_activity, PlayerActivity.class);
        Bundle bundle = new Bundle();
        // Same extra key as getBundleWithEpisodeInfo uses.
        bundle.putSerializable("se.sr.sport.models.Episode", episodes.get(position));
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    private Bundle getBundleWithEpisodeInfo(int position){
        Bundle bundle = new Bundle();
        Episode currentEpisode = episodes.get(position);
        bundle.putSerializable("se.sr.sport.models.Episode", currentEpisode);
        return  bundle;
    }

    /**
     * One holder per inflated row, kept in the row's tag. It gets image loading and the weak
     * activity reference from AbstractListItemHolder.
     */
    public class EpisodeHolder extends AbstractListItemHolder implements Serializable {
        private static final long serialVersionUID = 6140192535571705417L;
        private TextView _descriptionTextView;
        private TextView _programNameTextView;
        private TextView _nameTextView;
        private ImageButton _listenImageButton;
        private ProgressBar _progressBar;
        private TextView _progressTextView;
        private LinearLayout _progressBarContainerLayout;
        private Episode _episode;
        /**
         * Row index that every click listener reads; setEpisode assigns it.
         */
        private int _position;
        private String _url;
        private Typeface _robotoRegularFont;
        private Typeface _robotoBoldFont;
        private View _view;


        public EpisodeHolder(Activity activity, View view){
            super(activity);
            _view = view;

            _nameTextView = (TextView)view.findViewById(R.id.episode_title);
            _programNameTextView = (TextView)view.findViewById(R.id.episode_above_title);
            _descriptionTextView = (TextView)view.findViewById(R.id.episode_description);
            _progressBarContainerLayout = (LinearLayout)view.findViewById(R.id.episode_download_container);
            _progressBar = (ProgressBar)view.findViewById(R.id.episode_download_progress_bar);
            _progressTextView = (TextView)view.findViewById(R.id.episode_download_description);
            _listenImageButton = (ImageButton)view.findViewById(R.id.episode_listen_button);

            // Fonts are fetched once per holder, not on each bind.
            _robotoRegularFont = FontFactory.getRobotoRegularFont(activity);
            _robotoBoldFont = FontFactory.getRobotoBoldFont(activity);

            _programNameTextView.setTypeface(_robotoBoldFont);
            _nameTextView.setTypeface(_robotoRegularFont);
            _descriptionTextView.setTypeface(_robotoRegularFont);
            _progressTextView.setTypeface(_robotoRegularFont);

            setImageLayoutHolder((ImageView) view.findViewById(R.id.episode_image));

            // The listen button and the image both start playback of the current row.
            _listenImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playEpisode(_position);
                }
            });

            getImageLayoutHolder().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playEpisode(_position);
                }
            });

            _view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gotoEpisode(_position);
                }
            });
            // The menu opens only while the activity is still referenced, but notifyDataSetChanged
            // runs either way. Returning true consumes the press, so the row's click listener does
            // not fire as well.
            _view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Bundle args = getBundleWithEpisodeInfo(_position);
                    if (m_activityRef.get() != null) {
                        DialogUtilities.getContextMenuForEpisodeListing(m_activityRef.get(), args, _episodeListAdapter);
                    }

                    notifyDataSetChanged();
                    return true;
                }
            });
        }

        public Episode getEpisode(){
            return _episode;
        }

        public void setEpisode(Episode episode, int pos){
            this._position = pos;

            // Resets any download-progress UI that a recycled row may still show.
            _progressBarContainerLayout.setVisibility(View.GONE);
            _descriptionTextView.setVisibility(View.VISIBLE);

            // With no playables, _url keeps the value from the previous bind.
            if (episode.getPlayableList().size() != 0) {
                _url = episode.getPlayableList().get(0).getUrl();
            }

            _nameTextView.setText(episode.getTitle());
            // Without a program name, the row shows none.
            if (episode.getProgramName() != null) {
                _programNameTextView.setText(episode.getProgramName().toUpperCase());
                // The text color comes from a color resource chosen by the channel ID.
                int resource = ChannelUtilities.getChannelColor(episode.getChannelId());
                _programNameTextView.setTextColor(_activity.getResources().getColor(resource));
            } else {
                _programNameTextView.setText("");
            }
            // The date stays empty when the episode has no date string.
            String date = "";
            if(episode.getDateString() != null){
                date = TimeUtilities.getFormattedDateForEpisodeList(episode.getDateString());
            }

            // Only the date prefix is bold. A 7-character date sets a bold span over chars 0 to 7
            // of "date description". With neither a date nor a description, the text is empty.
            if(date.length() > 0 || episode.getDescription() != null) {
                SpannableStringBuilder builder = new SpannableStringBuilder(date + " " + (episode.getDescription() != null ? episode.getDescription() : ""));
                // With no date the span is empty and the text starts with a space.
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, date.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                _descriptionTextView.setText(builder);


            } else {
                _descriptionTextView.setText("");
            }

            // Prefers the episode's own image URL and otherwise falls back to a channel icon; a
            // null channel ID gets whatever icon ChannelUtilities returns for null.
            if(episode.getImage() != null && !episode.getImage().equals("")){
                setImage(episode.getImage());
            }
            else if(episode.getChannelId() == null) {
                getImageLayoutHolder().setImageResource(ChannelUtilities.getChannelIcon(null));
            }
            else{
                getImageLayoutHolder().setImageResource(ChannelUtilities.getChannelIcon(episode.getChannelId()));
            }

            _listenImageButton.setTag(pos);

        }
    }
}
