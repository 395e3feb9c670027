/*
 * Shows the detail screen for one stop (a point of interest) and wires the actions around it.
 * initializeView inflates the detail layout into the main frame, either directly or inside a
 * DiscoverBelowDetailView. It fills title, subtitle and description from the stop and current tour
 * data fetched through WZData, styled by ResTools flags. It then runs extraChecks, which uses
 * views inflated there to set up game, sub-stop and linked-tour controls. Click handlers start
 * other screens with "intent_node", "intent_tour" and "stop_parent" extras and read the inherited
 * stop field, while the overlay discover button's fade state is kept in mIsOverlayButtonVisible.
 */
package com.obterio.calvaza.application.template.activities.poi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.obterio.module.databinding.results.Asset;
import com.obterio.module.databinding.results.Property;
import com.obterio.module.databinding.results.Stop;
import com.obterio.module.databinding.results.StopRef;
import com.obterio.module.databinding.results.Title;
import com.obterio.module.databinding.results.TourMLRef;
import com.obterio.module.mediaplayer.interfaces.OnModuleMediaPlayerListener;
import com.obterio.module.share.ModuleShareActivity;
import com.obterio.calvaza.application.template.R;
import com.obterio.calvaza.application.template.activities.game.GameAlphaActivity;
import com.obterio.calvaza.application.template.activities.game.GameQuizzActivity;
import com.obterio.calvaza.application.template.activities.game.OldHtmlGameActivity;
import com.obterio.calvaza.application.template.activities.game.CalvazaGameActivity;
import com.obterio.calvaza.application.template.activities.poi.rideBook.RideBookNotesActivity;
import com.obterio.calvaza.application.template.activities.ride.choice.GridChoiceActivity;
import com.obterio.calvaza.application.template.activities.ride.choice.SliderChoiceActivity;
import com.obterio.calvaza.application.template.activities.ride.detail.AbstractRideDetailActivity;
import com.obterio.calvaza.application.template.tools.Tools;
import com.obterio.calvaza.application.template.tools.i18n.I18N;
import com.obterio.calvaza.application.template.tools.resources.ResTools;
import com.obterio.calvaza.application.template.tools.calvaza.WZData;
import com.obterio.calvaza.application.template.views.DiscoverBelowDetailView;
import com.calvaza.ridebook.managers.FavoriteManager;
import com.calvaza.ridebook.managers.NoteManager;

import io.fabric.sdk.android.Fabric;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class PoiDetailActivity<T> extends AbstractPoiDetail<T> implements ViewPager.OnPageChangeListener, OnModuleMediaPlayerListener, View.OnTouchListener, DiscoverBelowDetailView.DiscoverBelowDetailViewListener {
	
	private static final String TAG = PoiDetailActivity.class.getCanonicalName();

//ihm android
	private DiscoverBelowDetailView discoverBelowDetailView;
//data
	private boolean mIsOverlayButtonVisible = true;
	
	/**
	 * Game launchers are kept as Runnables so checkForOldGame can pick one, then either run it at
	 * once or attach it to the start button; this one and the old HTML game pass the stop id as
	 * "intent_node".
	 */
	private Runnable startGameQuizz = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "Start Quizz Game ...");
			startActivity(new Intent(PoiDetailActivity.this, GameQuizzActivity.class).putExtra("intent_node", stop.getId()));
		}
	};
	
	private Runnable startOldHtmlGame = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "Start Old HTML Game ...");
			startActivity(new Intent(PoiDetailActivity.this, OldHtmlGameActivity.class).putExtra("intent_node", stop.getId()));
		}
	};
	
	/**
	 * Unlike the other launchers, this passes the id of the stop's "image-game/camera" asset
	 * rather than the stop id; checkForOldGame picks it only after that same lookup returned
	 * non-null.
	 */
	private Runnable startGameAlpha = new Runnable() {
		@Override
		public void run() {
			String assetId = WZData.with(PoiDetailActivity.this).getAssetRefByUsage(stop, "image-game/camera").getId();
			startActivity(new Intent(PoiDetailActivity.this, GameAlphaActivity.class).putExtra("intent_asset", assetId));
		}
	};
	
	@Override
	protected void onPause(){
		super.onPause();
		
		if(imagesArray != null){
			imagesArray.clear();
		}
		if(imagesDescriptionArray != null){
			imagesDescriptionArray.clear();
		}
		
		if(carousel != null){
			carousel.stop();
		}
	}
	
	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_poi_detail_default;
	}

	
	@SuppressWarnings("incomplete-switch")
	public void onFavoriteClick(View v) {
		if (v.isSelected()) {
			v.setSelected(false);
			FavoriteManager.setFavorite(this, false, WZData.with(this).getCurrentTour().getId(), stop.getId());
		} else {
			v.setSelected(true);
			FavoriteManager.setFavorite(this, true, WZData.with(this).getCurrentTour().getId(), stop.getId());
		}
	}
	
	/**
	 * Opens the notes screen scoped to this stop within the current tour.
	 */
	public void onNotesClick(View v) {
		Intent intent = new Intent(this, RideBookNotesActivity.class);
		intent.putExtra("intent_tour", WZData.with(this).getCurrentTour().getId());
		intent.putExtra("intent_node", stop.getId());
		startActivity(intent);
	}

	@Override
	protected void initializeView() {
		if(stop != null){
			FrameLayout mainView = (FrameLayout)findViewById(R.id.poi_detail_mainview);
			if(mainView != null){
				LayoutInflater li = LayoutInflater.from(this);
				View detailsView = null;
				// Inflated without a parent so it can be added straight to the frame or handed to
				// DiscoverBelowDetailView to host.
				detailsView = li.inflate(R.layout.inc_poi_details, null, false);
				
				// Clearing first makes a repeated call replace the detail view instead of stacking
				// a second copy.
				mainView.removeAllViews();
				
				if(ResTools.getBool("show_discover_below_detail", false, this)){
					discoverBelowDetailView = new DiscoverBelowDetailView(this, stop.getId(), detailsView);
					discoverBelowDetailView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
					discoverBelowDetailView.setListener(this);
					mainView.addView(discoverBelowDetailView);
				}else{
					mainView.removeAllViews();
					mainView.addView(detailsView);
				}
				
				// All lookups go through mainView, so they find the same ids whether the details
				// sit directly in the frame or inside the discover container.
				mPagerDescriptionTextView = (TextView) mainView.findViewById(R.id.poi_detail_pager_description);
				TextView title = (TextView) mainView.findViewById(R.id.poi_detail_title);
				TextView subTitle = (TextView) mainView.findViewById(R.id.poi_detail_subtitle);
				TextView description = (TextView) mainView.findViewById(R.id.poi_detail_description);
				TextView richDescription = (TextView) mainView.findViewById(R.id.poi_detail_rich_description);
				
				ScrollView scrollView = (ScrollView) mainView.findViewById(R.id.poi_detail_scrollview);
				
				// The description strip takes the tour's title color with 0 as the fallback.
				if(ResTools.getBool("use_ride_title_color_for_media_description_in_poi_details", false, this)){
					int descriptionBGColor = ResTools.getTourColor(WZData.with(this).getCurrentTour().getId(), "ihmdata_store1_titre_color", 0, this);
					mPagerDescriptionTextView.setBackgroundColor(descriptionBGColor);
				}
				
				// Moves the ride name block above the title. In a LinearLayout the container is
				// reinserted at index 0 without a bottom margin; in a RelativeLayout the title is
				// placed below it, the container's BELOW rule is cleared and its bottom margin
				// moves to the title, so the gap after the pair stays the same. Other parent types
				// are left unchanged.
				if(ResTools.getBool("display_ride_name_above_poi_title", false, this)){
					View subTitleContainer = mainView.findViewById(R.id.poi_detail_subtitle_container);
					
					if(subTitleContainer.getParent() instanceof LinearLayout){
						LinearLayout parentView = (LinearLayout)subTitleContainer.getParent();
						parentView.removeView(subTitleContainer);
						((LinearLayout.LayoutParams)subTitleContainer.getLayoutParams()).bottomMargin = 0;
						parentView.addView(subTitleContainer, 0);
					}else if(subTitleContainer.getParent() instanceof RelativeLayout){
						RelativeLayout.LayoutParams titleLP = (RelativeLayout.LayoutParams)title.getLayoutParams();
						RelativeLayout.LayoutParams subtitleLP = (RelativeLayout.LayoutParams)subTitleContainer.getLayoutParams();
						titleLP.addRule(RelativeLayout.BELOW, subTitleContainer.getId());
						subtitleLP.addRule(RelativeLayout.BELOW, 0);
						titleLP.bottomMargin = subtitleLP.bottomMargin;
						subtitleLP.bottomMargin = 0;
					}
				}
				
				initializeViewpager();
				initializeMediaPlayer();
				
				// Shown only when the tour metadata has a non-null creator text; a tour color of 0
				// is treated as unset and keeps the layout's text color.
				TextView rideCreator = (TextView)mainView.findViewById(R.id.ride_detail_creator);
				if(rideCreator != null){
					Property creatorProp = WZData.with(this).getPropertyByName(WZData.with(this).getCurrentTour().getTourMetadata(), "metadata", "creator");
					if(rideCreator != null && creatorProp != null && creatorProp.getText() != null){
						rideCreator.setText(creatorProp.getText());
						rideCreator.setVisibility(View.VISIBLE);
						int color = ResTools.getTourColor(WZData.with(this).getCurrentTour().getId(), "ihmdata_store1_titre_color", 0, this);
						if(color != 0){
							rideCreator.setTextColor(color);
						}
					}
				}
				
				// getIdentifier returns 0 when the resource does not exist, so those flags keep
				// their current values; an existing resource must hold an integer string, and only
				// 1 enables the matching icon below.
				int showFavoritesIconRes = getResources().getIdentifier("bundledata_showfavoriteicon","string", getPackageName());
				int showNotesIconRes = getResources().getIdentifier("bundledata_shownotesicon","string", getPackageName());
				int showSharePoiRes = getResources().getIdentifier("bundledata_showsharepoi","string", getPackageName());
		
				if(showFavoritesIconRes != 0)
					showFavoritesIcon = Integer.parseInt(getResources().getString(showFavoritesIconRes));
				if(showNotesIconRes != 0)
					showNotesIcon = Integer.parseInt(getResources().getString(showNotesIconRes));
				if(showSharePoiRes != 0)
					showSharePoi = Integer.parseInt(getResources().getString(showSharePoiRes));
				
				// The share icon needs both the share config flag and a bundle value of 1.
				if(ResTools.getBool("can_share_poi_in_details",false, this) && showSharePoi == 1){
		            View shareView = findViewById(R.id.poi_action_share);
		            if(shareView != null){
		            	shareView.setVisibility(View.VISIBLE);
		            }
				}
				
				// Seeding the selected state from the stored favorite keeps onFavoriteClick
				// toggling the right way.
				if(ResTools.getBool("can_set_poi_in_favorites", false, this) && showFavoritesIcon == 1){
	                View favoriteView = findViewById(R.id.poi_action_favorite);
	                if(favoriteView != null){
	                	favoriteView.setVisibility(View.VISIBLE);
	                	if (FavoriteManager.isFavorite(this, WZData.with(this).getCurrentTour().getId(), stop.getId())) {
	        				favoriteView.setSelected(true);
	        			} else {
	        				favoriteView.setSelected(false);
	        			}
	                }
				}
			
				// The bubble shows the number of notes not deleted for this stop: 3 notes shows
				// "3", while 0 hides the bubble.
				if(ResTools.getBool("can_add_notes_to_poi", false, this) && showNotesIcon == 1){
		            View notesView = findViewById(R.id.poi_action_notes);
		            TextView notesBubbleView = (TextView)findViewById(R.id.poi_action_notes_bubble);
		            if(notesView != null){
		            	notesView.setVisibility(View.VISIBLE);
		            	if(notesBubbleView != null){
		            		int count = NoteManager.getNoteCountNotDeleted(this, WZData.with(this).getCurrentTour().getId(), stop.getId());
		            		if (count > 0) {
		            			notesBubbleView.setVisibility(View.VISIBLE);
		            			notesBubbleView.setText(String.valueOf(count));
		            		} else {
		            			notesBubbleView.setVisibility(View.GONE);
		            		}
		            	}
		            }
		        }
				
				// Title source order: a non-empty rich text title rendered as HTML (with "<br />"
				// rewritten to "<br>"), else the plain title in the current language. If neither
				// exists the layout's own text stays. Both branches apply the same font, gravity
				// and non-zero color.
				Property richTitleProp = WZData.with(this).getPropertyByName(stop, "richtext", "title");
				if(title != null && (richTitleProp != null && richTitleProp.getText() != null && !richTitleProp.getText().isEmpty())){
					title.setText(Html.fromHtml(richTitleProp.getText().replace("<br />", "<br>")));
					title.setTypeface(ResTools.getTypeFace("ihmdata_poi_title_fontfamily", "ihmdata_poi_title_fontweight", this));
					title.setGravity(ResTools.getGravity("poi_details_title_gravity", Gravity.LEFT, this));
					int color = ResTools.getTourColor(WZData.with(this).getCurrentTour().getId(), "ihmdata_poi_title_color", 0, this);
					if(color != 0){
						title.setTextColor(color);
					}
				}else if(title != null && stop.getTitle(I18N.getCurrentLanguage(this)) != null && stop.getTitle(I18N.getCurrentLanguage(this)).getText() != null){
					title.setText(stop.getTitle(I18N.getCurrentLanguage(this)).getText());
					title.setTypeface(ResTools.getTypeFace("ihmdata_poi_title_fontfamily", "ihmdata_poi_title_fontweight", this));
					title.setGravity(ResTools.getGravity("poi_details_title_gravity", Gravity.LEFT, this));
					int color = ResTools.getTourColor(WZData.with(this).getCurrentTour().getId(), "ihmdata_poi_title_color", 0, this);
					if(color != 0){
						title.setTextColor(color);
					}
				}
				
				// Subtitle text is the tour title when show_ride_name_over_poi_title_in_details is
				// set, otherwise the parent stop's localized title, falling back to the tour
				// title. Nothing is set when the tour title or its text is null, even if a parent
				// title exists.
				if(subTitle != null){
					subTitle.setGravity(ResTools.getGravity("poi_details_subtitle_gravity", Gravity.LEFT, this));
					int subtitleColor = ResTools.getTourColor(WZData.with(this).getCurrentTour().getId(), "ihmdata_poi_subtitle_color", Color.BLACK, this);
					subTitle.setTextColor(subtitleColor);
					Title tourTitle = WZData.with(this).getCurrentTour().getTourMetadata().getTitle(I18N.getCurrentLanguage(this));
					if(tourTitle != null){
						if(ResTools.getBool("show_ride_name_over_poi_title_in_details", false, this)){
							if(tourTitle.getText() != null){
								subTitle.setText(tourTitle.getText());
							}
						}else{
							if(tourTitle.getText() != null){
								Stop stopParent = WZData.with(this).getStopParent(stop.getId());
								if(stopParent != null && stopParent.getTitle(I18N.getCurrentLanguage(this)) != null){
									subTitle.setText(stopParent.getTitle(I18N.getCurrentLanguage(this)).getText());
								}else{
									subTitle.setText(tourTitle.getText());
								}
							}
						}
					}
				}
				
				// A rich description replaces the plain one and hides it. Otherwise an HTML string
				// is built: the localized description with newlines turned into "<br>", then
				// optional sources, then optional "more about" links.
				Property richDescriptionProp = WZData.with(this).getPropertyByName(stop, "richtext", "desc");
				if(richDescription != null && richDescriptionProp != null && richDescriptionProp.getText() != null){
					if(description != null)
						description.setVisibility(View.GONE);
					richDescription.setVisibility(View.VISIBLE);
					richDescription.setText(Html.fromHtml(richDescriptionProp.getText().replace("<br />", "<br>")));
				}else if(description != null){
					StringBuilder descriptionContent = new StringBuilder();
					
					if(stop.getDescription(I18N.getCurrentLanguage(this)) != null && stop.getDescription(I18N.getCurrentLanguage(this)).getText() != null){
						descriptionContent.append(stop.getDescription(I18N.getCurrentLanguage(this)).getText().replaceAll("\n", "<br>"));
					}

					if(ResTools.getBool("show_poi_sources", false, this)){
						List<String> sources = WZData.with(this).getSources(stop);
						if(sources != null && !sources.isEmpty()){
						    for(String source : sources){
						    	// Each source is split on "##"; for "x##y" the string resource
						    	// gets y as its first argument and x as its second. Entries
						    	// without the separator are skipped, and any parts after the
						    	// second are ignored.
						    	final String[] sourceTab = source.split("##");
						    	if (sourceTab.length > 1) {
							        descriptionContent.append(getString(R.string.poi_source, sourceTab[1], sourceTab[0]));
						    	}
						    }
						}
					}
			
					if(ResTools.getBool("show_poi_more_about", false, this)){
						List<String> publishers = WZData.with(this).getPublishersAndContributors(stop);
						if(publishers != null && !publishers.isEmpty()){
						    descriptionContent.append(getString(R.string.to_learn_more_about));
						    for(String publisher : publishers){
								// Turns the publisher name into a link slug: accents are split off
								// and dropped, then every character that is not an ASCII letter or
								// hyphen becomes "_", and runs of "_" collapse. For example "Musée
								// d'Orsay" becomes "Musee_Orsay", and "Route 66" becomes "Route_".
								String link = Normalizer.normalize(publisher, Normalizer.Form.NFD);
								link = link.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
								link = link.replaceAll("[^\\p{ASCII}]", "_");
								link = link.replaceAll("[^a-zA-Z\\-]", "_");
								link = link.replaceAll("_+", "_");
						    	
						        descriptionContent.append(getString(R.string.more_about_hyperlink, link, publisher));
						    }
						}
					}

					// The paragraph color is looked up by resource name, read as a string and
					// parsed; it is applied only when the resource exists.
					int colorId=getResources().getIdentifier("ihmdata_store1_paragraphe_color", "color", getPackageName());
					if(colorId != 0){
						description.setTextColor(Color.parseColor(getString(colorId)));
					}
					
					description.setText(Html.fromHtml(descriptionContent.toString()));
					// Needed so the hyperlinks added above respond to taps.
					description.setMovementMethod(LinkMovementMethod.getInstance());
				}
			
				// Resets the scroll so the details open at their top.
				if(scrollView != null)
					scrollView.fullScroll(View.FOCUS_UP);				
			}else{
				// With no main frame, the only trace is a Crashlytics log, written when
				// use_crashlytics is on and Fabric is already initialized.
				if(ResTools.getBool("use_crashlytics", false, this)){
					if(Fabric.isInitialized()){
						Crashlytics.log("PoiDetailsActivity: mainView is null...");
					}	
				}
			}
			
			extraChecks();
		}
	}

	public void onPoiParentOrRideClick(View view){
		Stop stopParent = WZData.with(this).getStopParent(stop.getId());
		if(!ResTools.getBool("show_ride_name_over_poi_title_in_details", false, this) && stopParent != null){
			Intent intent = new Intent(this, WZData.with(this).getCurrentTourType().getPOIStartActivity(this, stopParent));
			intent.putExtra("intent_node", stopParent.getId());
			Stop parentStopParent = WZData.with(this).getStopParent(stopParent.getId());
			if(parentStopParent != null){
				intent.putExtra("stop_parent", parentStopParent.getId());
			}
			
			if(!ResTools.getBool("use_real_back_navigation",false, this)){
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, AbstractRideDetailActivity.getRideDetailClass(this));
			intent.putExtra("intent_tour", WZData.with(this).getTourMLRefById(WZData.with(this).getCurrentTour().getId()));
			
			if(!ResTools.getBool("use_real_back_navigation",false, this)){
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			
			startActivity(intent);	
		}
	}

	/**
	 * Runs after the views are inflated, in this order: navigation, game, sub-stops, linked tour.
	 * checkForGame may start another screen and call finish(), but the later checks still run on
	 * this instance.
	 */
	protected void extraChecks(){
		checkForPoiNavigation();
		
		checkForGame();
		
		checkForSubPoi();
		
		checkForTour();
	}
	
	/**
	 * use_old_game defaults to true and leads to the start-button path. Otherwise the stop is
	 * replaced outright by a game screen: a "quizz/" asset wins over "game/0", and with neither
	 * nothing happens.
	 */
	private void checkForGame(){
		if(ResTools.getBool("use_old_game", true, PoiDetailActivity.this)){
			checkForOldGame();
		}else{
			Intent intent = null;
			if(WZData.with(this).getAssetRefByUsage(stop, "quizz/") != null){
				intent = new Intent(this, GameQuizzActivity.class);
            } else if (WZData.with(this).getAssetRefByUsage(stop, "game/0") != null){
            	intent = new Intent(this, CalvazaGameActivity.class);
            }
			if(intent != null){
				intent.putExtra("intent_node", stop.getId());
				startActivity(intent);
				finish();
			}
		}
	}
	
	/**
	 * Only acts if the start button exists. With the old media system the choice is camera image
	 * game, then quiz, then HTML game by tag. When a quiz asset exists but its button is turned
	 * off, the tag check is skipped and no game is offered. With the new media system only the
	 * quiz is considered.
	 */
	private void checkForOldGame(){	
	    Button startGame = (Button) ResTools.findViewById("poi_detail_game_start", PoiDetailActivity.this);
	    
	    if(startGame != null){
	    	Runnable target = null;
	    	
	    	if(ResTools.getBool("use_old_media_system", true, PoiDetailActivity.this)){
			    if(WZData.with(PoiDetailActivity.this).getAssetRefByUsage(stop, "image-game/camera") != null){
			    	target = startGameAlpha;
			    }else if(WZData.with(PoiDetailActivity.this).getAssetRefByUsage(stop, "quizz/") != null){
			    	if(ResTools.getBool("display_start_quiz_button_on_poi_page", true, PoiDetailActivity.this)) {
			    		target = startGameQuizz;
			    	}
			    } else if(WZData.with(PoiDetailActivity.this).stopHasTagValue(stop, "game")){
			    	target = startOldHtmlGame;
			    }
		    }else{
		    	if(WZData.with(PoiDetailActivity.this).getAssetRefByUsage(stop, "quizz/") != null){
		    		if(ResTools.getBool("display_start_quiz_button_on_poi_page", true, PoiDetailActivity.this)) {
			    		target = startGameQuizz;
			    	}
		    	}
		    }
		    
		    if(target == null){
		    	startGame.setVisibility(View.GONE);
		    } else {
				// Auto start runs the game and closes this screen, so back navigation skips the
				// details.
				if(ResTools.getBool("auto_start_poi_game", false, this)){
					target.run();
					finish();
				}else{
					// Copied into a final local so the anonymous click listener can capture it.
					final Runnable finalTarget = target;
					startGame.setVisibility(View.VISIBLE);
					startGame.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finalTarget.run();
						}
					});
				}
		    }
	    }
	}

	/**
	 * A "scenario/" asset's id is used as a tour id. When present, the go-to-tour button shows
	 * that tour's title through the formatted string, and the overlay discover button is hidden.
	 */
	private void checkForTour(){
		if(ResTools.getBool("show_link_to_other_tour", false, this)){
	        if(stop != null){
	        	Asset stopRefTour = WZData.with(this).getAssetRefByUsage(stop, "scenario/");
	        	if(stopRefTour != null){
			    	TourMLRef tourMLRef = WZData.with(this).getTourMLRefById(stopRefTour.getId());
					Property tourTitleProperty = WZData.with(this).getPropertyByName(tourMLRef, "metadata", "title");

					Button depthButton = (Button) ResTools.findViewById("poi_detail_go_to_tour", PoiDetailActivity.this);
			        
			        if(depthButton != null){
			            if(stopRefTour != null){
			            	if(tourTitleProperty != null){
			            		depthButton.setText(String.format(getString(R.string.poi_detail_button_link_tour),tourTitleProperty.getText()));
			            	}
			            	depthButton.setVisibility(View.VISIBLE);
			            } else {
			            	depthButton.setVisibility(View.GONE);
			            }
			        } 

	        		if(findViewById(R.id.poi_detail_overlay_depth_button) != null){
	        			findViewById(R.id.poi_detail_overlay_depth_button).setVisibility(View.GONE);
	        		}
	        	}
	        }
		}
	}
	/**
	 * Shows sub-stop controls only when the stop has sub-stops, in one of three modes. In
	 * below-detail mode only the overlay button is used. Otherwise either an inline layout or a
	 * footer entry is used, plus an optional play button, and the overlay button is hidden.
	 */
	private void checkForSubPoi(){
        List<StopRef> stopRefList = (stop == null ? null : stop.getStopRefList());
        
        if(!ResTools.getBool("show_discover_below_detail", false, this)){
            if(stop != null){
            	if(!ResTools.getBool("show_discover_in_footer", false, this)){
					LinearLayout depthLayout = (LinearLayout) ResTools.findViewById("poi_detail_next_depth", PoiDetailActivity.this);
            		if(depthLayout != null){
		            	if(stopRefList != null && !stopRefList.isEmpty()){
		            		depthLayout.setVisibility(View.VISIBLE);
		            	} else {
		            		depthLayout.setVisibility(View.GONE);
		            	}
	                }
                }else{
                	// Icons are capped at icon_drawable_max_size, or at the footer height when the
                	// icon is not placed above the title.
                	int maxIconSize = getResources().getDimensionPixelSize(R.dimen.icon_drawable_max_size);
                    
                    if(!ResTools.getBool("is_icon_above_title_in_footer", true, this)){
                        maxIconSize = getResources().getDimensionPixelSize(R.dimen.footer_height);
                    }
                    
                    if(stopRefList != null && !stopRefList.isEmpty()){
                        footer.setViewVisibility("POINavigation.discover", View.VISIBLE);
                        Drawable moreDrawable = ResTools.getDrawable("ihmdata_common_bt_more_src", this);
                        Drawable moreOnDrawable = ResTools.getDrawable("ihmdata_common_bt_more_src_on", this);
                		
                        // The pressed state is added before the wildcard because a
                        // StateListDrawable uses the first matching entry, and the wildcard
                        // matches every state. Both drawables must be BitmapDrawable for the
                        // resize casts.
                        StateListDrawable moreListDrawable = new StateListDrawable();
                        
                		if(moreOnDrawable != null){
							moreListDrawable.addState(new int[] { android.R.attr.state_pressed }, Tools.resizeDrawableForMaxSize(this, (BitmapDrawable)moreOnDrawable, maxIconSize));	
						}
						if(moreDrawable != null){
							moreListDrawable.addState(StateSet.WILD_CARD, Tools.resizeDrawableForMaxSize(this, (BitmapDrawable)moreDrawable, maxIconSize));						
						}
                		footer.setViewDrawableTop("POINavigation.discover", moreListDrawable);
                        footer.setViewTitle("POINavigation.discover", getString(R.string.poi_detail_navigation_discover));
                        // Forwards to onPoiDetailNextDepthClick with a null view, which that
                        // method never reads.
                        footer.setViewClickHandler("POINavigation.discover", new Runnable(){
							@Override
							public void run() {
								onPoiDetailNextDepthClick(null);
							}});
                    } else {
                        footer.setViewVisibility("POINavigation.discover", View.GONE);
                    }
                }
            	
            	if(ResTools.getBool("show_play_with_subpoi_button", false, this)){
            		if(findViewById(R.id.playWithSubPOI) != null){
	            		if(stopRefList != null && !stopRefList.isEmpty()){
	                		findViewById(R.id.playWithSubPOI).setVisibility(View.VISIBLE);
	            	    } else {
	            	    	findViewById(R.id.playWithSubPOI).setVisibility(View.GONE);
	            	    }
            		}
            	}
            }
    		if(findViewById(R.id.poi_detail_overlay_depth_button) != null){
    			findViewById(R.id.poi_detail_overlay_depth_button).setVisibility(View.GONE);
    		}
        }else{
    		View discoverOverlayButton = findViewById(R.id.poi_detail_overlay_depth_button);
    		
            if(discoverOverlayButton != null){
            	if(stopRefList != null && !stopRefList.isEmpty()){
            		findViewById(R.id.poi_detail_overlay_depth_button).setVisibility(View.VISIBLE);
        	    } else {
        	    	findViewById(R.id.poi_detail_overlay_depth_button).setVisibility(View.GONE);
        	    }
            }
        }
	}
	
	public void onFooterIconShareClick(View view){
		sharePoi();
	}
	
	private void sharePoi(){
		sharedStop = stop;

		String url = ResTools.getString("bundledata_shareurl", this);
		String hashtag = ResTools.getString("bundledata_sharehashtag", this);
		
		Bundle shareData = new Bundle();
		shareData.putString("share_data_hashtag", hashtag);
		shareData.putString("share_data_url", url);
		shareData.putString("share_data_title_app", getString(R.string.bundledata_name));
		Title poiTitle = sharedStop.getTitle(I18N.getCurrentLanguage(this));
		if(poiTitle != null){
			shareData.putString("share_data_title_poi", poiTitle.getText());
		}
		
		ArrayList<Asset> assetList = WZData.with(this).getAssetListByUsage(sharedStop, "image/");
		
		if(assetList != null && !assetList.isEmpty()){
			String folder = WZData.with(this).getCurrentTour().getId().replace(":", "-");
			shareData.putString("share_data_image_path", "file://"+Tools.getLocalFilesPath(this)+folder+assetList.get(0).getSource().getUri());
	    }
		
		Intent intent = new Intent(this, ModuleShareActivity.class);
		intent.putExtra("share_type", 2);
		intent.putExtra("share_data", shareData);
		// The share screen's result comes back under request code 3.
		startActivityForResult(intent, 3);
	}
	
	public void onPoiDetailPreviousClick(View view) {
		// These View-taking handlers just delegate to the base class's no-argument navigation.
		super.onPoiDetailPreviousClick();
	}
	
	public void onPoiDetailNextClick(View view) {
		super.onPoiDetailNextClick();
	}
	
	public void onScrollToSubStops(View view) {
		// Scrolls only in below-detail mode, with the container created and the overlay button
		// currently shown.
		if(ResTools.getBool("show_discover_below_detail", false, this) && discoverBelowDetailView != null && mIsOverlayButtonVisible) {
			discoverBelowDetailView.scrollToFirstItem();
		}
	}


	public void onPoiDetailGoToTourClick(View view) {
		// Chooses a grid or slider ride chooser by config, but starts it only when the stop links
		// a tour through a "scenario/" asset, whose id becomes "intent_tour".
		if(stop != null){
	        Asset stopRefTour = WZData.with(this).getAssetRefByUsage(stop, "scenario/");	        
	        Boolean useGridLayout = ResTools.getBool("use_ride_selection_grid_layout", false, PoiDetailActivity.this);
	        
	        Intent intent;
	        if (useGridLayout) {
	        	intent = new Intent(PoiDetailActivity.this, GridChoiceActivity.class);
		    } else {
		    	intent = new Intent(PoiDetailActivity.this, SliderChoiceActivity.class);
		    }
	        if (stopRefTour != null) {
	        	intent.putExtra("intent_tour", stopRefTour.getId());
	        	startActivity(intent);
	        }
		}
    }

    public void onPoiDetailNextDepthClick(View view) {
    	// Inactive in below-detail mode. Exactly one sub-stop opens it directly and keeps this
    	// screen on the stack with the current stop as "stop_parent". Any other count goes to the
    	// selection list and closes this screen.
    	if(!ResTools.getBool("show_discover_below_detail", false, this)){
            if (stop != null && stop.getStopRefList().size()==1){ //Если одна ссылка, переходим напрямую к следующему POI
            	String nodeId=stop.getStopRefList().get(0).getId();
            	
            	Intent intent = new Intent(PoiDetailActivity.this, PoiDetailActivity.class);
                intent.putExtra("intent_node", nodeId);
                intent.putExtra("stop_parent", stop.getId());
                startActivity(intent);
            } else { //Если больше одной ссылки, переходим к списку
		    	Intent intent = getPOISelectionIntentFor(stop);
		
				startActivity(intent);
		        
		    	finish();
            }
    	}
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Turns every touch into a click and returns false, so the touch is not consumed and
		// normal handling continues.
		v.performClick();
		return false;
	}

	@Override
	public void onPoiListItemClick(Stop stop) {
		if(ResTools.getBool("show_discover_below_detail", false, this)){
	    	Intent intent = new Intent(this, PoiDetailActivity.class);
	        intent.putExtra("intent_node", stop.getId());
            intent.putExtra("stop_parent", this.stop.getId());
	        PoiDetailActivity.this.startActivity(intent);
		}
	}

	@Override
	public boolean onPoiListItemLongClick(Stop stop) {
		// Reports the long click as unhandled.
		return false;
	}

	@Override
	protected boolean mustSetStopStatusToVisited() {
		return true;
	}

	@Override
	public void changeOverlayDiscoverButtonVisibility(boolean isVisible) {
		if(ResTools.getBool("show_discover_below_detail", false, this) && mIsOverlayButtonVisible != isVisible && stop.getStopRefList() != null && !stop.getStopRefList().isEmpty()){
			mIsOverlayButtonVisible = isVisible;
			AlphaAnimation animation = new AlphaAnimation(isVisible ? 0.0f : 1.0f, !isVisible ? 0.0f : 1.0f);
			animation.setDuration(1000);
	        animation.setFillAfter(true);
			
			View target = findViewById(R.id.poi_detail_overlay_depth_button);
			target.startAnimation(animation);
		}
	}
}
