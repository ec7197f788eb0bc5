/*
 * Builds and shows list dialogs whose rows trigger navigation or playback. getContextMenu turns an
 * ItemType array into row labels and reads a Program and an Episode from the supplied bundle. On a
 * click it dispatches the chosen item to a private helper, which builds an Intent for
 * PlayerActivity, ProgramActivity or EpisodeActivity and starts it. The convenience methods fix
 * which items a program or episode listing offers. getContextMenuForChoosingP4 instead lists local
 * channels, stores the chosen channel id in preferences and notifies a listener with ON_P4_CHOSEN.
 */
package se.sr.sport.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import se.sr.android.SRSettings;
import se.sr.android.event.Event;
import se.sr.android.event.IEventListener;
import se.sr.sport.R;
import se.sr.sport.core.module.ProgramModule;
import se.sr.sport.models.Channel;
import se.sr.sport.models.Episode;
import se.sr.sport.models.Program;
import se.sr.sport.view.EpisodeActivity;
import se.sr.sport.view.PlayerActivity;
import se.sr.sport.view.ProgramActivity;
import se.sr.sport.view.adapter.EpisodeListAdapter;

public class DialogUtilities {

	/**
	 * This single event instance is passed to the listener after a local channel is saved, so
	 * receivers can recognise it by reference.
	 */
	public static final Event ON_P4_CHOSEN = new Event() {
	};

	/**
	 * toString returns the Swedish label, which ArrayAdapter shows as each row's text. Several
	 * items share a label, so rows are told apart by position, not by text.
	 */
	public enum ItemType {
		PLAY_LATEST("Spela senaste"), 
		PLAY("Spela"), 
		DOWNLOAD("Ladda ner"), 
		ADD_TO_PROGRAM_FAVORITES("Lägg till i favoriter"), 
		ADD_TO_CHANNEL_FAVORITES("Lägg till i favoriter"), 
		GO_TO_EPISODE("Till programmet"), 
		GO_TO_PROGRAM("Till programmet"), 
		LISTEN_NOW("Lyssna direkt"), 
		REMOVE_FROM_PROGRAM_FAVORITES("Ta bort från favoriter"), 
		REMOVE_FROM_CHANNEL_FAVORITES("Ta bort från favoriter"), 
		REMOVE_FROM_DOWNLOADS("Ta bort"), 
		CHOOSE_P4("Välj P4 kanal");

		private String realItemName;

		ItemType(String realItemName) {
			this.realItemName = realItemName;
		}

		@Override
		public String toString() {
			return this.realItemName;
		}
	}

	public static void getContextMenu(final Context context,
			final SherlockFragmentActivity activity, ItemType[] contents,
			final Bundle extras, final LinearLayout itemsContainer,
			final View selectedItem,
			final EpisodeListAdapter episodeListAdapter) {

		getContextMenu(context, activity, contents, extras, itemsContainer,
				selectedItem, episodeListAdapter, null);
	}

	public static void getContextMenu(final Context context,
			final SherlockFragmentActivity activity, final ItemType[] contents,
			final Bundle extras, final LinearLayout itemsContainer,
			final View selectedItem,
			final EpisodeListAdapter episodeListAdapter, Object nothing) {
		AlertDialog.Builder builder;
		// The constructor that takes a theme exists only from Honeycomb on; older platforms get
		// the default dialog theme.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(context,
					AlertDialog.THEME_HOLO_LIGHT);
		} else {
			builder = new AlertDialog.Builder(context);
		}

		List<String> contentsToArray = new ArrayList<String>();

		for(ItemType content : contents) {
			contentsToArray.add(content.toString());
		}

		// Adapter rows follow the order of contents, so index n in onClick maps back to
		// contents[n].
		final ItemType[] currentMenuItems = contents;

		// Bundle.getSerializable returns null for a missing key. PLAY_LATEST dereferences PROGRAM
		// and PLAY dereferences EPISODE, so those items need the matching object in extras.
		final Program PROGRAM = (Program)extras.getSerializable("se.sr.sport.models.Program");
		final Episode EPISODE = (Episode)extras.getSerializable("se.sr.sport.models.Episode");

		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context,
				R.layout.dialog_text_item, contentsToArray);
		builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				switch (currentMenuItems[item]) {
				case PLAY_LATEST:
					playLatestEpisode(context, PROGRAM);
					break;
				case PLAY:
					playEpisode(context, EPISODE);
					break;
				case GO_TO_EPISODE:
					gotoEpisode(context, EPISODE);
					break;
				case GO_TO_PROGRAM:
					gotoProgram(context, extras);
					break;
				case LISTEN_NOW:
					playRightNow(context, extras);
					break;
				// Items with no case here, such as DOWNLOAD or the favourites entries, only show a
				// toast.
				default:
					Toast.makeText(context, "@Finns inget sådant alternativ",
							Toast.LENGTH_SHORT).show();
					break;
				}	
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public static void getContextMenuForProgramListing(
			SherlockFragmentActivity activity, Bundle extras,
			LinearLayout linearLayout, View selectedItem) {
		// The calling activity serves as both context and activity. The trailing null is
		// episodeListAdapter, so this call resolves to the seven-argument overload.
		getContextMenu(
				activity, 
				activity, 
				new ItemType[] {
						ItemType.PLAY_LATEST,
						ItemType.GO_TO_PROGRAM
				}, 
				extras, 
				linearLayout, 
				selectedItem, 
				null);
	}

	public static void getContextMenuForEpisodeListing(Context context,
			Bundle extras, EpisodeListAdapter episodeListAdapter) {
		// No activity, container or selected view is passed; only the context, the extras and the
		// adapter are forwarded.
		getContextMenu(context, 
				null, 
				new ItemType[] {
					ItemType.PLAY,
					ItemType.GO_TO_EPISODE
				}, 
				extras, 
				null, 
				null,
				episodeListAdapter);
	}

	public static void getContextMenuForChoosingP4(Context activity, final List<Channel> locals, final IEventListener eventListener) {
		AlertDialog.Builder builder;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(activity,
					AlertDialog.THEME_HOLO_LIGHT);
		} else {
			builder = new AlertDialog.Builder(activity);
		}

		List<String> localsAsString = new ArrayList<String>();
		for (Channel local : locals) {
			localsAsString.add(local.getName());
		}

		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(activity,
				R.layout.dialog_text_item, localsAsString);
		// The row index equals the index in locals, because the labels were built from locals in
		// order.
		builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				SharedPreferences pref = SRSettings
						.getPreferences("P4ChanelSettings");
				SharedPreferences.Editor editor = pref.edit();
				// Saves the chosen channel's id under "P4ChannelID" in the "P4ChanelSettings"
				// preferences. commit writes synchronously before the listener runs, so the
				// listener can read the new value.
				editor.putString("P4ChannelID", locals.get(item).getId());
				editor.commit();

				eventListener.onEvent(ON_P4_CHOSEN);
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private static void playEpisode(Context activity, Episode episode) {
		Intent i = new Intent(activity, PlayerActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("se.sr.sport.models.Episode", episode);
		// mustUseOnDemand comes from ProgramModule for the episode's program id. That id is parsed
		// with Integer.parseInt, which throws NumberFormatException if it is not numeric.
		b.putSerializable(
				"mustUseOnDemand",
				ProgramModule.isAlwaysOnDemand(Integer.parseInt(episode
						.getProgramID())));
		i.putExtras(b);
		activity.startActivity(i);
	}

	private static void playLatestEpisode(Context activity, Program program) {

		// With a latest episode this behaves like PLAY; otherwise the program itself goes to the
		// player.
		if (program.getLatest() != null) {
			playEpisode(activity, program.getLatest());
		} else {
			// No latest episode, hand the program itself to the player
			Intent i = new Intent(activity, PlayerActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("se.sr.sport.models.Program", program);
			b.putSerializable("mustUseOnDemand",
					ProgramModule.isAlwaysOnDemand(program));
			i.putExtras(b);
			activity.startActivity(i);
		}
	}

	private static void playRightNow(Context activity, Bundle extras) {
		// Same as playing the program
		Intent i = new Intent(activity, PlayerActivity.class);
		// Forwards the caller's extras unchanged.
		i.putExtras(extras);
		activity.startActivity(i);
	}

	private static void gotoProgram(Context activity, Bundle extras) {
		Intent i = new Intent(activity, ProgramActivity.class);
		// Removes the adapter entry from the caller's own bundle before attaching it to the
		// Intent, so the caller's extras no longer hold that entry afterwards.
		extras.remove("se.sr.sport.view.adapter.ProgramListAdapter");
		i.putExtras(extras);
		activity.startActivity(i);
	}

	private static void gotoEpisode(Context activity, Episode episode) {
		Intent i = new Intent(activity, EpisodeActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("se.sr.sport.models.Episode", episode);
		i.putExtras(b);
		activity.startActivity(i);
	}
}
