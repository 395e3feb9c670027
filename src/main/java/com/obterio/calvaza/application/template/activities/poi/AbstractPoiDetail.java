/*
 * Base activity for a point-of-interest detail screen that subclasses complete with their own
 * layout and views. onCreate sets up the navigation drawer and footer, then handleIntent reads the
 * stop id and parent id from the intent, loads the stop, and can mark it as read. Each onResume
 * rebuilds the view through initializeView and restyles the footer, and onPause stops any playing
 * media. Media is shown in one of two ways, chosen by the "use_old_media_system" resource flag: an
 * image carousel plus asset lookups, or a MediaPager fed by MediaUtils. The fields stop,
 * parentStopId and pagerCurrentPos are shared by previous/next navigation, the pager and the
 * fullscreen launches.
 */
package com.obterio.calvaza.application.template.activities.poi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.StateSet;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.Stop;
import com.obterio.module.databinding.results.StopRef;
import com.obterio.module.footer.ModuleFooter;
import com.obterio.module.mediaplayer.GraphicConfiguration;
import com.obterio.module.mediaplayer.ModuleMediaPlayer;
import com.obterio.module.mediaplayer.interfaces.MediaProvider;
import com.obterio.module.mediaplayer.interfaces.OnModuleMediaPlayerListener;
import com.obterio.module.mediaplayer.media.AbstractMedia;
import com.obterio.module.mediaplayer.media.GameZipMedia;
import com.obterio.module.mediaplayer.pager.MediaPager;
import com.obterio.module.mediaplayer.pager.MediaPagerListener;
import com.obterio.module.mediaplayer.providers.UriMediaProvider;
import com.obterio.module.mediaplayer.providers.YoutubeMediaProvider;
import com.obterio.module.share.ModuleShareActivity;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.SuperActivity;
import com.obterio.calvaza.application.template.activities.game.GameQuizzActivity;
import com.obterio.calvaza.application.template.activities.misc.fullscreen.FullScreenActivity;
import com.obterio.calvaza.application.template.activities.misc.fullscreen.OldFullScreenActivity;
import com.obterio.calvaza.application.template.activities.poi.game.PoiGameActivity;
import com.obterio.calvaza.application.template.activities.poiSelection.POISelectionActivity;
import com.obterio.calvaza.application.template.data.PoiSelectionTabSaver;
import com.obterio.calvaza.application.template.fragments.dialog.FirstRideBookEntryDialogFragment;
import com.obterio.calvaza.application.template.module.imagecarousel.ModuleImageCarousel;
import com.obterio.calvaza.application.template.services.MainAudioPlayerService;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.template.WZTemplate;
import com.obterio.calvaza.application.template.tools.calvaza.MediaUtils;
import com.obterio.calvaza.application.template.tools.calvaza.TourType;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.viewpagerindicator.CirclePageIndicator;
import com.calvaza.ridebook.RideBookManager;
import com.calvaza.ridebook.login.RideBookLoginDelegate;
import com.obterio.calvaza.application.template.activities.poi.rideBook.RideBookLoginDrawer;
import com.calvaza.ridebook.login.criterias.AskLoginCriteria;
import com.calvaza.ridebook.login.criterias.impl.EachXFavoriteOrNoteCriteria;
import com.calvaza.ridebook.login.criterias.impl.FirstFavoriteCriteria;
import com.calvaza.ridebook.managers.FavoriteManager;
import com.calvaza.ridebook.managers.ReadStateManager;

import io.calvaza.android.player.audio.PlayerServiceBridge;
import io.calvaza.android.player.audio.model.TrackData;
import io.calvaza.android.player.audio.view.PlayerView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The activity passes itself as the click listener, page listener, media player listener, media
 * pager listener and ride book login delegate, so the callbacks further down are how those modules
 * talk back to the screen.
 */
public abstract class AbstractPoiDetail<T> extends SuperActivity<T> implements View.OnClickListener, OnModuleMediaPlayerListener
, ViewPager.OnPageChangeListener, RideBookLoginDelegate, MediaPagerListener
{
	// Constants
	private static final String TAG = AbstractPoiDetail.class.getCanonicalName();
	private static final int REQUEST_CODE_FULLSCREEN	= 2;
	
	// Variables
	protected Stop stop = null;
	/**
	 * Used only by the old media system, which builds it in initializeOldViewpager when the stop
	 * has image assets.
	 */
	protected ModuleImageCarousel carousel = null;
	/**
	 * Set by either media player setup path and checked for null before use, because the v2 audio
	 * branch and stops without playable media leave it unset.
	 */
	protected ModuleMediaPlayer mediaPlayer;
	/**
	 * Stays null when hasFooter() returns false; onStart checks for this, but initializeOnResume
	 * uses it directly.
	 */
	protected ModuleFooter footer;
	/**
	 * This list and the two below run in parallel, one entry per image at the same index; missing
	 * titles or descriptions are stored as null so the indexes stay aligned.
	 */
	protected ArrayList<Object> imagesArray = new ArrayList<Object>();
	protected ArrayList<String> imagesDescriptionArray = new ArrayList<String>();
	protected ArrayList<String> imagesTitleArray = new ArrayList<String>();
	protected TextView mPagerDescriptionTextView;
    /**
     * Set only when the new media system is active; the old system uses carousel instead.
     */
    protected MediaPager mMediaPager;
    /**
     * Built in handleIntent for each loaded stop; the new media paths read the stop's medias from
     * it.
     */
    protected MediaUtils mMediaUtils;
	/**
	 * Index of the page shown in the pager or carousel. Both start from it when the view is
	 * rebuilt on resume, the fullscreen screens receive it, and a new intent resets it to 0.
	 */
	protected int pagerCurrentPos = 0;

	protected int showNotesIcon = 0;
	protected int showFavoritesIcon = 0;
	protected int showSharePoi = 0;
    
	// ############# ACTIVITY LIFE CYCLE ##############
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
	    // Setup must run before handleIntent because the footer created here is used later in the
	    // lifecycle.
	    initializeOnCreate();
	    
	    handleIntent(getIntent());
	}
	
	protected void initializeOnCreate()
	{		
	    initializeRightNavigationDrawer();
		// The subclass layout id from getContentViewLayoutId is handed to the navigation helper
		// here.
		navigation.start(rightModuleNavigationDrawerMenu, getContentViewLayoutId());
		
		// module footer
		if(hasFooter())
		{
			// The footer is built only when hasFooter() allows it, and its icon-above-title layout
			// comes from a boolean resource.
			footer = new ModuleFooter(this, R.id.footer_to_inflate, ResTools.getBool("is_icon_above_title_in_footer", true, this));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		// handleIntent reads getIntent() rather than its argument, so the new intent has to be
		// stored first or the old stop would be reloaded.
		this.setIntent(intent);
		// The new stop starts at its first image, not at the page left open on the previous stop.
		pagerCurrentPos = 0;
		handleIntent(intent);
	}
	
	protected void handleIntent(Intent intent) 
	{
		// The "intent_node" extra holds the stop id; without it no stop is loaded and stop keeps
		// its previous value.
		String stopId = getIntent().getStringExtra("intent_node");
		
		// assign parentStopId
		if (ResTools.getBool("use_smart_stop_parent_retrievment",false,this))
		{
			// In this mode the parent comes from the data model and not from the intent, so a
			// missing parent clears parentStopId instead of keeping a stale value.
			Stop parent = WZData.with(this).getStopParent(stopId);
			if (parent!=null)
			{
			    parentStopId = parent.getId();
			}
			else
			{
			    parentStopId = null;
			}
		}
		else
		{
			// parentStopId decides which sibling list previous/next navigation and the list footer
			// button use.
			parentStopId = getIntent().getStringExtra("stop_parent");
		}
		
		
		if (parentStopId!=null)
		{
			Log.i("parent Stop id", parentStopId);	
		}
		
		if (stopId != null)
		{
			//inflate stop
			stop = WZData.with(this).getStop(stopId);
			// If the id is unknown, stop becomes null and media setup and read marking are
			// skipped.
			if(stop != null)
			{
				mMediaUtils = new MediaUtils(this, stop);

				/**
				 * crashlytics
				 */			
				{
					if(!"release".equalsIgnoreCase("DEBUG") && ResTools.getBool("use_crashlytics", false, this))
					{	
						String title = "<none>";
						
						if(stop.getTitle(I18N.getCurrentLanguage(this)) != null && stop.getTitle(I18N.getCurrentLanguage(this)).getText() != null)
						{
							title = stop.getTitle(I18N.getCurrentLanguage(this)).getText();
						}
						
						Crashlytics.setString("last visited stop", title+" ["+stop.getId()+"]");
					}
				}
				
				
				// Subclasses decide through mustSetStopStatusToVisited whether opening the detail
				// counts as a visit.
				if(mustSetStopStatusToVisited())
				{
					// In SDI tours the parent stop is also marked read, so opening a child counts
					// as visiting its parent as well.
					if(WZData.with(this).getCurrentTourType().equals(TourType.SDI))
					{
						Stop parentStop = WZData.with(this).getStopParent(stop.getId());
						if(parentStop != null)
						{
							ReadStateManager.markAsRead(this, WZData.with(this).getCurrentTour().getId(), parentStop.getId());
						}
					}
					ReadStateManager.markAsRead(this, WZData.with(this).getCurrentTour().getId(), stop.getId());
					
					// The visited stop is also saved on the dashboard, with 0 as the second
					// argument.
					saveItemOnDashboard(stop, 0);
				}
			}
		}
	}
	
	/**
	 * Shows previous/next controls either as footer items or in the dedicated navigation layout.
	 * This happens only when the tour type has navigation buttons, the parent has more than one
	 * child stop and "show_navigation" is on, which also keeps the modulo in onPoiDetailNextClick
	 * from seeing a size of zero.
	 */
	protected void checkForPoiNavigation()
    {
		ArrayList<Stop> stopList = new ArrayList<Stop>(WZData.with(this).getStops(parentStopId));
		LinearLayout navigation = (LinearLayout) findViewById(R.id.poi_detail_navigation_layout);
		TextView previous = (TextView) findViewById(R.id.poi_detail_navigation_previous);
		TextView next = (TextView) findViewById(R.id.poi_detail_navigation_next);
		
		Drawable src;
		int identifier;
		// Caps the arrow icons of the in-layout buttons at 50dp, converted to pixels for this
		// screen.
		int maxDimension = Tools.convertDpToPX(50,this);
		
		if(WZData.with(this).getCurrentTourType().hasNavigationButton() && stopList != null && stopList.size()>1 && ResTools.getBool("show_navigation", true, this))
		{
		    if (ResTools.getBool("show_poi_navigation_in_footer", false, this))
		    {
		    	if (footer != null)
		    	{
	                // Icons above titles are capped at the icon size dimension; side-by-side
	                // footers use the footer height instead.
	                int footerWidth = getResources().getDimensionPixelSize(R.dimen.icon_drawable_max_size);
	                if (!ResTools.getBool("is_icon_above_title_in_footer", true, this))
	                {
	                    footerWidth = getResources().getDimensionPixelSize(R.dimen.footer_height);
	                }
	                String tourId = WZData.with(this).getCurrentTour().getId();
	                
	                      // previous navigation button.
	                {
	                    footer.setViewVisibility("POINavigation.previous", View.VISIBLE);
	                    
	                    Drawable backgroundDrawable = ResTools.getTourDrawable(tourId, "ihmdata_common_bt_previous_image_src", this);
	                    Drawable backgroundDrawablePressed = ResTools.getTourDrawable(tourId, "ihmdata_common_bt_previous_image_src_on", this);
	                    
	                    // The pressed state is added before the wildcard state because a
	                    // StateListDrawable uses the first state that matches, and WILD_CARD
	                    // matches every state, so adding it first would hide the pressed image.
	                    StateListDrawable backgroundStateDrawable = new StateListDrawable();
	                    
	                    if (backgroundDrawablePressed != null)
	                    {
	                        int[] statePressed = { android.R.attr.state_pressed };
	                        backgroundStateDrawable.addState(
	                                statePressed,
	                                Tools.resizeDrawableForMaxSize(this, (BitmapDrawable)backgroundDrawablePressed, footerWidth));
	                    }
	                    if (backgroundDrawable != null)
	                    {
	                        int[] stateNormal = StateSet.WILD_CARD;
	                        backgroundStateDrawable.addState(
	                                stateNormal,
	                                Tools.resizeDrawableForMaxSize(this, (BitmapDrawable)backgroundDrawable, footerWidth));
	                    }
	                    
	                    footer.setViewDrawableTop("POINavigation.previous", backgroundStateDrawable);
	                    footer.setViewTitle("POINavigation.previous", getString(R.string.poi_detail_navigation_previous));
	                    // The click handler runs the same wrap-around logic as
	                    // onPoiDetailPreviousClick, so footer and layout buttons behave the same.
	                    footer.setViewClickHandler("POINavigation.previous", new Runnable()
	                    {
                            public void run() {
                                onPoiDetailPreviousClick();
                            }
                        });
	                }
	                
                    
                    // next navigation button.
                    {
                        // Mirrors the previous button block with the "next" resources and handler.
                        footer.setViewVisibility("POINavigation.next", View.VISIBLE);
                        
                        Drawable backgroundDrawable = ResTools.getTourDrawable(tourId, "ihmdata_common_bt_next_image_src", this);
                        Drawable backgroundDrawablePressed = ResTools.getTourDrawable(tourId, "ihmdata_common_bt_next_image_src_on", this);
                        
                        StateListDrawable backgroundStateDrawable = new StateListDrawable();
                        
                        if (backgroundDrawablePressed != null)
                        {
                            int[] statePressed = { android.R.attr.state_pressed };
                            backgroundStateDrawable.addState(
                                    statePressed,
                                    Tools.resizeDrawableForMaxSize(this, (BitmapDrawable)backgroundDrawablePressed, footerWidth));
                        }
                        if (backgroundDrawable != null)
                        {
                            int[] stateNormal = StateSet.WILD_CARD;
                            backgroundStateDrawable.addState(
                                    stateNormal,
                                    Tools.resizeDrawableForMaxSize(this, (BitmapDrawable)backgroundDrawable, footerWidth));
                        }
                        
                        footer.setViewDrawableTop("POINavigation.next", backgroundStateDrawable);
                        footer.setViewTitle("POINavigation.next", getString(R.string.poi_detail_navigation_next));
                        footer.setViewClickHandler("POINavigation.next", new Runnable()
                        {
                            public void run() {
                                onPoiDetailNextClick();
                            }
                        });
                    }
		    	}
		    }
		    else
		    {
		        // The layout variant reads optional resources by name; an identifier of 0 means
		        // the name is not defined in the package, so that styling step is skipped.
		        if(navigation != null)
                {
                    navigation.setVisibility(View.VISIBLE);
                }
                if(previous != null)
                {	
                	identifier = getResources().getIdentifier("ihmdata_common_bt_previous_background_backgroundimage", "drawable", getPackageName());
                    int identifierTextColor = getResources().getIdentifier("ihmdata_common_bt_previous_text_color", "color", getPackageName());
                    int leftCompoundId = getResources().getIdentifier("ihmdata_common_bt_previous_image_src", "drawable", getPackageName());
                    
                    // A background image takes priority, and the background color is looked up
                    // only when no image resource exists.
                    if(identifier != 0)
                    {
                    	previous.setBackgroundResource(identifier);
                    }
                    else
                    {
                    	identifier = getResources().getIdentifier("ihmdata_common_bt_previous_background_backgroundcolor", "color", getPackageName());
                    	if(identifier != 0)
                        {
                    		previous.setBackgroundColor(Color.parseColor(getString(identifier)));
                        }	
                    }
                    
                    if(identifierTextColor != 0)
                    {
                    	previous.setTextColor(Color.parseColor(getString(identifierTextColor)));
                    }
                    
                    if(leftCompoundId != 0)
                    {
                    	// The previous arrow sits on the left of the text; the next button puts
                    	// its icon on the right.
                    	src = Tools.resizeDrawableForMaxSize(this, leftCompoundId, maxDimension);
                    	previous.setCompoundDrawablesWithIntrinsicBounds(src, null, null, null);
                    }
                }
		        
		        if(next != null)
                {
		        	identifier = getResources().getIdentifier("ihmdata_common_bt_next_background_backgroundimage", "drawable", getPackageName());
		        	int identifierTextColor = getResources().getIdentifier("ihmdata_common_bt_next_text_color", "color", getPackageName());
		        	int rightCompoundId =  getResources().getIdentifier("ihmdata_common_bt_next_image_src", "drawable", getPackageName());
		        
		        	if(identifier != 0)
	                {
		        		next.setBackgroundResource(identifier);
	                }
	                else
	                {
	                	identifier = getResources().getIdentifier("ihmdata_common_bt_next_background_backgroundcolor", "color", getPackageName());
	                	if(identifier != 0)
	                    {
	                		next.setBackgroundColor(Color.parseColor(getString(identifier)));
	                    }	
	                }
	                
	                if(identifierTextColor != 0)
	                {
	                	next.setTextColor(Color.parseColor(getString(identifierTextColor)));
	                }
	                
	                if(rightCompoundId != 0)
	                {
	                	src = Tools.resizeDrawableForMaxSize(this, rightCompoundId, maxDimension);
	                	next.setCompoundDrawablesWithIntrinsicBounds(null, null, src, null);
	                }
                }
		    }
		}
    }
    
    /**
     * Opens the sibling before the current stop, wrapping around. With 4 siblings at index 0, the
     * new index -1 becomes 3 and the "moved to end" toast appears. If the stop is not in the list,
     * indexOf gives -1, so -2 also wraps to the last sibling.
     */
    protected void onPoiDetailPreviousClick()
    {
    	ArrayList<Stop> stopList = new ArrayList<Stop>(WZData.with(this).getStops(parentStopId));
        int currentStopIndex = stopList.indexOf(stop);
        int newStopIndex = currentStopIndex-1;
        if(newStopIndex < 0)
        {	//go to end of list
        	newStopIndex = stopList.size()-1;
        }
        if(newStopIndex == stopList.size()-1)
        {	//tell the user we moved to the last point
        	Toast.makeText(this, R.string.poi_detail_navigation_to_end, Toast.LENGTH_SHORT).show();
        }
        
        if(ResTools.getBool("show_discover_below_detail", false, this))
		{
			// Clears the discover button animation before this screen is replaced.
			findViewById(R.id.poi_detail_overlay_depth_button).clearAnimation();
		}
        
        Stop previousStop = stopList.get(newStopIndex);
        Intent intent;
        // The activity class is chosen for the target stop by the current tour type, so a sibling
        // may open in a different detail screen.
        Class poiClass = WZData.with(this).getCurrentTourType().getPOIStartActivity(this, previousStop);
    	intent = new Intent(this, poiClass);
    	intent.putExtra("intent_node", previousStop.getId());
		// The parent id is passed on so the next detail screen keeps the same sibling list.
		intent.putExtra("stop_parent", parentStopId);
		
		if(ResTools.getBool("use_v2_audio_lib", false, this))
		{
			// Stops the v2 audio service so this stop's track does not keep playing once the
			// screen is replaced.
			PlayerServiceBridge.stop(this, MainAudioPlayerService.class);
		}
		
    	// The new detail is started and this one finished, so stepping through siblings replaces
    	// the screen instead of stacking up activities.
    	startActivity(intent);
    	finish();
    }
    
    protected void onPoiDetailNextClick()
    {
    	ArrayList<Stop> stopList = new ArrayList<Stop>(WZData.with(this).getStops(parentStopId));
        int currentStopIndex = stopList.indexOf(stop);
        // Wraps forward with modulo: with 4 siblings at index 3, (3+1)%4 = 0 and the "back to
        // start" toast appears. An unknown stop (-1) goes to index 0.
        int newStopIndex = (currentStopIndex + 1) % stopList.size();
        if(newStopIndex == 0)
        {
        	Toast.makeText(this, R.string.poi_detail_navigation_to_start, Toast.LENGTH_SHORT).show();
        }
        
        if(ResTools.getBool("show_discover_below_detail", false, this))
		{
			findViewById(R.id.poi_detail_overlay_depth_button).clearAnimation();
		}
        
        Stop nextStop = stopList.get(newStopIndex);
        Intent intent;
        Class poiClass = WZData.with(this).getCurrentTourType().getPOIStartActivity(this, nextStop);
    	intent = new Intent(this, poiClass);
    	intent.putExtra("intent_node", nextStop.getId());
		intent.putExtra("stop_parent", parentStopId);
		
		if(ResTools.getBool("use_v2_audio_lib", false, this))
		{
			PlayerServiceBridge.stop(this, MainAudioPlayerService.class);
		}
		
    	startActivity(intent);
    	finish();
    }
	
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// When alerts are enabled, only the notification item is added, and only if
		// notificationType is non-zero; the superclass menu is built only in the other branch. The
		// menu is shown either way.
		if (hasAlert() && ResTools.getBool("poi_details_has_alert",true,this))	
		{
			if(notificationType != 0)
			{
				addNotificationMenuItem(menu);
			}
		}
		else
		{
			super.onCreateOptionsMenu(menu);
		}
		
		return true;
	}
	
	/**
	 * Subclass hook; returning false makes the superclass build the options menu.
	 */
	protected boolean hasAlert()
	{
		return true;
	}
	
    
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		initializeLocation();
		
		// The footer is started only when one exists and the tour type wants it on detail screens.
		if(footer != null && WZData.with(this).getCurrentTourType().hasFooterInPOIDetails())
		{	
			footer.start();
			
			// Without a current tour identifier, the search and filter footer items are hidden.
			if(!WZData.hasCurrentTourIdentifier(this))
			{
				footer.setViewVisibility("Poi.search", View.GONE);
				footer.setViewVisibility("FilterTag", View.GONE);
			}
			
            // The ride book icons come from tour drawables; the button appears only when the
            // feature flag and the tour type both allow it.
            if(ResTools.getBool("is_ride_book_enabled", false, this) && WZData.with(this).getCurrentTourType().hasRideBookButton())
            {
                String tourId = WZData.with(this).getCurrentTour().getId();
                int resId =ResTools.getTourDrawableId(tourId, "module_footer_template_ic_ride_book", this); 
                int resIdOn =ResTools.getTourDrawableId(tourId, "module_footer_template_ic_ride_book_on", this);
                footer.setIcons("RideBook", resId, resIdOn);
                
                // The footer layout hides the ride book button until a screen shows it.
                footer.setViewVisibility("RideBook", View.VISIBLE);
            }
		}
	}
	
	/**
	 * Subclass hook; returning false skips creating the footer in initializeOnCreate.
	 */
	protected boolean hasFooter()
	{
		return true;
	}
	
	@Override
	protected void onResume() 
	{
	    super.onResume();
	    
	    initializeOnResume();
	    
	    // Two criteria are registered: the first favorite, and every 5 favorites or notes. When
	    // one is met, this activity is asked through askRideBookLogin; onPause clears them again.
	    RideBookManager.askLoginCriteria(Arrays.asList(
	    	(AskLoginCriteria)FirstFavoriteCriteria.newInstance(),
	        (AskLoginCriteria)EachXFavoriteOrNoteCriteria.newInstance(5)
	    ), this);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();	
		// Clears the criteria so a paused screen is not asked to show the login drawer.
		RideBookManager.resetLoginCriteria();
		
		// Playback is stopped on pause for both the module player and the current pager media.
		if(mediaPlayer != null)
		{
			mediaPlayer.stopMedia();
		}
		
		if(mMediaPager != null && mMediaPager.getCurrentMedia() != null)
		{
			mMediaPager.getCurrentMedia().stop();
		}
	}
	
	/**
	 * Runs on every resume, so the subclass view and the footer styling are rebuilt each time the
	 * screen returns. This needs footer to be non-null.
	 */
	protected void initializeOnResume() 
	{
		navigation.setLeftActiveView(getClass().getSimpleName());
		if (navigation.isActionBarEnable())
		{
			alertList.start(getAlertLayoutId());
		}
		
		checkForShare();
		
		// The subclass builds its view before the footer is restyled.
		initializeView();
		
		// color
		footer.setTitleColor("Poi.list",
				 	ResTools.getTourColor(WZData.with(this).getCurrentTour().getId(), "module_footer_text_color", null,this));
		footer.setTitleColor("Poi.map",
		 			ResTools.getTourColor(WZData.with(this).getCurrentTour().getId(), "module_footer_text_color", null,this));
		footer.setTitleColor("RideBook",
				    ResTools.getTourColor(WZData.with(this).getCurrentTour().getId(), "module_footer_text_color", null,this));
		footer.setTitleColor("POINavigation.discover", 
		        ResTools.getTourColor(WZData.with(this).getCurrentTour().getId(), "module_footer_text_color", null,this));
		footer.setTitleColor("POINavigation.next", 
		        ResTools.getTourColor(WZData.with(this).getCurrentTour().getId(), "module_footer_text_color", null,this));
		footer.setTitleColor("POINavigation.previous", 
		        ResTools.getTourColor(WZData.with(this).getCurrentTour().getId(), "module_footer_text_color", null,this));
		footer.setTitleColor("FilterTag", 
		        ResTools.getTourColor(WZData.with(this).getCurrentTour().getId(), "module_footer_text_color", null,this));
		
		footer.setIcons("Poi.list",
				        ResTools.getTourDrawableId(WZData.with(this).getCurrentTour().getId(), "module_footer_template_ic_list", this),
				        ResTools.getTourDrawableId(WZData.with(this).getCurrentTour().getId(), "module_footer_template_ic_list_on", this));
		
		 //the container does not contain any map or the current stop is not localizable
		if (!WZData.with(this).hasMap() || !WZData.with(this).isStopLocalizable(stop))
		{
			footer.setViewVisibility("Poi.map", View.GONE);
			footer.setViewAlignment("Poi.list", RelativeLayout.ALIGN_PARENT_RIGHT);
			footer.setViewAlignment("POINavigation.discover", 0, footer.getViewByTag("Poi.list").getId());
		}
		else
		{	//displayed
		    footer.setIcons("Poi.map",
				 		  ResTools.getTourDrawableId(WZData.with(this).getCurrentTour().getId(), "module_footer_template_ic_map", this),
				 		  ResTools.getTourDrawableId(WZData.with(this).getCurrentTour().getId(), "module_footer_template_ic_map_on", this));
		    // A resource can override the map item title; without it the footer keeps its default
		    // title.
		    String poiMapTitle = ResTools.getString("poi_map_footer_overridden_title", this);
		    
		    if(poiMapTitle != null)
		    {
		    	footer.setViewTitle("Poi.map", poiMapTitle);
		    }
		    
		    // The localize image replaces the map icon, with the same pressed-before-wildcard
		    // order used for the navigation buttons.
		    if(ResTools.getBool("use_localize_button_in_poi_footer", false, this))
		    {
		    	int footerWidth = getResources().getDimensionPixelSize(R.dimen.icon_drawable_max_size);
                if (!ResTools.getBool("is_icon_above_title_in_footer", true, this))
                {
                    footerWidth = getResources().getDimensionPixelSize(R.dimen.footer_height);
                }
                
	    		Drawable backgroundDrawable = ResTools.getDrawable("ihm_data_common_bt_localize", this);
                Drawable backgroundDrawablePressed = ResTools.getDrawable("ihm_data_common_bt_localize_on", this);
                
                StateListDrawable backgroundStateDrawable = new StateListDrawable();
                
                if (backgroundDrawablePressed != null)
                {
                    int[] statePressed = { android.R.attr.state_pressed };
                    backgroundStateDrawable.addState(
                            statePressed,
                            Tools.resizeDrawableForMaxSize(this, (BitmapDrawable)backgroundDrawablePressed, footerWidth));
                }
                if (backgroundDrawable != null)
                {
                    int[] stateNormal = StateSet.WILD_CARD;
                    backgroundStateDrawable.addState(
                            stateNormal,
                            Tools.resizeDrawableForMaxSize(this, (BitmapDrawable)backgroundDrawable, footerWidth));
                }
                
                footer.setViewDrawableTop("Poi.map", backgroundStateDrawable);
            }
		}
		
		if (!WZData.with(this).getCurrentTourType().hasListButton() || ResTools.getBool("hide_list_button_in_poi_detail", false, this))
    	{
    	    footer.setViewVisibility("Poi.list", View.GONE);
    	    
    	    //Auto center discover
    	    if(footer.getViewByTag("Poi.map").getVisibility() ==  View.GONE)
            {
    	    	footer.setViewAlignment("POINavigation.discover", RelativeLayout.ALIGN_PARENT_RIGHT);
            }
    	}
		
		if (!ResTools.getBool("poi_can_be_filtered",false,this))
		{
			footer.setViewVisibility("FilterTag", View.GONE);
		}
		
		// Template customization runs last, so it applies after all the defaults set above.
		if (WZData.with(this).getCurrentTourType().hasFooterInPOIDetails())
			WZTemplate.customizeFooter(footer, this);
	}

	/**
	 * Sets the share icon only when a share URL or hashtag resource exists and "can_share_poi" is
	 * on.
	 */
	private void checkForShare() 
	{
		String shareUrl = ResTools.getString("bundledata_shareurl", this);
		String shareHashTag = ResTools.getString("bundledata_sharehashtag", this);
	    
		if ((shareUrl != null || shareHashTag != null) && ResTools.getBool("can_share_poi", true, this))
		{
			int resId =getResources().getIdentifier("module_footer_template_ic_share", "drawable", getPackageName());
			int resIdOn =getResources().getIdentifier("module_footer_template_ic_share_on", "drawable", getPackageName());
			StateListDrawable drawable = new StateListDrawable();
			// The added flag keeps an empty StateListDrawable from replacing the share icon when
			// neither drawable resource exists.
			boolean added = false; 
			
			int footerWidth = getResources().getDimensionPixelSize(R.dimen.icon_drawable_max_size);
	        if (!ResTools.getBool("is_icon_above_title_in_footer", true, this))
	        {
	            footerWidth = getResources().getDimensionPixelSize(R.dimen.footer_height);
	        }
				
			if (resIdOn!=0)
			{
				drawable.addState(
						new int[] { android.R.attr.state_pressed },
						Tools.resizeDrawableForMaxSize(this, resIdOn, footerWidth));
				added = true;
			}
			if (resId!=0)
			{
				drawable.addState(
						StateSet.WILD_CARD,
						Tools.resizeDrawableForMaxSize(this, resId, footerWidth));
				added = true;
			}
			
			if (added)
			{
				footer.setViewDrawableTop(ModuleShareActivity.class.getSimpleName(), drawable);
			}
		}
	}
	
	protected void initializeViewpager() 
	{
		if(ResTools.getBool("use_old_media_system",true,this))
		{
			initializeOldViewpager();
		}
		else
		{
			// Libs icons
	    	Drawable imageFullscreenCustom = ResTools.getDrawable("ihmdata_theme_media_fullscreen_image_src", this);
			
			// The pager is built from the stop's medias in MediaUtils, with an optional custom
			// fullscreen icon, and starts at pagerCurrentPos.
			mMediaPager = new MediaPager(this, this, this, mMediaUtils.getMedias(), R.id.pager, imageFullscreenCustom);
			mMediaPager.mustCrop(ResTools.getBool("center_crop_carousel_images_poi", false, this));
			mMediaPager.start(pagerCurrentPos, true);
			
			CirclePageIndicator circlePageIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
			// The dot indicator is shown only for more than one media.
			if(mMediaPager.getMedias().size() > 1)
			{
				circlePageIndicator.setVisibility(View.VISIBLE);
				circlePageIndicator.setViewPager(mMediaPager.getViewPager(), 0);
				// The indicator becomes the pager's page listener, so mMediaPager gets page
				// changes forwarded through it.
				circlePageIndicator.setOnPageChangeListener(mMediaPager);
			}
			else
			{
				 circlePageIndicator.setVisibility(View.GONE);
			}
			
			// Called directly so pagerCurrentPos and the legend match the starting page.
			onPageSelected(pagerCurrentPos);
		}
	}

	private void initializeOldViewpager()
	{
		ArrayList<Asset> assetList = null;
		
		String pathName = WZData.with(this).getCurrentTour().getId().replace(":", "-");
		String path = "file://" + Tools.getLocalFilesPath(this) + pathName;
		
		assetList = WZData.with(this).getAssetListByUsage(stop, "image/");
		
		// The lists are cleared first because this runs on every resume and would otherwise gain
		// duplicate entries.
		imagesArray.clear();
		imagesDescriptionArray.clear();
		imagesTitleArray.clear();
		
		if(assetList != null && !assetList.isEmpty())
		{
			for(Asset asset : assetList)
			{
				imagesArray.add(path + asset.getSource().getUri());
				Property titleProperty = WZData.with(this).getPropertyByName(asset, "metadata", "title");
				imagesTitleArray.add(titleProperty == null ? null : titleProperty.getText());
				Property descriptionProperty = WZData.with(this).getPropertyByName(asset, "metadata", "description");
				imagesDescriptionArray.add(descriptionProperty == null ? null : descriptionProperty.getText());
			}
			
			if(imagesArray != null && !imagesArray.isEmpty())
			{
				carousel = new ModuleImageCarousel(this, imagesArray, getCarouselIndicator());
				carousel.mustCrop(ResTools.getBool("center_crop_carousel_images_poi", false, this));
				
				if(carousel != null)
				{
					carousel.start(pagerCurrentPos, true);
					onPageSelected(pagerCurrentPos);
				}
			}
		}
	}
	
	/**
	 * Subclass hook for the carousel indicator style; circles by default.
	 */
	protected ModuleImageCarousel.IndicatorType getCarouselIndicator() 
	{
		return ModuleImageCarousel.IndicatorType.CIRCLE;
	}
	
    public void onFooterIconListClick(View v)	
    {
    	// Opens the selection screen on its list tab for the same parent.
    	Intent intent = POISelectionActivity.getIntentFor(this, "list_tag");
    	
    	// add parent stop 
    	intent.putExtra("stop_parent",parentStopId);
    	
    	if(WZData.with(this).getCurrentTourType().equals(TourType.SDI))
    	{
    		// For SDI tours, CLEAR_TOP goes back to a selection screen already in the stack
    		// instead of stacking a new one.
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	}
    	
    	startActivity(intent);
    }
    
    public void onFooterIconMapClick(View v)
    {
    	// The map tab gets both the current stop id and its parent id.
    	Intent intent = POISelectionActivity.getIntentFor(this, "map_tag");
    	
    	// add node
    	intent.putExtra("intent_node",stop.getId());
    	// add parent stop 
    	intent.putExtra("stop_parent",parentStopId);
    	
    	// CLEAR_TOP is used when up navigation is enabled or for SDI and geolocalized game tours.
    	if(ResTools.getBool("use_up_navigation", false, this) 
    			|| WZData.with(this).getCurrentTourType().equals(TourType.SDI) 
    			|| WZData.with(this).getCurrentTourType().equals(TourType.GEOLOCALIZED_GAME))
    	{
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	}
    	
    	startActivity(intent);
    }
    
    public void onFooterIconKeyboardClick(View v){
    	
    	startActivity(POISelectionActivity.getIntentFor(this, "search_tag"));
    }
    
    @Override
    public void onFooterIconRideBookClick(View v)
    {
    	// Each click marks the current stop as a favorite for the current tour.
    	FavoriteManager.setFavorite(this, true, WZData.with(this).getCurrentTour().getId(), stop.getId());
    	
    	int totalEntries = FavoriteManager.getFavoriteEntryCount(this);
    	// The dialog appears only when the total favorite count is exactly 1, which is the first
    	// ride book entry; later additions show a short toast.
    	if(totalEntries == 1)
    	{
    		FirstRideBookEntryDialogFragment.newInstance().show(getSupportFragmentManager(), FirstRideBookEntryDialogFragment.class.getSimpleName());
    	}
    	else
    	{
    		Toast.makeText(this, R.string.ride_book_first_add_text_short, Toast.LENGTH_SHORT).show();
    	}
    }

    /** Media player: only the first audio media is used **/
    protected void initializeMediaPlayer() 
    {
    	// New system: the medias are scanned in order and only the first audio one is used,
    	// because the loop returns after handling it. If no audio exists, nothing is set up. The
    	// old system chooses its media itself.
    	if(!ResTools.getBool("use_old_media_system",true,this))
		{
			for(AbstractMedia m : mMediaUtils.getMedias())
			{	
				if(m.isAudio())
				{
					if (ResTools.getBool("use_v2_audio_lib", false, this)) {
						// The v2 player layout is inflated into the poi_detail_media container.
						View playerInclude = getLayoutInflater().inflate(R.layout.view_audio_player_v2, (ViewGroup) findViewById(R.id.poi_detail_media));
						SeekBar audioSeekbar = ((SeekBar) playerInclude.findViewById(R.id.audio_player_seek_bar));

						Bitmap progressThumb = BitmapFactory.decodeResource(getResources(), R.drawable.progress_thumb);
						int sizeInPixel = com.obterio.module.map.Tools.dpToPx(this, 28);
						Bitmap progressThumbResized = Bitmap.createScaledBitmap(progressThumb, sizeInPixel, sizeInPixel, false);
						// createScaledBitmap can return the same bitmap when the size already
						// matches; recycling it in that case would break the thumb, so only a
						// distinct original is recycled.
						if (progressThumb != progressThumbResized)
						{
							progressThumb.recycle();
						}
						audioSeekbar.setThumb(new BitmapDrawable(getResources(), progressThumbResized));

						playerInclude.setVisibility(View.VISIBLE);
						PlayerView playerViewV2 = (PlayerView) playerInclude.findViewById(R.id.player_view_v2);
						// The track is built from the media's title, description, id and path.
						playerViewV2.attachTrackData(TrackData.Builder.trackData()
								.withTitle(m.getTitle())
								.withSubtitle(m.getDescription())
								.withTrackId(m.getId())
								.withUri(m.getPath())
								.build()
						);
					}
					else {
						UriMediaProvider mp = new UriMediaProvider(m.getPath(), m.getId(), m.isAudioLoop());

						// The module player attaches to the poi_detail_media container and loops
						// if the media says so; it starts playing unless "auto_play_media" is off.
						mediaPlayer = ModuleMediaPlayer.getInstance(this, R.id.poi_detail_media);
						mediaPlayer.initializeMediaPlayer(mp, createMediaPlayerGraphicConfiguration());

						if (mediaPlayer != null && ResTools.getBool("auto_play_media", true, this)) {
							mediaPlayer.playMedia();
						}
					}
					return;
				}
			}
		}
		else
		{
			initializeOldMediaPlayer();
		}
    }
    
	/**
	 * Picks one media by priority: video, then audio, then YouTube. A later kind is looked up only
	 * when the earlier ones are missing, and an "audio/loop" asset is checked only when an audio
	 * asset exists. For example, a stop with audio and audio/loop assets plays the audio file on a
	 * loop.
	 */
	protected void initializeOldMediaPlayer() 
	{
		MediaProvider mediaProvider = null;
		Asset assetVideo = null;
		Asset assetAudio = null;
		Asset assetAudioLoop = null;
		Asset assetYoutube = null;
		
		String pathName = WZData.with(this).getCurrentTour().getId().replace(":", "-");
		String path = "file://" + Tools.getLocalFilesPath(this) + pathName;
		
		mediaPlayer = ModuleMediaPlayer.getInstance(this, R.id.poi_detail_media);
		
		assetVideo = WZData.with(this).getAssetRefByUsage(stop, "video/");
		if(assetVideo == null)
		{
			assetAudio = WZData.with(this).getAssetRefByUsage(stop, "audio/");
		}
		if(assetAudio != null)
		{
			assetAudioLoop = WZData.with(this).getAssetRefByUsage(stop, "audio/loop");
		}
		if(assetVideo == null && assetAudio == null)
		{
			assetYoutube = WZData.with(this).getAssetRefByUsage(stop, "videoyt/");
		}
		
		if(assetVideo != null)
		{
			SurfaceView media = (SurfaceView) findViewById(R.id.media_player_surface);
			String mediaPath = path + assetVideo.getSource().getUri();
			// Video needs the surface view from the layout to render on.
			mediaProvider = new UriMediaProvider(mediaPath, assetVideo.getId(), media);
		}
		else if(assetAudio != null)
		{
			String mediaPath = path + assetAudio.getSource().getUri();
			mediaProvider = new UriMediaProvider(mediaPath, assetAudio.getId(), assetAudioLoop != null);
		}
		else if(assetYoutube != null)
		{
			// YouTube uses the source uri as is, without the local file prefix.
			String mediaPath = assetYoutube.getSource().getUri();
			mediaProvider = new YoutubeMediaProvider(mediaPath);
		}
		
		if(mediaProvider != null)
		{
			mediaPlayer.initializeMediaPlayer(mediaProvider, createMediaPlayerGraphicConfiguration());
		}
		
		// Playback may be requested even when no provider was set up.
		if(mediaPlayer != null && ResTools.getBool("auto_play_media", true, this))
		{
			mediaPlayer.playMedia();
		}
	}
	
	/**
	 * Player colors and corner radius come from resources; the progress drawable is set only when
	 * the tour defines one, with a positive id.
	 */
	protected GraphicConfiguration createMediaPlayerGraphicConfiguration()
	{
		GraphicConfiguration graphicConfiguration = new GraphicConfiguration();
		graphicConfiguration.setBackgroundColor(getResources().getColor(R.color.media_player_control_background_color));
		graphicConfiguration.setTimeTextColor(getResources().getColor(R.color.media_player_control_text_color));
		graphicConfiguration.setCornerRadius(ResTools.getDimensInPixel("player_corner_radius", this));
		int progressDrawableId = ResTools.getTourDrawableId(WZData.with(this).getCurrentTour().getId(), "player_progress", this);
		if(progressDrawableId > 0)
		{
			graphicConfiguration.setProgressDrawableResId(progressDrawableId);
		}
		return graphicConfiguration;
	}
	
	/**
	 * ViewPager implementation
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// Only for compatibility
	}
	
	/**
	 * ViewPager implementation
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Only for compatibility
	}
	
	/**
	 * ViewPager implementation
	 */
	@Override
	public void onPageSelected(int position)
	{
		// The position is stored first so fullscreen launches and rebuilt pagers reuse it.
		pagerCurrentPos = position;
		
		if(mPagerDescriptionTextView != null)
		{
			// The legend is hidden and cleared when legends are turned off or the position has no
			// entry in the description list.
			if (!ResTools.getBool("show_poi_image_legend", true, this) ||
					imagesDescriptionArray == null || position < 0 || position >= imagesDescriptionArray.size())
			{
				mPagerDescriptionTextView.setVisibility(View.GONE);
				mPagerDescriptionTextView.setText(null);
				return;
			}
			
			String description = imagesDescriptionArray.get(position);
			// A null or empty description hides the legend instead of showing an empty label.
			if(description != null && !description.isEmpty())
			{
				mPagerDescriptionTextView.setText(description);
				mPagerDescriptionTextView.setVisibility(View.VISIBLE);
			}
			else
			{
				mPagerDescriptionTextView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * OnClickListener implementation: opens the media in fullscreen
	 */
	@Override
	public void onClick(View view) {
		if (view==null)
		{
			return;
		}
		
		// The old system sends the three parallel image lists; the new system sends the media
		// objects and the stop id.
		if(ResTools.getBool("use_old_media_system",true,this))
		{
			Intent intent = new Intent(this, OldFullScreenActivity.class);
				
			intent.putExtra("intent_resources", imagesArray);
			intent.putExtra("intent_descriptions", imagesDescriptionArray);
			intent.putExtra("intent_titles", imagesTitleArray);
			intent.putExtra("intent_media_position", pagerCurrentPos);
			
			startActivity(intent);
		}
		else
		{
			if(mMediaPager != null)
			{	
				// The current media is stopped so it does not keep playing behind the fullscreen
				// screen.
				mMediaPager.getCurrentMedia().stop();
			}
			
			Intent intent = new Intent(this, FullScreenActivity.class);
			
			intent.putParcelableArrayListExtra("intent_medias", mMediaPager.getMedias());
			intent.putExtra("intent_node", stop.getId());
			intent.putExtra("intent_media_position", pagerCurrentPos);
			
			startActivity(intent);
		}
	}
	
	// On click can be used to show a video on a video view
	// the tag is used as the id of the asset
	public void onVideoFullScreenClick(View view)
	{
		// The clicked view's tag must hold an asset id; an unknown id does nothing.
		Intent intent = null;
		String pathName = null;
		String path = null;
		Asset asset = null;
		Property propertySubject = null;
		Property propertyDescription = null;
		
		asset = WZData.with(this).getAsset((String)view.getTag());
		
		if(asset != null)
		{
			pathName = WZData.with(this).getCurrentTour().getId().replace(":", "-");
			// Same local path rule as the carousel: the tour folder with ':' replaced by '-', plus
			// the asset uri.
			path = "file://" + Tools.getLocalFilesPath(this) + pathName + asset.getSource().getUri();
			propertySubject = WZData.with(this).getPropertyByName(asset, "metadata", "title");
			propertyDescription = WZData.with(this).getPropertyByName(asset, "metadata", "description");
	
			intent = new Intent(this, OldFullScreenActivity.class);
			
			intent.putExtra("intent_video_resource", path);
			
			// Title and description extras are added only when the asset has those metadata
			// properties.
			if(propertyDescription != null)
			{
				intent.putExtra("intent_video_description", propertyDescription.getText());
			}
			if(propertySubject != null)
			{
				intent.putExtra("intent_video_title", propertySubject.getText());
			}
			
			startActivity(intent);
		}
	}

	/**
	 * OnModuleMediaPlayerListener implementation
	 */
	
	@Override
	public void onModuleMediaPlayerPlay() {
		// The player controls are shown when playback starts and hidden again on stop.
		if(mediaPlayer != null)
		{
			mediaPlayer.showMediaPlayer();
		}
	}

	@Override
	public void onModuleMediaPlayerPause() {
		// Only for compatibility
		
	}

	@Override
	public void onModuleMediaPlayerStop() {
		if(mediaPlayer != null)
		{
			mediaPlayer.hideMediaPlayer();
		}
	}

	@Override
	public void onModuleMediaPlayerProgress(int progress) {
		// Only for compatibility
		
	}
	
	@Override
	public void onModuleMediaPlayerComplete() {
		// Only for compatibility
		
	}

	@Override
	public void onModuleMediaPlayerStateButtonClicked(View buttonView) {
		// Only for compatibility
		
	}

	@Override
	public void onModuleMediaPlayerError(String errorMessage) {
		// Player errors are only logged under this class's TAG.
		Log.e(TAG, errorMessage);
	}
	
	/**
	 * Same as the two-argument version, without restoring a saved tab.
	 */
	protected Intent getPOISelectionIntentFor(Stop stop){
		
		return getPOISelectionIntentFor(stop, false);
	}
    /**
     * Uses the first child stop that has a geoloc/map property as the map. For a stop with a map
     * the default tab is map, unless "start_discover_with_list" is set; without a map it is list.
     * With saveTab, the last tab saved for this stop wins.
     */
    protected Intent getPOISelectionIntentFor(Stop stop, boolean saveTab){
    	
    	String map = null;
		Intent intent;
		
		if (stop!=null)
		{
	    	ArrayList<StopRef> stopRefList = stop.getStopRefList();
			if(stopRefList != null && !stopRefList.isEmpty())
			{
				for(StopRef stopRef : stopRefList)
				{
					// The first child with a map ends the loop, so later children are not checked.
					Stop inStop = WZData.with(this).getStop(stopRef.getId());
					if(WZData.with(this).getPropertyByName(inStop, "geoloc", "map") != null)
					{
						map = WZData.with(this).getPropertyByName(inStop, "geoloc", "map").getText();
						break;
					}
				}
			}

			String defaultTag = "list_tag";
			if(map != null)
			{
				if (!ResTools.getBool("start_discover_with_list", false, this))
				{
					defaultTag = "map_tag";
				}
			}
			if(saveTab)
			{
				defaultTag = PoiSelectionTabSaver.retrieveLastTabFor(this, stop, defaultTag);
			}
			
			intent = POISelectionActivity.getIntentFor(this, defaultTag);
			// The stop itself becomes the parent of the selection screen, and its map, possibly
			// null, is passed along.
			intent.putExtra("stop_parent", stop.getId());
			intent.putExtra("intent_map", map);				
		}
		else
		{
			// Without a stop the default tab follows only the resource flag, and no parent or map
			// extras are added.
			String defaultTag = "list_tag";
			if (!ResTools.getBool("start_discover_with_list", false, this))
			{
				defaultTag = "map_tag";
			}
			
			if(saveTab)
			{
				defaultTag = PoiSelectionTabSaver.retrieveLastTabFor(this, null, defaultTag);
			}
			
			//default (map or list  depending of the resource)
			intent = POISelectionActivity.getIntentFor(this, defaultTag);				
		}
		
		return intent;
    }

    @Override
    protected void hierachicalUp()
    {
    	Stop parent;
    	// Up navigation depends on the current stop's parent. With no parent, or a parent with
    	// exactly one child, the screen just closes; otherwise it opens the parent's selection
    	// screen on its saved tab and closes.
    	parent = WZData.with(this).getStopParent(stop.getId());
    	if (parent==null)
    	{
    		finish();
    	}
    	else
    	{
    		if (parent!=null && parent.getStopRefList().size()==1)
    		{
    			finish();
    		}
    		else
    		{
    			startActivity(getPOISelectionIntentFor(parent, true));
    			finish();
    		}
    	}
    }
    
    @Override
    public void askRideBookLogin()
    {
    	// Posts to the UI thread so the drawer is shown from the main thread whichever thread
    	// makes this call.
    	this.runOnUiThread(new Runnable()
    	{
	    	public void run()
	    	{
				RideBookLoginDrawer.show(AbstractPoiDetail.this, navigation);
	    	}
    	});
    }
    
    public void onStartZipGameClick(View v)
    {
    	// The clicked view's tag must hold a GameZipMedia; its id is sent as the asset to play.
    	GameZipMedia gameZipMedia = (GameZipMedia) v.getTag();
    	Intent intent = new Intent(this, PoiGameActivity.class);
    	intent.putExtra("intent_node", stop.getId());
    	intent.putExtra("intent_asset", gameZipMedia.getId());
    	startActivity(intent);
    }
    
    public void onStartQuizGameClick(View v)
    {
    	// The quiz screen gets only the current stop id.
    	Intent intent = new Intent(this, GameQuizzActivity.class);
    	intent.putExtra("intent_node", stop.getId());
    	startActivity(intent);
    }
	
	/**
	 * Layout id handed to the navigation helper in initializeOnCreate.
	 */
	protected abstract int getContentViewLayoutId();
	
	/**
	 * Called on every resume before the footer is styled; it builds the subclass views.
	 */
	protected abstract void initializeView();
	
	/**
	 * When true, handleIntent marks the stop as read and saves it on the dashboard.
	 */
	protected abstract boolean mustSetStopStatusToVisited();
}
