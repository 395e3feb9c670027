/*
 * Builds an activity's navigation shell around a caller-supplied content layout. start sets the
 * activity's layout, then sets up either the platform action bar or a custom bar view, wires
 * optional left and right drawers into the one DrawerLayout, and inflates the caller's view into
 * the replaceable content frame. Drawer opens, closes, item clicks and clear requests are
 * forwarded to the activity through OnModuleNavigationListener. A slot above the content holds
 * either a dialog drawer or an update drawer; showing one pushes the content down by animating its
 * top margin, and the UpdateManagerListener callbacks switch the update drawer between progress,
 * success and failure views. The configuration setters only take effect if called before start,
 * because start reads them once.
 */
package com.obterio.module.navigation;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterio.module.navigation.adapter.LeftModuleNavigationAdapter;
import com.obterio.module.navigation.adapter.RightModuleNavigationAdapter;
import com.obterio.module.navigation.interfaces.OnModuleNavigationListener;
import com.obterio.module.navigation.interfaces.OnNavigationUpListener;
import com.obterio.module.navigation.item.LeftModuleNavigationDrawerItem;
import com.obterio.module.navigation.item.RightModuleNavigationDrawerItem;
import com.obterio.module.navigation.menu.LeftModuleNavigationDrawerMenu;
import com.obterio.module.navigation.menu.RightModuleNavigationDrawerMenu;
import com.obterio.module.navigation.updateManager.AssetIdUriBinder;
import com.obterio.module.navigation.updateManager.UpdateManager;
import com.obterio.module.navigation.updateManager.UpdateManagerListener;
import com.obterio.module.navigation.views.ProgressPieView;
import com.obterio.module.navigationdrawer.R;

import java.util.ArrayList;

/**
 * T types the right drawer's menu, items and adapter and the listener they report to; the left
 * drawer side is not generic.
 */
public class ModuleNavigation<T> implements DrawerLayout.DrawerListener, UpdateManagerListener
{
  /**
   * Log tag for the constructor's cast failure and the empty-menu warnings.
   */
  private static final String TAG = ModuleNavigation.class.getCanonicalName();

  // Callback interface
  private OnModuleNavigationListener<T> onNavigationListener = null;

  /**
   * Every view lookup, resource read and listener check in this class goes through this activity,
   * so it must be set before any other method runs.
   */
  private Activity activity = null;
  private int menuId = 0;
  private int viewId = 0;

  // action bar
  private boolean actionBarEnable = true;
  private boolean actionBarHomeButtonShowed = true;
  private boolean actionBarHomeButtonEnabled = true;
  private ActionBarDrawerToggle actionBarDrawerToggle = null;
  private int actionBarIconId = 0;
  private int actionBarBackgroundId = 0;
  private int actionBarColorId = 0;

  // left navigation drawer
  private boolean leftNavigationDrawerEnable = true;
  private DrawerLayout leftNavigationDrawerDrawerLayout = null;
  private ImageView leftNavigationDrawerHeaderImage = null;
  private ListView leftNavigationDrawerListView = null;
  private ViewGroup leftNavigationDrawerLinearLayout = null;
  private LeftModuleNavigationAdapter leftNavigationDrawerAdapter = null;
  private LeftModuleNavigationDrawerMenu leftNavigationDrawerMenu = null;
  private ArrayList<LeftModuleNavigationDrawerItem> leftNavigationDrawerItems = null;

  // right navigation drawer
  private boolean rightNavigationDrawerEnable = true;
  private DrawerLayout rightNavigationDrawerDrawerLayout = null;
  private ImageView rightNavigationDrawerHeaderImage = null;
  private ListView rightNavigationDrawerListView = null;
  private RelativeLayout rightNavigationDrawerLayout = null;
  private RelativeLayout rightNavigationDrawerClearLayout = null;
  private RightModuleNavigationAdapter<T> rightNavigationDrawerAdapter = null;
  private RightModuleNavigationDrawerMenu<T> rightNavigationDrawerMenu = null;
  private ArrayList<RightModuleNavigationDrawerItem<T>> rightNavigationDrawerItems = null;

  //update manager
  private UpdateManager mUpdateManager;
  /**
   * Once true, showUpdateDrawer does nothing. Closing the update drawer does not clear it; only
   * resetUpdateDrawerState does, so the update drawer is shown at most once per reset.
   */
  private boolean mHasUpdateDrawerBeenShown = false;

  //dialog drawer
  private boolean mHastDialogDrawerBeenShown = false;

  /**
   * Read once in the constructor from a boolean resource. It picks the platform action bar or the
   * custom bar view in createActionBar, and it gates the help button, the notification button and
   * the extra left drawer header rows.
   */
  private final boolean mHasNativeActionBar;
  private boolean mHideLeftButton;
  /**
   * Null keeps the layout's own color; a non-null value is applied as a raw color int, not a
   * resource id.
   */
  private Integer mActionBarBackgroundColor;
  private Integer mBackgroundColor;
  private boolean mIsLogoClickable = false;
  private int mCustomLogoId = 0;


  /**
   * Each shorter overload passes null for the menu it omits, so the matching drawer gets no
   * adapter and no click listeners.
   */
  public void start(int viewId) {
    start(null, null, viewId);
  }

  public void start(LeftModuleNavigationDrawerMenu menu, int viewId) {
    start(menu, null, viewId);
  }

  public void start(RightModuleNavigationDrawerMenu<T> menu, int viewId) {
    start(null, menu, viewId);
  }

  /**
   * Menus and view id are stored first because createActionBar and the drawer builders read them.
   * The order matters: createActionBar decides between the menu button and the back button by
   * whether a left menu exists.
   */
  public void start(LeftModuleNavigationDrawerMenu leftMenu, RightModuleNavigationDrawerMenu<T>
      rightMenu, int viewId)
  {
    setLeftNavigationDrawerMenu(leftMenu);
    setRightNavigationDrawerMenu(rightMenu);
    setViewId(viewId);

    // Must come before every findViewById below; all drawer, bar and content views come from this
    // layout.
    getActivity().setContentView(R.layout.navigation_drawer_layout);

    createActionBar();
    createLeftNavigationDrawer();
    createRightNavigationDrawer();

    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context
        .LAYOUT_INFLATER_SERVICE);
    // The caller's layout is inflated as a child of this frame, which also serves as the content
    // view that the drawer animations shift.
    FrameLayout root = (FrameLayout) getActivity().findViewById(R.id.drawer_layout_replace);
    inflater.inflate(getViewId(), root);
    if(mBackgroundColor != null)
    {
      root.setBackgroundColor(mBackgroundColor);
    }
  }

  /**
   * The activity is stored before anything else because getActivity is used right after.
   */
  public ModuleNavigation(Activity activity)
  {
    super();
    setActivity(activity);

    mHasNativeActionBar = activity.getResources().getBoolean(R.bool.has_native_actionbar);

    try
    {
      // The activity is expected to implement OnModuleNavigationListener. If it does not, the
      // ClassCastException is only logged and the listener stays null, while the open, close and
      // click methods call it without a null check.
      setOnNavigationListener((OnModuleNavigationListener<T>) getActivity());
    }
    catch (ClassCastException e)
    {
      Log.e(TAG, e.getLocalizedMessage());
    }
  }

  /**
   * Shows the alert arrow in the custom bar; does nothing if the current layout has no such view.
   */
  public void alertOpened()
  {
    if (getActivity().findViewById(R.id.custom_actionbar_alert_arrow) != null)
      getActivity().findViewById(R.id.custom_actionbar_alert_arrow).setVisibility(View.VISIBLE);
  }

  public void alertClosed()
  {
    if (getActivity().findViewById(R.id.custom_actionbar_alert_arrow) != null)
      getActivity().findViewById(R.id.custom_actionbar_alert_arrow).setVisibility(View.GONE);
  }

  /**
   * Returns the root of the inflated layout so the caller can bind it. Each call clears the slot
   * first, so a second call replaces the content instead of stacking it.
   */
  public View showDialogDrawer(int layout)
  {
    final ViewGroup drawerRoot = (ViewGroup) getActivity().findViewById(R.id.dialog_drawer);
    drawerRoot.removeAllViews();

    final View result = activity.getLayoutInflater().inflate(layout, drawerRoot, true);

    // The slide animation runs only on the first show. Later calls while the drawer is still shown
    // just swap its contents, and closeDialogDrawer clears the flag so the next show animates
    // again.
    if(!mHastDialogDrawerBeenShown)
    {
      mHastDialogDrawerBeenShown = true;
      // The dialog and update drawers share one slot above the content, so showing one hides the
      // other.
      activity.findViewById(R.id.update_drawer).setVisibility(View.GONE);
      activity.findViewById(R.id.dialog_drawer).setVisibility(View.VISIBLE);
      animContentOffsetForDrawer();
    }

    return result;
  }

  /**
   * The readable size is only shown to the user; sizeToDownload is handed to the UpdateManager.
   * Nothing downloads until startUpdateDownload is called.
   */
  public void showUpdateDrawer(final ArrayList<String> urls, final String readableSize, final long
      sizeToDownload)
  {
    if (!mHasUpdateDrawerBeenShown)
    {
      mHasUpdateDrawerBeenShown = true;

      // The activity is told before the drawer appears, and only if it implements
      // UpdateDrawerListener.
      if (this.getActivity() instanceof UpdateDrawerListener) {
        ((UpdateDrawerListener) this.getActivity()).onDrawerShown();
      }

      // This is the only place mUpdateManager is created, so startUpdateDownload and
      // cancelDownloadUpdate need this method to have run first.
      mUpdateManager = new UpdateManager(urls, sizeToDownload, ModuleNavigation.this);

      getActivity().findViewById(R.id.dialog_drawer).setVisibility(View.GONE);
      getActivity().findViewById(R.id.update_drawer).setVisibility(View.VISIBLE);

      TextView downloadLabel = (TextView) getActivity().findViewById(R.id.download_label);
      downloadLabel.setText(getActivity().getString(R.string.ihmdata_store1_download_content,
          readableSize));

      animContentOffsetForDrawer();
    }
  }

  /**
   * Animates the content frame's top margin from 0 up to the update drawer height, which reveals
   * the drawer slot above it.
   */
  private void animContentOffsetForDrawer()
  {
    final View contentView = getActivity().findViewById(R.id.drawer_layout_replace);
    final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView
        .getLayoutParams();

    final int finalMargin = getActivity().getResources().getDimensionPixelSize(R.dimen
        .navigation_update_drawer_height);

    final Animation animation = new Animation()
    {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t)
      {
        // With a linear interpolator and a drawer height of 120 px, halfway through the animation
        // interpolatedTime is 0.5, so the margin is 60 px.
        lp.topMargin = (int) (finalMargin * interpolatedTime);
        contentView.setLayoutParams(lp);
      }
    };
    animation.setInterpolator(new LinearInterpolator());
    // Starts 600 ms after the call and then runs for 300 ms.
    animation.setStartOffset(600);
    animation.setDuration(300);
    // Cancels any offset animation still running on the content, such as a close in progress,
    // before this one starts.
    contentView.clearAnimation();
    contentView.startAnimation(animation);

  }

  /**
   * Collapses at once, with no delay. The update drawer stays marked as shown, so showUpdateDrawer
   * will not reopen it.
   */
  public void cancelUpdateDrawer()
  {
    closeUpdateDrawer(0);
  }

  public void closeDialogDrawer()
  {
    closeDialogDrawer(0);
  }

  /**
   * The offset is a delay in milliseconds. The download callbacks pass 2000 so the success or
   * failure message stays visible before the slot closes.
   */
  private void closeUpdateDrawer(long offset)
  {
    resetContentOffsetForDrawer(offset);
  }

  public void closeDialogDrawer(long offset)
  {
    // Clearing the flag lets the next showDialogDrawer run its slide-in animation again.
    mHastDialogDrawerBeenShown = false;
    resetContentOffsetForDrawer(offset);
  }

  /**
   * Mirror of animContentOffsetForDrawer: the top margin goes from the drawer height back down to
   * 0 over 300 ms, after the given delay.
   */
  private void resetContentOffsetForDrawer(long offset)
  {
    final View contentView = getActivity().findViewById(R.id.drawer_layout_replace);
    final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView
        .getLayoutParams();

    final int finalMargin = getActivity().getResources().getDimensionPixelSize(R.dimen
        .navigation_update_drawer_height);

    final Animation animation = new Animation()
    {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t)
      {
        // With a 120 px drawer height, at interpolatedTime 0.25 the margin is 120 × 0.75 = 90 px;
        // at the end it reaches 0.
        lp.topMargin = (int) (finalMargin * (1 - interpolatedTime));
        contentView.setLayoutParams(lp);
      }
    };
    animation.setInterpolator(new LinearInterpolator());
    animation.setDuration(300);
    animation.setStartOffset(offset);
    contentView.clearAnimation();
    contentView.startAnimation(animation);

    animation.setAnimationListener(new AnimationListener()
    {
      @Override
      public void onAnimationStart(Animation animation)
      {

      }

      @Override
      public void onAnimationEnd(Animation animation)
      {
        // Fires after the margin reaches 0, for both the dialog and the update drawer, and only if
        // the activity implements UpdateDrawerListener.
        if (getActivity() instanceof UpdateDrawerListener) {
          ((UpdateDrawerListener)getActivity()).onDrawerHidden();
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation)
      {

      }
    });
  }

  /**
   * Replaces the download prompt with the progress views. The download itself starts only when the
   * activity implements AssetIdUriBinder; otherwise only the views change.
   */
  public void startUpdateDownload()
  {
    getActivity().findViewById(R.id.update_download_container).setVisibility(View.GONE);
    getActivity().findViewById(R.id.update_download_progress_container).setVisibility(View
        .VISIBLE);

    if (getActivity() instanceof AssetIdUriBinder)
    {
      mUpdateManager.start((AssetIdUriBinder) getActivity());
    }
  }

  @Override
  public void onUpdateProgress(final float value)
  {
    // Progress, completion and failure callbacks all post to the UI thread, so they touch views
    // safely whichever thread the update manager calls from.
    getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        final ProgressPieView progressPieView = (ProgressPieView) getActivity()
            .findViewById(R.id.download_progress);
        progressPieView.setMax(100);
        // The value is treated as a fraction out of a maximum of 100 and truncated: 0.427 becomes
        // 42, and 0.999 becomes 99.
        progressPieView.setProgress((int) (value * 100));
      }
    });
  }

  @Override
  public void onDownloadComplete()
  {
    getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        getActivity().findViewById(R.id.update_download_progress_container).setVisibility(View
            .GONE);
        getActivity().findViewById(R.id.update_download_success_container).setVisibility(View
            .VISIBLE);
        // Collapses the drawer 2 seconds later so the result can be read first; onDownloadFail
        // does the same with the failure view.
        closeUpdateDrawer(2000);
      }
    });
  }

  @Override
  public void onDownloadFail()
  {
    getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        getActivity().findViewById(R.id.update_download_progress_container).setVisibility(View
            .GONE);
        getActivity().findViewById(R.id.update_download_failure_container).setVisibility(View
            .VISIBLE);
        closeUpdateDrawer(2000);
      }
    });
  }

  /**
   * Restores the download prompt and hides the progress before cancelling, so the user can start
   * again from the same drawer. It needs showUpdateDrawer to have created mUpdateManager.
   */
  public void cancelDownloadUpdate()
  {
    getActivity().findViewById(R.id.update_download_container).setVisibility(View.VISIBLE);
    getActivity().findViewById(R.id.update_download_progress_container).setVisibility(View.GONE);
    mUpdateManager.cancel();
  }

  /**
   * Only applies to the custom bar; with the native action bar, or without a help button view,
   * nothing happens. Each call replaces the previous click listener.
   */
  public void showHelpButton(final Runnable onClickRunnable)
  {
    if (!mHasNativeActionBar)
    {
      View helpButton = getActivity().findViewById(R.id.custom_actionbar_help_button);

      if (helpButton != null)
      {
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            onClickRunnable.run();
          }
        });
      }
    }
  }

  /**
   * Shows the alert button in the custom bar with a count bubble and a new click listener; with
   * the native action bar, nothing happens.
   */
  public void showNotificationButton(final Runnable onClickRunnable, int count)
  {
    if (!mHasNativeActionBar)
    {
      View notifButton = getActivity().findViewById(R.id.custom_actionbar_alert_button);
      if (notifButton != null)
      {
        notifButton.setVisibility(View.VISIBLE);
        notifButton.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            onClickRunnable.run();
          }
        });

        TextView textView = (TextView) getActivity().findViewById(R.id
            .custom_actionbar_alert_button_bubble);
        if (textView != null)
        {
          textView.setText(String.valueOf(count));
          // With count 0 the bubble is hidden and the button disabled. With count 3 the bubble
          // shows "3" and the button can be clicked; negative counts behave like 0.
          textView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }

        notifButton.setEnabled(count > 0 ? true: false);
      }
    }
  }

  /* Create action bar */
  private void createActionBar()
  {
    // Native path: sets up the platform ActionBar if it exists and is enabled, otherwise hides it.
    // Custom path: drives the custom bar view and always hides the platform bar if there is one.
    if (mHasNativeActionBar)
    {
      if (isActionBarEnable() && getActivity().getActionBar() != null)
      {
        getActivity().getActionBar().setHomeButtonEnabled(isActionBarHomeButtonEnabled());
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(isActionBarHomeButtonShowed());
        getActivity().getActionBar().setDisplayShowTitleEnabled(false);
        if (getActionBarIconId() != 0)
        {
          getActivity().getActionBar().setIcon(getActionBarIconId());
        }
        else
        {
          // With no icon configured, a transparent color resource is used as the icon so that no
          // default icon appears.
          getActivity().getActionBar().setIcon(android.R.color.transparent);
        }

        if (getActionBarColorId() != 0)
        {
          // The stored value is passed straight to ColorDrawable, so it is used as an ARGB color
          // and not resolved as a resource id.
          getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(getActionBarColorId()));
        }

        // priority to background id
        if (getActionBarBackgroundId() != 0)
        {
          // Applied after the color, so when both are set the drawable resource replaces the
          // color.
          getActivity().getActionBar().setBackgroundDrawable(getActivity().getResources()
              .getDrawable(getActionBarBackgroundId()));
        }
      }
      else if (getActivity().getActionBar() != null)
      {
        getActivity().getActionBar().hide();
      }
    }
    else
    {
      View customActionBar = getActivity().findViewById(R.id.custom_actionbar);
      if(customActionBar != null)
      {
        if (isActionBarEnable())
        {
          customActionBar.setVisibility(View.VISIBLE);

          final ImageView logo = (ImageView) getActivity().findViewById(R.id
              .custom_actionbar_logo);

          // Only positive ids replace the layout's logo; 0 keeps the default image.
          if(mCustomLogoId > 0)
          {
            logo.setImageResource(mCustomLogoId);
          }

          // Clickable and enabled both follow the same flag, so the logo also shows its disabled
          // state when not clickable.
          logo.setClickable(mIsLogoClickable);
          logo.setEnabled(mIsLogoClickable);

          if(mActionBarBackgroundColor != null)
          {
            customActionBar.setBackgroundColor(mActionBarBackgroundColor);
          }

          View menuButton = getActivity().findViewById(R.id.custom_actionbar_menu_button);
          View backButton = getActivity().findViewById(R.id.custom_actionbar_back_button);

          // Only one left button is shown: neither when hideLeftButton was set; the back button
          // when there is no left menu, which calls the activity's onNavigationUp if it implements
          // OnNavigationUpListener; otherwise the menu button, which toggles the left drawer.
          if (menuButton != null && backButton != null)
          {
            if (mHideLeftButton)
            {
              menuButton.setVisibility(View.GONE);
              backButton.setVisibility(View.GONE);
            }
            else if (getLeftNavigationDrawerMenu() == null)
            {
              menuButton.setVisibility(View.GONE);

              backButton.setVisibility(View.VISIBLE);
              backButton.setOnClickListener(new OnClickListener()
              {
                @Override
                public void onClick(View v)
                {
                  if (getActivity() instanceof OnNavigationUpListener)
                  {
                    ((OnNavigationUpListener) getActivity()).onNavigationUp();
                  }
                }
              });
            }
            else
            {
              backButton.setVisibility(View.GONE);
              menuButton.setVisibility(View.VISIBLE);
              menuButton.setOnClickListener(new OnClickListener()
              {
                @Override
                public void onClick(View v)
                {
                  openOrCloseLeftNavigationDrawer();
                }
              });
            }
          }

        } else {
          customActionBar.setVisibility(View.GONE);
        }
        // Even with the custom bar, the platform bar is hidden so the two never show together.
        if (getActivity().getActionBar() != null)
        {
          getActivity().getActionBar().hide();
        }
      }
    }
  }

  /**
   * Hides only the custom bar view; the native action bar is left as it is.
   */
  public void hideNavigationBar()
  {
    View customActionBar = getActivity().findViewById(R.id.custom_actionbar);
    if(customActionBar != null)
    {
      customActionBar.setVisibility(View.GONE);
    }
  }

  /* Create Left navigation drawer */
  private void createLeftNavigationDrawer()
  {
    // These views are fetched even when the left drawer is disabled, because the lock mode call at
    // the end uses the DrawerLayout in every case.
    setLeftNavigationDrawerLinearLayout((ViewGroup) getActivity().findViewById(R.id
        .drawer_layout_left_content));
    setLeftNavigationDrawerListView((ListView) getActivity().findViewById(R.id
        .drawer_layout_left_listview));
    setLeftNavigationDrawerDrawerLayout((DrawerLayout) getActivity().findViewById(R.id
        .drawer_layout));

    // Adapter, toggle and shadow are only set up when the drawer is enabled and has a menu;
    // otherwise the list keeps no adapter and openOrCloseLeftNavigationDrawer does nothing.
    if (isLeftNavigationDrawerEnable() && getLeftNavigationDrawerMenu() != null)
    {
      createLeftNavigationLayout();
      createLeftNavigationListView();

      // set the sliding action
      setActionBarDrawerToggle(new ActionBarDrawerToggle(getActivity(), getLeftNavigationDrawerDrawerLayout(), false, R.drawable.ic_drawer, R.string
          .left_navigation_drawer_open, R.string.left_navigation_drawer_close)
      {
      });

      // Set the drawer toggle as the DrawerListener
      getLeftNavigationDrawerDrawerLayout().setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
      // After this the DrawerLayout is locked closed, so users cannot swipe it open; the drawers
      // open only through the open methods, which DrawerLayout still allows from code.
      getLeftNavigationDrawerDrawerLayout().setDrawerListener(getActionBarDrawerToggle());
    }

    // disable left drawer swipe
    getLeftNavigationDrawerDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
  }

  private void createLeftNavigationLayout()
  {
    if (getLeftNavigationDrawerMenu() != null)
    {
      // A drawable resource is used as the background; if none is returned, the id is tried as a
      // color, and a color value of 0 leaves the background unchanged.
      if (getLeftNavigationDrawerMenu().getBackground() != 0)
      {
        Drawable drawable = getActivity().getResources().getDrawable(getLeftNavigationDrawerMenu().getBackground());
        if (drawable != null)
        {
          getLeftNavigationDrawerLinearLayout().setBackgroundResource(getLeftNavigationDrawerMenu().getBackground());
        }
        else
        {
          int color = getActivity().getResources().getColor(getLeftNavigationDrawerMenu().getBackground());
          if (color != 0)
          {
            getLeftNavigationDrawerLinearLayout().setBackgroundColor(getLeftNavigationDrawerMenu().getBackground());
          }
        }
      }

      // The header image is shown only if a header id is set and an ImageView was given through
      // setLeftNavigationDrawerHeaderImage.
      if (getLeftNavigationDrawerMenu().getHeader() != 0 && getLeftNavigationDrawerHeaderImage() != null)
      {
        Drawable drawable = getActivity().getResources().getDrawable(getLeftNavigationDrawerMenu().getHeader());
        if (drawable != null)
        {
          getLeftNavigationDrawerHeaderImage().setVisibility(View.VISIBLE);
          getLeftNavigationDrawerHeaderImage().setImageResource(getLeftNavigationDrawerMenu().getHeader());
        }
      }
      // Without the native action bar, the drawer shows its own button, title and separator header
      // rows in place of the bar's toggle.
      if (!mHasNativeActionBar)
      {
        getLeftNavigationDrawerLinearLayout().findViewById(R.id.drawer_layout_left_button_header).setVisibility(View.VISIBLE);
        getLeftNavigationDrawerLinearLayout().findViewById(R.id.drawer_layout_left_title_header).setVisibility(View.VISIBLE);
        getLeftNavigationDrawerLinearLayout().findViewById(R.id.drawer_layout_left_title_header_separator).setVisibility(View.VISIBLE);
      }
    }
    else
    {
      Log.w(TAG, "Left menu is empty");
    }
  }

  private void createLeftNavigationListView()
  {
    if (getLeftNavigationDrawerMenu() != null)
    {
      // Set the adapter for the list view
      setLeftNavigationDrawerAdapter(new LeftModuleNavigationAdapter(getActivity(),
          getLeftNavigationDrawerMenu()));
      // The adapter is built from the menu, and item clicks and long clicks are handed to the
      // listener fields defined below.
      getLeftNavigationDrawerListView().setAdapter(getLeftNavigationDrawerAdapter());

      // Set the list's click listener
      getLeftNavigationDrawerListView().setOnItemClickListener(leftNavigationDrawerOnItemClickListener);
      getLeftNavigationDrawerListView().setOnItemLongClickListener(leftNavigationDrawerOnItemLongClickListener);
    }
  }

  /* Right navigation drawer */
  private void createRightNavigationDrawer()
  {
    // The right drawer lives in the same DrawerLayout as the left one, so both DrawerLayout fields
    // point to the same view.
    setRightNavigationDrawerLayout((RelativeLayout) getActivity().findViewById(R.id
        .drawer_layout_right_content));
    setRightNavigationDrawerListView((ListView) getActivity().findViewById(R.id
        .drawer_layout_right_listview));
    setRightNavigationDrawerHeaderImage((ImageView) getActivity().findViewById(R.id
        .drawer_layout_right_header_image));
    setRightNavigationDrawerClearLayout((RelativeLayout) getActivity().findViewById(R.id
        .drawer_layout_right_clear));
    setRightNavigationDrawerDrawerLayout((DrawerLayout) getActivity().findViewById(R.id
        .drawer_layout));

    // Unlike the left side, this branch runs even with a null right menu; the two builders below
    // then only log or skip, but the shadow and listener are still set.
    if (isRightNavigationDrawerEnable())
    {
      createRightNavigationLayout();
      createRightNavigationListView();
      getLeftNavigationDrawerDrawerLayout().setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);
      // This DrawerLayout is the same one given the ActionBarDrawerToggle, so when the right
      // drawer is enabled this class replaces the toggle as its listener and only its open and
      // closed callbacks run.
      getLeftNavigationDrawerDrawerLayout().setDrawerListener(this);
    }

    // disable left drawer swipe
    getLeftNavigationDrawerDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
  }

  private void createRightNavigationLayout()
  {
    if (getRightNavigationDrawerMenu() != null)
    {
      if (getRightNavigationDrawerMenu().getBackground() != 0)
      {
        Drawable drawable = getActivity().getResources().getDrawable(getRightNavigationDrawerMenu().getBackground());
        if (drawable != null)
        {
          getRightNavigationDrawerLayout().setBackgroundResource(getRightNavigationDrawerMenu().getBackground());
        }
        else
        {
          int color = getActivity().getResources().getColor(getRightNavigationDrawerMenu().getBackground());
          if (color != 0)
          {
            getRightNavigationDrawerLayout().setBackgroundColor(getRightNavigationDrawerMenu().getBackground());
          }
        }
      }
      else
      {
        // When the menu sets no background, a fixed fallback drawable is used, unlike the left
        // drawer, which keeps the layout's background.
        getRightNavigationDrawerLayout().setBackgroundResource(R.drawable.missing);
      }

      if (getRightNavigationDrawerMenu().getHeader() != 0 && getRightNavigationDrawerHeaderImage() != null)
      {
        Drawable drawable = getActivity().getResources().getDrawable(getRightNavigationDrawerMenu().getHeader());
        if (drawable != null)
        {
          getRightNavigationDrawerHeaderImage().setVisibility(View.VISIBLE);
          getRightNavigationDrawerHeaderImage().setImageResource(getRightNavigationDrawerMenu().getHeader());
        }
      }

      // A tap on the clear area only tells the listener; removing items is left to the caller, for
      // example through clearRightNavigationDrawerItems.
      getRightNavigationDrawerClearLayout().setOnClickListener(rightNavigationDrawerClearItems);
    }
    else
    {
      Log.w(TAG, "Right menu is empty");
    }
  }

  private void createRightNavigationListView()
  {
    if (getRightNavigationDrawerMenu() != null)
    {
      // Set the adapter for the list view
      setRightNavigationDrawerAdapter(new RightModuleNavigationAdapter<T>(getActivity(),
          getRightNavigationDrawerMenu(), getOnNavigationListener()));
      // The listener goes into the adapter as well as the click handlers, so the adapter can
      // report to the activity directly.
      getRightNavigationDrawerListView().setAdapter(getRightNavigationDrawerAdapter());

      // Set the list's click listener
      getRightNavigationDrawerListView().setOnItemClickListener(rightNavigationDrawerOnItemClickListener);
      getRightNavigationDrawerListView().setOnItemLongClickListener(rightNavigationDrawerOnItemLongClickListener);
    }
  }

  /**
   * Checks the list row whose item action equals the given action and unchecks every other row, so
   * several rows with the same action would all be checked. Does nothing if the left drawer was
   * never built.
   */
  public void setLeftActiveView(String action)
  {
    if (getLeftNavigationDrawerAdapter() != null)
    {
      for (int i = 0; i < getLeftNavigationDrawerAdapter().getCount(); i++)
      {
        // Check only the item whose action matches
        View child = getLeftNavigationDrawerAdapter().getView(i, null, null);
        // Each row is rebuilt through the adapter just to read the item from its tag; rows without
        // a tag keep their checked state.
        if (child != null && child.getTag() != null)
        {
          LeftModuleNavigationDrawerItem item = (LeftModuleNavigationDrawerItem) child.getTag();
          if (item != null && item.getAction() != null && item.getAction().equals(action))
          {
            getLeftNavigationDrawerListView().setItemChecked(i, true);
          }
          else
          {
            getLeftNavigationDrawerListView().setItemChecked(i, false);
          }
        }
      }
    }
  }

  /* Open or close left navigation drawer */
  public void openOrCloseLeftNavigationDrawer()
  {
    // Toggles only when the left drawer is enabled and has a menu; the open and close methods it
    // calls do not check this themselves.
    if (isLeftNavigationDrawerEnable() && getLeftNavigationDrawerMenu() != null)
    {
      if (getLeftNavigationDrawerDrawerLayout().isDrawerOpen(Gravity.START))
      {
        closeLeftNavigationDrawer();
      }
      else
      {
        openLeftNavigationDrawer();
      }
    }
  }

  /* Open left navigation drawer */
  public void openLeftNavigationDrawer()
  {
    // Closes the right drawer first, so both drawers are never open at the same time.
    if (isRightNavigationDrawerEnable())
    {
      getRightNavigationDrawerDrawerLayout().closeDrawer(Gravity.END);
    }
    getLeftNavigationDrawerDrawerLayout().openDrawer(Gravity.START);

    // The listener is told as soon as opening is requested, before the drawer animation finishes.
    getOnNavigationListener().onLeftNavigationDrawerOpened();
  }

  /* Close left navigation drawer */
  public void closeLeftNavigationDrawer()
  {
    // The listener is told even if the drawer was already closed.
    getLeftNavigationDrawerDrawerLayout().closeDrawer(Gravity.START);
    getOnNavigationListener().onLeftNavigationDrawerClosed();
  }

  /* Open or close right navigation drawer */
  public void openOrCloseRightNavigationDrawer()
  {
    if (isRightNavigationDrawerEnable() && getRightNavigationDrawerMenu() != null)
    {
      if (getRightNavigationDrawerDrawerLayout().isDrawerOpen(Gravity.END))
      {
        closeRightNavigationDrawer();
      }
      else
      {
        openRightNavigationDrawer();
      }
    }
  }

  /* Open right navigation drawer */
  public void openRightNavigationDrawer()
  {
    // Mirror of openLeftNavigationDrawer: closes the left drawer first if it is enabled.
    if (isLeftNavigationDrawerEnable())
    {
      getLeftNavigationDrawerDrawerLayout().closeDrawer(Gravity.START);
    }
    getRightNavigationDrawerDrawerLayout().openDrawer(Gravity.END);

    getOnNavigationListener().onRightNavigationDrawerOpened();
  }

  /* Close right navigation drawer */
  public void closeRightNavigationDrawer()
  {
    getRightNavigationDrawerDrawerLayout().closeDrawer(Gravity.END);
    getOnNavigationListener().onRightNavigationDrawerClosed();
  }

  /* Add item to drawer */
  public void addRightNavigationDrawerItem(RightModuleNavigationDrawerItem<T> item)
  {
    // Item changes only apply once the right drawer has an adapter, meaning start ran with a right
    // menu; before that they are dropped.
    if (getRightNavigationDrawerAdapter() != null)
    {
      getRightNavigationDrawerAdapter().addItem(item);
    }
  }

  /* Clear items */
  public void clearRightNavigationDrawerItems()
  {
    if (getRightNavigationDrawerAdapter() != null)
    {
      getRightNavigationDrawerAdapter().removeAllItems();
    }
  }

  /* Refresh items */
  public void refreshRightNavigationDrawerItems(ArrayList<RightModuleNavigationDrawerItem<T>>
      items)
  {
    if (getRightNavigationDrawerAdapter() != null)
    {
      // The items list is handed to the adapter as is, replacing what it shows.
      getRightNavigationDrawerAdapter().refreshItems(items);
    }
  }

  /* Drawer toggle */
  @Override
  public void onDrawerClosed(View view)
  {
    // call to recreate menu
    getActivity().invalidateOptionsMenu();
  }

  /**
   * Only the opened and closed events are used; slide and state change events are ignored.
   */
  @Override
  public void onDrawerOpened(View drawerView)
  {
    // call to recreate menu
    getActivity().invalidateOptionsMenu();
  }

  @Override
  public void onDrawerSlide(View drawerView, float slideOffset)
  {
  }

  @Override
  public void onDrawerStateChanged(int newState)
  {
  }

  // click item listener for left navigation drawer
  private OnItemClickListener leftNavigationDrawerOnItemClickListener = new OnItemClickListener()
  {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // The four item listeners and the clear listener forward their arguments to the activity
      // unchanged; long-click results go back to the ListView to say whether the event was
      // consumed.
      getOnNavigationListener().onLeftNavigationDrawerItemClick(parent, view, position, id);
    }
  };

  // click item listener for right navigation drawer
  private OnItemClickListener rightNavigationDrawerOnItemClickListener = new OnItemClickListener()
  {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      getOnNavigationListener().onRightNavigationDrawerItemClick(parent, view, position, id);
    }
  };

  // long click item listener for left navigation drawer
  private OnItemLongClickListener leftNavigationDrawerOnItemLongClickListener = new OnItemLongClickListener()
  {
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
      return getOnNavigationListener().onLeftNavigationDrawerItemLongClick(parent, view,
          position, id);
    }
  };

  // long click item listener for right navigation drawer
  private OnItemLongClickListener rightNavigationDrawerOnItemLongClickListener = new OnItemLongClickListener()
  {
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
      return getOnNavigationListener().onRightNavigationDrawerItemLongClick(parent, view,
          position, id);
    }
  };

  // right navigation drawer clear action
  private OnClickListener rightNavigationDrawerClearItems = new OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // Requires a non-null listener, as the constructor note explains.
      getOnNavigationListener().onRightNavigationDrawerClear();
    }
  };

  /* Getter / setters */
  public Activity getActivity()
  {
    return activity;
  }

  public void setActivity(Activity activity)
  {
    this.activity = activity;
  }

  public int getMenuId()
  {
    return menuId;
  }

  public void setMenuId(int menuId)
  {
    this.menuId = menuId;
  }

  public int getViewId()
  {
    return viewId;
  }

  public void setViewId(int viewId)
  {
    this.viewId = viewId;
  }

  public boolean isActionBarEnable()
  {
    return actionBarEnable;
  }

  public void setActionBarEnable(boolean actionBarEnable)
  {
    this.actionBarEnable = actionBarEnable;
  }

  public boolean isActionBarHomeButtonShowed()
  {
    return actionBarHomeButtonShowed;
  }

  public void setActionBarHomeButtonShowed(boolean actionBarHomeButtonShowed)
  {
    this.actionBarHomeButtonShowed = actionBarHomeButtonShowed;
  }

  public boolean isActionBarHomeButtonEnabled()
  {
    return actionBarHomeButtonEnabled;
  }

  public void setActionBarHomeButtonEnabled(boolean actionBarHomeButtonEnabled)
  {
    this.actionBarHomeButtonEnabled = actionBarHomeButtonEnabled;
  }

  public ActionBarDrawerToggle getActionBarDrawerToggle()
  {
    return actionBarDrawerToggle;
  }

  public void setActionBarDrawerToggle(ActionBarDrawerToggle actionBarDrawerToggle)
  {
    this.actionBarDrawerToggle = actionBarDrawerToggle;
  }

  public int getActionBarIconId()
  {
    return actionBarIconId;
  }

  public void setActionBarIconId(int actionBarIconId)
  {
    this.actionBarIconId = actionBarIconId;
  }

  public int getActionBarBackgroundId()
  {
    return actionBarBackgroundId;
  }

  public void setActionBarBackgroundId(int actionBarBackgroundId)
  {
    this.actionBarBackgroundId = actionBarBackgroundId;
  }

  public int getActionBarColorId()
  {
    return actionBarColorId;
  }

  public void setActionBarColorId(int actionBarColorId)
  {
    this.actionBarColorId = actionBarColorId;
  }

  public boolean isLeftNavigationDrawerEnable()
  {
    return leftNavigationDrawerEnable;
  }

  public void setLeftNavigationDrawerEnable(boolean leftNavigationDrawerEnable)
  {
    this.leftNavigationDrawerEnable = leftNavigationDrawerEnable;
  }

  public DrawerLayout getLeftNavigationDrawerDrawerLayout()
  {
    return leftNavigationDrawerDrawerLayout;
  }

  public void setLeftNavigationDrawerDrawerLayout(DrawerLayout leftNavigationDrawerDrawerLayout)
  {
    this.leftNavigationDrawerDrawerLayout = leftNavigationDrawerDrawerLayout;
  }

  public ImageView getLeftNavigationDrawerHeaderImage()
  {
    return leftNavigationDrawerHeaderImage;
  }

  public void setLeftNavigationDrawerHeaderImage(ImageView leftNavigationDrawerHeaderImage)
  {
    this.leftNavigationDrawerHeaderImage = leftNavigationDrawerHeaderImage;
  }

  public ListView getLeftNavigationDrawerListView()
  {
    return leftNavigationDrawerListView;
  }

  public void setLeftNavigationDrawerListView(ListView leftNavigationDrawerListView)
  {
    this.leftNavigationDrawerListView = leftNavigationDrawerListView;
  }

  public ViewGroup getLeftNavigationDrawerLinearLayout()
  {
    return leftNavigationDrawerLinearLayout;
  }

  public void setLeftNavigationDrawerLinearLayout(ViewGroup leftNavigationDrawerLinearLayout)
  {
    this.leftNavigationDrawerLinearLayout = leftNavigationDrawerLinearLayout;
  }

  public LeftModuleNavigationAdapter getLeftNavigationDrawerAdapter()
  {
    return leftNavigationDrawerAdapter;
  }

  public void setLeftNavigationDrawerAdapter(LeftModuleNavigationAdapter leftNavigationDrawerAdapter)
  {
    this.leftNavigationDrawerAdapter = leftNavigationDrawerAdapter;
  }

  public LeftModuleNavigationDrawerMenu getLeftNavigationDrawerMenu()
  {
    return leftNavigationDrawerMenu;
  }

  public void setLeftNavigationDrawerMenu(LeftModuleNavigationDrawerMenu leftNavigationDrawerMenu)
  {
    this.leftNavigationDrawerMenu = leftNavigationDrawerMenu;
  }

  public ArrayList<LeftModuleNavigationDrawerItem> getLeftNavigationDrawerItems()
  {
    return leftNavigationDrawerItems;
  }

  public void setLeftNavigationDrawerItems(ArrayList<LeftModuleNavigationDrawerItem>
      leftNavigationDrawerItems)
  {
    this.leftNavigationDrawerItems = leftNavigationDrawerItems;
  }

  public boolean isRightNavigationDrawerEnable()
  {
    return rightNavigationDrawerEnable;
  }

  public void setRightNavigationDrawerEnable(boolean rightNavigationDrawerEnable)
  {
    this.rightNavigationDrawerEnable = rightNavigationDrawerEnable;
  }

  public DrawerLayout getRightNavigationDrawerDrawerLayout()
  {
    return rightNavigationDrawerDrawerLayout;
  }

  public void setRightNavigationDrawerDrawerLayout(DrawerLayout rightNavigationDrawerDrawerLayout)
  {
    this.rightNavigationDrawerDrawerLayout = rightNavigationDrawerDrawerLayout;
  }

  public ImageView getRightNavigationDrawerHeaderImage()
  {
    return rightNavigationDrawerHeaderImage;
  }

  public void setRightNavigationDrawerHeaderImage(ImageView rightNavigationDrawerHeaderImage)
  {
    this.rightNavigationDrawerHeaderImage = rightNavigationDrawerHeaderImage;
  }

  public ListView getRightNavigationDrawerListView()
  {
    return rightNavigationDrawerListView;
  }

  public void setRightNavigationDrawerListView(ListView rightNavigationDrawerListView)
  {
    this.rightNavigationDrawerListView = rightNavigationDrawerListView;
  }

  public RelativeLayout getRightNavigationDrawerLayout()
  {
    return rightNavigationDrawerLayout;
  }

  public void setRightNavigationDrawerLayout(RelativeLayout rightNavigationDrawerLayout)
  {
    this.rightNavigationDrawerLayout = rightNavigationDrawerLayout;
  }

  public RelativeLayout getRightNavigationDrawerClearLayout()
  {
    return rightNavigationDrawerClearLayout;
  }

  public void setRightNavigationDrawerClearLayout(RelativeLayout rightNavigationDrawerClearLayout)
  {
    this.rightNavigationDrawerClearLayout = rightNavigationDrawerClearLayout;
  }

  public RightModuleNavigationAdapter<T> getRightNavigationDrawerAdapter()
  {
    return rightNavigationDrawerAdapter;
  }

  public void setRightNavigationDrawerAdapter(RightModuleNavigationAdapter<T>
      rightNavigationDrawerAdapter)
  {
    this.rightNavigationDrawerAdapter = rightNavigationDrawerAdapter;
  }

  public RightModuleNavigationDrawerMenu<T> getRightNavigationDrawerMenu()
  {
    return rightNavigationDrawerMenu;
  }

  public void setRightNavigationDrawerMenu(
      RightModuleNavigationDrawerMenu<T> rightNavigationDrawerMenu)
  {
    this.rightNavigationDrawerMenu = rightNavigationDrawerMenu;
  }

  public ArrayList<RightModuleNavigationDrawerItem<T>> getRightNavigationDrawerItems()
  {
    return rightNavigationDrawerItems;
  }

  public void setRightNavigationDrawerItems(
      ArrayList<RightModuleNavigationDrawerItem<T>> rightNavigationDrawerItems)
  {
    this.rightNavigationDrawerItems = rightNavigationDrawerItems;
  }

  public OnModuleNavigationListener<T> getOnNavigationListener()
  {
    return onNavigationListener;
  }

  public void setOnNavigationListener(OnModuleNavigationListener<T> onNavigationListener)
  {
    this.onNavigationListener = onNavigationListener;
  }

  /**
   * Read only by createActionBar, so it must be set before start to have an effect.
   */
  public void hideLeftButton(boolean state)
  {
    mHideLeftButton = state;
  }

  /**
   * Null leaves the custom bar's background as the layout sets it; this has no effect on the
   * native action bar.
   */
  public void setActionBarBackgroundColor(Integer actionBarColor)
  {
    this.mActionBarBackgroundColor = actionBarColor;
  }

  /**
   * Applied to the content frame at the end of start, only when it is not null.
   */
  public void setBackgroundColor(Integer backgroundColor)
  {
    this.mBackgroundColor = backgroundColor;
  }

  public void setLogoClickable(boolean mLogoClickable)
  {
    this.mIsLogoClickable = mLogoClickable;
  }

  /**
   * Only values above 0 replace the logo, and only in the custom bar.
   */
  public void setCustomLogo(int mCustomLogoId)
  {
    this.mCustomLogoId = mCustomLogoId;
  }

  /**
   * Reset the update drawer to its default state and allow it to be shown again.
   */
  public void resetUpdateDrawerState()
  {
    // Puts back the views startUpdateDownload and onDownloadComplete switch, so the next
    // showUpdateDrawer opens on the download prompt.
    getActivity().findViewById(R.id.update_download_container).setVisibility(View.VISIBLE);
    getActivity().findViewById(R.id.update_download_progress_container).setVisibility(View.GONE);
    getActivity().findViewById(R.id.update_download_success_container).setVisibility(View.GONE);
    mHasUpdateDrawerBeenShown = false;
  }

}
