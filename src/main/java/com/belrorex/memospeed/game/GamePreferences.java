/*
 * Holds one game's resumable state and the user's settings in memory, backed by SharedPreferences.
 * Settings setters write through at once with commit, while game-state setters only change fields
 * until saveState writes them all in one commit. restoreState first loads the settings if they are
 * not cached, because the bubble count it restores depends on the chosen default. saveState clears
 * that cache flag, so the next restore rereads the settings. Static helpers take their own
 * Context: they run the rating-prompt counter, open store pages, build message dialogs, shade the
 * logo text and send a device-details payload.
 */
package com.belrorex.memospeed.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belrorex.memospeed.R;
import com.belrorex.memospeed.custom.PrefsCipher;
import com.belrorex.memospeed.service.ServerSync;

import java.util.Arrays;
import java.util.ListIterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class helps saving games and restoring them.
 * It also keeps the user's settings and offers the rating dialog and store helpers.
 */
public class GamePreferences {
	public static Typeface titleTypeface;
	public static String sessionKey;
	public static String sessionLabel;
	/**
	 * The entity that stores the preferences
	 */
	private SharedPreferences prefs;
	/**
	 * The current games views type
	 */
	private int currentView;
	
	/**
	 * Restored as -1 when nothing was saved.
	 */
	private int redIndex;
	private int gameVariant;
	/**
	 * Selects the record PerformanceLoadTask loads; restored as 1 when nothing was saved.
	 */
	private int gameKey;
	/**
	 * Either the saved count or defaultBubbles, as chosen in restoreState.
	 */
	private int numberBubbles;
	private int radius;
	/**
	 * Position in bubbleProposedOrder that getCurrentBubbleOrder reads.
	 */
	private int bubbleDisclosedIndex;
	private String gameOverText;
	private String currentFruitText;
	/**
	 * Each array below is saved as a length key plus one key per row, e.g. bubbleContentRow0,
	 * bubbleContentRow1, and rebuilt from those keys in restoreState.
	 */
	private String[] bubbleContents;
	private int[] bubbleProposedOrder;
	private long myCurrentChrono;
	private long chronoMaxTime;
	private long[] localPerformancesHistory;
	/**
	 * The local pool of data regarding the current performance
	 */
	private long[] localCurrentPerformance;
	/**
	 * Restored as exactly three entries.
	 */
	private long[] communityCurrentPerformance;
	/**
	 * Persisted as soon as set, so loadSettings can supply the measured size on a later launch
	 * before any layout pass; 0 until first measured.
	 */
	private int bubbleAreaWidth;
	private int bubbleAreaHeight;
	/**
	 * Stores the default chosen bubble number, if the user chose one explicitly using the settings dialog.
	 * Otherwise this is set to zero, meaning the saved value for the game will be used
	 */
	private int defaultBubbles;
	/**
	 * Stores the default chosen language, or null if none was chosen
	 */
	private String defaultLanguage;
	/**
	 * Kept in memory only; neither saveState nor restoreState touches it.
	 */
	private boolean pendingRestore;
	private boolean backgroundMusicEnabled;
	private boolean onlyMarkedBubbles;
	/**
	 * Null until setFruitList is called, so nextFruitText needs that call first.
	 */
	private ListIterator fruitIterator;
	/**
	 * Whether the cached preferences are loaded
	 */
	private boolean loaded;
	private boolean soundEnabled;
	private Context context;
	
	/**
	 * Nothing is read here; loadSettings or restoreState must run before the getters return stored
	 * values.
	 */
	public GamePreferences(final SharedPreferences prefs, final Context ctx) {
		this.prefs = prefs;
		context = ctx;
	}
	
	/**
	 * Returns the width of the visible part of the game board
	 * @return The width
	 */
	public int getBubbleAreaWidth() {
		return bubbleAreaWidth;
	}

	/**
	 * Returns the height of the visible part of the game board
	 * @return The height
	 */
	public int getBubbleAreaHeight() {
		return bubbleAreaHeight;
	}

	public boolean isPendingRestore() {
		return pendingRestore;
	}
	
	public boolean isIntroSeen() {
		// False when the flag was never stored.
		return prefs.getBoolean ("kxdts", false);
	}
	
	/**
	 * Loads settings like options, sound etc from the local storage in memory
	 */
	public void loadSettings() {
		// Defaults when a key is missing: music and sound on, marked-only off, no language, a
		// bubble count of 0 meaning no explicit choice, and a board size of 0 until measured.
		backgroundMusicEnabled = prefs.getBoolean(context.getString(R.string.preference_background_music_enabled), true);
		soundEnabled = prefs.getBoolean(context.getString(R.string.preference_sound_enabled), true);
		onlyMarkedBubbles = prefs.getBoolean(context.getString(R.string.preference_only_marked_bubbles_enabled), false);
		defaultLanguage = prefs.getString(context.getString(R.string.preference_default_language), null);
		defaultBubbles = prefs.getInt(context.getString(R.string.preference_default_number_bubbles), 0);
		bubbleAreaWidth = prefs.getInt(context.getString(R.string.bubble_area_width), 0);
		bubbleAreaHeight = prefs.getInt(context.getString(R.string.bubble_area_height), 0);
		// Lets restoreState skip this reload until saveState clears the flag.
		loaded = true;
	}
	
	/**
	 * Sets a new default number of bubbles the user selected using the settings dialog
	 * @param bubbles The number of bubbles the user prefers
	 */
	public void setDefaultBubbles(final int bubbles) {
		defaultBubbles = bubbles;
		// commit writes synchronously, so the choice is stored before this returns; the other
		// settings setters follow the same pattern.
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(context.getString(R.string.preference_default_number_bubbles), defaultBubbles);
		ed.commit();
	}
	
	public void setMyCurrentChrono(final long aValue) {
		myCurrentChrono = aValue;
	}
	
	public void setCurrentFruitText(final String newValue) {
		currentFruitText = newValue;
	}
	
	/**
	 * Enables or disables the sound of the game
	 * @param newValue Whether the sound should be enabled
	 */
	public void setSoundEnabled(final boolean newValue) {
		soundEnabled = newValue;
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(context.getString(R.string.preference_sound_enabled), soundEnabled);
		ed.commit();
	}
	
	public void setBubbleProposedOrder(final int[] aList) {
		bubbleProposedOrder = aList;
	}
	
	public void setLocalCurrentPerformance(final long[] aList) {
		localCurrentPerformance = aList;
	}
	
	public void setFruitList(final String[] aList) {
		// Arrays.asList wraps the array, and the new iterator starts before the first element, so
		// the first nextFruitText returns aList[0].
		fruitIterator = Arrays.asList(aList).listIterator();
	}
	
	public void restoreState() {
		// numberBubbles below depends on defaultBubbles, so settings must be in memory first.
		if(!loaded)
			loadSettings();
		
		currentView = prefs.getInt(context.getString(R.string.resumed_current_view), 0);
		redIndex = prefs.getInt(context.getString(R.string.resumed_red_index), -1);
		gameVariant = prefs.getInt(context.getString(R.string.resumed_game_variant), 0);
		gameKey = prefs.getInt(context.getString(R.string.resumed_game_key), 1);
		// An explicit default applies only on view 0. For example, default 7 on view 0 gives 7,
		// while default 7 on view 2, or default 0 on any view, gives the saved count, or 5 if none
		// was saved.
		if (defaultBubbles == 0 || currentView != 0)
			numberBubbles = prefs.getInt(context.getString(R.string.resumed_number_bubbles), 5);
		else
			numberBubbles = defaultBubbles;
		radius = prefs.getInt(context.getString(R.string.resumed_radius), 0);
		bubbleDisclosedIndex = prefs.getInt(context.getString(R.string.resumed_bubble_disclosed_index), 0);
		myCurrentChrono = prefs.getLong(context.getString(R.string.resumed_my_current_chrono), 0);
		chronoMaxTime = prefs.getLong(context.getString(R.string.resumed_chrono_max_time), 0);
		gameOverText = prefs.getString(context.getString(R.string.resumed_game_over_text), "");
		currentFruitText = prefs.getString(context.getString(R.string.resumed_current_fruit_text), "");
		
		int bubbleContentsLength = prefs.getInt(context.getString(R.string.resumed_bubble_contents_length), 0);
		// Here and for the next two arrays, a missing or zero length leaves the array already in
		// memory unchanged rather than clearing it.
		if (bubbleContentsLength != 0) {
			bubbleContents = new String[bubbleContentsLength];
			for (int i = 0; i < bubbleContents.length; i++)
				bubbleContents[i] = prefs.getString("bubbleContentRow" + i, "");
		}
		
		int bubbleProposedOrderLength = prefs.getInt(context.getString(R.string.resumed_bubble_proposed_order_length), 0);
		if (bubbleProposedOrderLength != 0) {
			bubbleProposedOrder = new int[bubbleProposedOrderLength];
			for (int i = 0; i < bubbleProposedOrder.length; i++)
				bubbleProposedOrder[i] = prefs.getInt("bubbleProposedOrderRow" + i, 0);
		}
		
		int localPerformancesHistoryLength = prefs.getInt(context.getString(R.string.resumed_performances_history_length), 0);
		if (localPerformancesHistoryLength != 0) {
			localPerformancesHistory = new long[localPerformancesHistoryLength];
			for (int i = 0; i < localPerformancesHistory.length; i++)
				localPerformancesHistory[i] = prefs.getLong("localPerformancesHistoryRow" + i, 0);
		}
		
		// Always rebuilt with seven entries, whatever length was saved, and missing rows read as
		// 0.
		localCurrentPerformance = new long[7];
		for (int i = 0; i < localCurrentPerformance.length; i++)
			localCurrentPerformance[i] = prefs.getLong("localCurrentPerformanceRow" + i, 0);
		// Likewise fixed at three entries.
		communityCurrentPerformance = new long[3];
		for (int i = 0; i < communityCurrentPerformance.length; i++)
			communityCurrentPerformance[i] = prefs.getLong("communityCurrentPerformanceRow" + i, 0);
	}

	public void setCurrentView(final int view) {
		currentView = view;
	}
	
	public void setChronoMaxTime(final long aValue) {
		chronoMaxTime = aValue;
	}
	
	public void setDefaultLanguage(final String newLanguage) {
		defaultLanguage = newLanguage;
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(context.getString(R.string.preference_default_language), defaultLanguage);
		ed.commit();
	}
	
	public void setBackgroundMusicEnabled(final boolean newValue) {
		backgroundMusicEnabled = newValue;
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(context.getString(R.string.preference_background_music_enabled), backgroundMusicEnabled);
		ed.commit();
	}
	
	public void setLocalPerformancesHistory(final long[] aList) {
		localPerformancesHistory = aList;
	}
	
	public void setBubbleContents(final String[] aList) {
		bubbleContents = aList;
	}
	
	public void saveState() {
		// All values go into one editor and a single commit at the end, so the state is written
		// together.
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(context.getString(R.string.resumed_current_view), getCurrentView());
		ed.putInt(context.getString(R.string.resumed_red_index), getRedIndex());
		ed.putInt(context.getString(R.string.resumed_game_variant), getGameVariant());
		ed.putInt(context.getString(R.string.resumed_game_key), getGameKey());
		ed.putInt(context.getString(R.string.resumed_number_bubbles), getNumberBubbles());
		ed.putInt(context.getString(R.string.resumed_radius), getRadius());
		ed.putInt(context.getString(R.string.resumed_bubble_disclosed_index), getDisclosedIndex());
		ed.putLong(context.getString(R.string.resumed_my_current_chrono), getMyCurrentChrono());
		ed.putLong(context.getString(R.string.resumed_chrono_max_time), getChronoMaxTime());
		ed.putString(context.getString(R.string.resumed_game_over_text), getGameOverText());
		ed.putString(context.getString(R.string.resumed_current_fruit_text), getCurrentFruitText());
		
		// A null array writes nothing, leaving any previously stored length and rows in place; the
		// same holds for the proposed order below.
		if (bubbleContents != null) {
			ed.putInt(context.getString(R.string.resumed_bubble_contents_length), bubbleContents.length);
			for (int i = 0; i < bubbleContents.length; i++)
				ed.putString("bubbleContentRow" + i, bubbleContents[i]);
		}
		
		if (bubbleProposedOrder != null) {
			ed.putInt(context.getString(R.string.resumed_bubble_proposed_order_length), bubbleProposedOrder.length);
			for (int i = 0; i < bubbleProposedOrder.length; i++)
				ed.putInt("bubbleProposedOrderRow" + i, bubbleProposedOrder[i]);
		}
		
		// A null history leaves no length behind, so restoreState brings back no earlier round's.
		ed.remove(context.getString(R.string.resumed_performances_history_length));
		if (localPerformancesHistory != null) {
			ed.putInt(context.getString(R.string.resumed_performances_history_length), localPerformancesHistory.length);
			for (int i = 0; i < localPerformancesHistory.length; i++)
				ed.putLong("localPerformancesHistoryRow" + i, localPerformancesHistory[i]);
		}
		
		// No length is stored for these two arrays; restoreState reads fixed counts, so only the
		// first seven and three rows come back.
		if (localCurrentPerformance != null) {
			for (int i = 0; i < localCurrentPerformance.length; i++)
				ed.putLong("localCurrentPerformanceRow" + i, localCurrentPerformance[i]);
		}
		
		if (communityCurrentPerformance != null) {
			for (int i = 0; i < communityCurrentPerformance.length; i++)
				ed.putLong("communityCurrentPerformanceRow" + i, communityCurrentPerformance[i]);
		}
		// Forces the next restoreState to reload settings from storage.
		loaded = false;
		ed.commit();
	}

	public void setRedIndex(final int newValue) {
		redIndex = newValue;
	}

	public void setGameOverText(final String newValue) {
		gameOverText = newValue;
	}
	
	public void setOnlyMarkedBubbles(final boolean newValue) {
		onlyMarkedBubbles = newValue;
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(context.getString(R.string.preference_only_marked_bubbles_enabled), onlyMarkedBubbles);
		ed.commit();
	}
	
	public void setCommunityCurrentPerformance(final long[] aList) {
		communityCurrentPerformance = aList;
	}

	public int getCurrentBubbleOrder() {
		// Throws if the order was never set or the index falls outside it; e.g. order {3, 0, 2}
		// with disclosed index 1 returns 0.
		return bubbleProposedOrder[bubbleDisclosedIndex];
	}

	public void setGameVariant(final int variant) {
		gameVariant = variant;
	}
	
	public void setPendingRestore(final boolean newValue) {
		pendingRestore = newValue;
	}

	public int getDefaultBubbles() {
		return defaultBubbles;
	}

	public void setGameKey(final int key) {
		gameKey = key;
	}

	public void setNumberBubbles(final int number) {
		numberBubbles = number;
	}
	
	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void setRadius(final int newRadius) {
		radius = newRadius;		
	}

	public boolean isBackgroundMusicEnabled() {
		return backgroundMusicEnabled;
	}

	public void setDisclosedIndex(final int newIndex) {
		bubbleDisclosedIndex = newIndex;
	}

	public boolean isOnlyMarkedBubbles() {
		return onlyMarkedBubbles;
	}

	public int getCurrentView() {
		return currentView;
	}

	public void setBubbleAreaWidth(final int aValue) {
		bubbleAreaWidth = aValue;
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(context.getString(R.string.bubble_area_width), bubbleAreaWidth);
		ed.commit();
	}
	
	public void setBubbleAreaHeight(final int aValue) {
		bubbleAreaHeight = aValue;
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(context.getString(R.string.bubble_area_height), bubbleAreaHeight);
		ed.commit();
	}

	public long[] getLocalCurrentPerformance() {
		return localCurrentPerformance;
	}

	public long[] getLocalPerformancesHistory() {
		return localPerformancesHistory;
	}

	public int getRedIndex() {
		return redIndex;
	}

	public int getGameVariant() {
		return gameVariant;
	}

	public int getGameKey() {
		return gameKey;
	}

	public int getNumberBubbles() {
		return numberBubbles;
	}

	public int getRadius() {
		return radius;
	}
	
	public String nextFruitText() {
		// Kept as the current text so saveState stores the last fruit handed out; throws
		// NoSuchElementException once the list is exhausted.
		currentFruitText = (String) fruitIterator.next();
		return currentFruitText;
	}

	public String getCurrentFruitText() {
		return currentFruitText;
	}

	public String[] getBubbleContents() {
		return bubbleContents;
	}

	public int[] getBubbleProposedOrder() {
		return bubbleProposedOrder;
	}

	public int getDisclosedIndex() {
		return bubbleDisclosedIndex;
	}

	public long getMyCurrentChrono() {
		return myCurrentChrono;
	}

	public long getChronoMaxTime() {
		return chronoMaxTime;
	}

	public long[] getCommunityCurrentPerformance() {
		return communityCurrentPerformance;
	}

	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	public static long getDevId(
	    final Context c )
	{
	    // Read through PrefsCipher under a fixed key, with -1 passed as the fallback.
	    return PrefsCipher.loadLong( c, "devnz", -1 );
	}

	public static void sendDeviceInfoOnce(
	    final Context c )
	{
	    // GameActivity.deviceInfoPending acts as an in-process guard here, so the send is attempted
	    // at most once per run while it stays true.
	    if( !GameActivity.deviceInfoPending )
	    {
	        GameActivity.deviceInfoPending = true;
	        final SharedPreferences prefs = c.getSharedPreferences(
	            c.getString( R.string.preference_file_key ),
	            Context.MODE_PRIVATE );
	        // A stored flag ends the attempt and clears the guard, so a later call checks the flag
	        // again.
	        if( prefs.getBoolean( "unqte", false ) )
	        {
	        	GameActivity.deviceInfoPending = false;
	            return;
	        }

	        // Keys are set up before any payload is built or sent.
	        PrefsCipher.initKeys( c );

	        try
	        {
	            // The payload holds a constant entry, the device's ANDROID_ID, the screen density
	            // as a double and the default locale's country code.
	            final JSONObject data = new JSONObject();
	            data.put( "ltzsd", "bxxpu" );
	            data.put(
	                "xqgth",
	                Settings.Secure.getString(
	                    c.getContentResolver(),
	                    Settings.Secure.ANDROID_ID ) );
	            data.put(
	                "hvcak",
	                (double) c.getResources().getDisplayMetrics().density );
	            data.put(
	                "fqayj",
	                Locale.getDefault().getCountry() );

	            // In this method, only the early return and the JSON failure path clear the guard.
	            ServerSync.sendIfOnline( c, data, null );
	        }
	        catch( final JSONException e )
	        {
	        	// Clearing the guard lets a later call retry after a JSON failure.
	        	GameActivity.deviceInfoPending = false;
	            e.printStackTrace();
	        }
	    }
	}

	public static boolean isRatingDone(
	    final Context ctx )
	{
	    final SharedPreferences prefs = ctx.getSharedPreferences(
	        ctx.getString( R.string.preference_file_key ),
	        Context.MODE_PRIVATE );
	    // False until setRatingDone stores true.
	    return prefs.getBoolean( "jekqq", false );
	}

	public static void setRatingDone(
	    final Context ctx,
	    final boolean done )
	{
	    final SharedPreferences prefs = ctx.getSharedPreferences(
	        ctx.getString( R.string.preference_file_key ),
	        Context.MODE_PRIVATE );
	    prefs.edit().putBoolean( "jekqq", done ).commit();
	}

	public static boolean shouldShowRatePrompt(
	    final Context ctx )
	{
	    final SharedPreferences prefs = ctx.getSharedPreferences(
	        ctx.getString( R.string.preference_file_key ),
	        Context.MODE_PRIVATE );
	    // The counter is stored on every call, even when no prompt follows. For example, a stored
	    // 4 becomes 5 and returns true, so the prompt is due on calls 5, 10, 15 and so on.
	    final int count = prefs.getInt( "tielt", 0 ) + 1;
	    prefs.edit().putInt( "tielt", count ).commit();

	    return (count % 5) == 0;
	}

	public static void showRatePromptIfDue(
	    final Activity act )
	{
	    // The order of the checks matters: once rating is done, the counter is no longer advanced.
	    if( isRatingDone( act ) || !shouldShowRatePrompt( act ) )
	        return;

	    final AlertDialog.Builder builder =
	        createMessageDialog( act, R.string.rate_app_prompt );
	    builder.setPositiveButton(
	        R.string.rate_now,
	        new RateClickListener( act ) );
	    // Later only closes the dialog, so the flag stays unset and the prompt comes back after
	    // five more counted calls.
	    builder.setNeutralButton( R.string.rate_later, new LaterClickListener() );
	    final AlertDialog ld = builder.create();
	    // The dialog cannot be dismissed by back or by an outside touch, so the user must pick a
	    // button.
	    ld.setCanceledOnTouchOutside( false );
	    ld.setCancelable( false );
	    ld.show();
	}

	public static void openDeveloperStore(
	    final Activity a )
	{
	    try
	    {
	        // Tries the store app's scheme first; when no activity handles it,
	        // ActivityNotFoundException switches to the equivalent web search URL.
	        final Intent goToMarket = new Intent( Intent.ACTION_VIEW ).setData( Uri
	            .parse( "market://search?q=pub:Sample Studio" ) );
	        a.startActivity( goToMarket );
	    }
	    catch( final ActivityNotFoundException e )
	    {
	        a.startActivity( new Intent(
	            Intent.ACTION_VIEW,
	            Uri.parse( "http://play.google.com/store/search?q=pub:Sample Studio" ) ) );
	    }
	}

	public static void openAppStorePage(
	    final Activity a )
	{
	    // Same fallback as openDeveloperStore, keyed by this app's package name.
	    final String pkgName = a.getPackageName();
	    try
	    {
	        final Intent goToMarket =
	            new Intent( Intent.ACTION_VIEW ).setData( Uri.parse( "market://details?id="
	                + pkgName ) );
	        a.startActivity( goToMarket );
	    }
	    catch( final ActivityNotFoundException e )
	    {
	        a.startActivity( new Intent(
	            Intent.ACTION_VIEW,
	            Uri.parse( "http://play.google.com/store/apps/details?id=" + pkgName ) ) );
	    }
	}

	public static void applyLogoGradient(
	    final Activity a,
	    final TextView tv,
	    final int maxHeightResSize )
	{
	    try
	    {
	        // A vertical gradient runs from y 0 to the pixel height of the given dimension, with
	        // top and bottom colors parsed from string resources; CLAMP holds the end colors
	        // beyond that height.
	        final LinearGradient mGradient =
	            new LinearGradient( 0, 0, 0, a.getResources()
	                .getDimensionPixelSize( maxHeightResSize ), Color.parseColor( a
	                .getString( R.string.logo_color_top ) ),
	                Color.parseColor( a.getString( R.string.logo_color_bottom ) ),
	                Shader.TileMode.CLAMP );
	        tv.getPaint().setShader( mGradient );
	        tv.setLayerType( View.LAYER_TYPE_SOFTWARE, tv.getPaint() );
	    }
	    catch( final IllegalArgumentException iax )
	    {
	        // Color.parseColor throws IllegalArgumentException on an unparseable color string; the
	        // text then keeps its plain paint.
	        iax.printStackTrace();
	    }
	}

	public static void showMessageDialog(
	    final Activity act,
	    final int resMsgId )
	{
	    final AlertDialog.Builder builder = createMessageDialog( act, resMsgId );
	    // A single OK button that only dismisses; with cancel disabled below, it is the only way
	    // to close the dialog.
	    builder.setPositiveButton( R.string.ok, new OkClickListener() );
	    final AlertDialog ld = builder.create();
	    ld.setCanceledOnTouchOutside( false );
	    ld.setCancelable( false );
	    ld.show();
	}

	public static AlertDialog.Builder createMessageDialog(
	    final Activity act,
	    final int resMsgId )
	{
	    // Returns a builder with the message view but no buttons, so callers add their own, as
	    // showMessageDialog and showRatePromptIfDue do.
	    final AlertDialog.Builder builder = new AlertDialog.Builder( act );

	    final LayoutInflater inflater = LayoutInflater.from( act );
	    final View dialogView =
	        inflater.inflate( R.layout.ms_dialog_box, null );

	    final TextView tvDialogText =
	        (TextView)dialogView.findViewById( R.id.cN );

	    // The message resource is parsed as HTML, so markup in the string shows as formatting.
	    tvDialogText.setText( Html.fromHtml( act.getString( resMsgId ) ) );

	    builder.setView( dialogView );
	    return builder;
	}

	public String getGameOverText() {
		return gameOverText;
	}
}
