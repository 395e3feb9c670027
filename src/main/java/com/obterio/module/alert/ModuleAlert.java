package com.obterio.module.alert;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obterio.module.alert.adapter.ModuleAlertAdapter;
import com.obterio.module.alert.interfaces.OnModuleAlertListener;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Singleton that shows alerts in a list inflated into a FrameLayout of the activity. The alert
 * list, the activity and the vibration and sound flags are static, so they are shared by every
 * caller of getInstance.
 */
public class ModuleAlert implements AdapterView.OnItemClickListener {

	private static final String TAG = ModuleAlert.class.getCanonicalName();
	
	private static ModuleAlert instance = null;

	private OnModuleAlertListener onModuleAlertListener = null;
    
    private int viewToReplaceId = 0;

    private int listViewId = 0;

    private int alertLayoutId = 0;

    private int itemLayoutId = 0;
    
    private ModuleAlertAdapter alertAdapter = null;

	private FrameLayout alertLayout = null;
	private ListView localAlertListView = null;
	private static ArrayList<Alert> alertList = null;
	/**
	 * Backing list of the adapter. It holds either a copy of alertList or just the highlighted
	 * alert, so every change to it must be followed by notifyDataSetChanged.
	 */
	private final ArrayList<Alert> shownAlertList = new ArrayList<Alert>();
	private static Activity activity = null;

	private static boolean alertVibration = false;
	private static boolean alertSound = false;

	private static final int VIBRATION_TIME = 300; // milliseconds

    private ModuleAlertAdapter mAdapter;

    private final Handler mHandler = new Handler();

    private boolean mIsOldLayout;

    private boolean mIsAlertHighlight;

    /**
     * Runs when the highlight expires: it ends the highlight state and hides the layout.
     */
    private Runnable mCloseAlertRunnable = new Runnable() {
        @Override
        public void run() {
            mIsAlertHighlight = false;
            closeAlert();
        }
    };

    /**
     * Milliseconds a single new alert stays shown before auto-closing.
     */
    private long HIGHLIGHT_DURATION = 3000; // 3 seconds

    private ModuleAlert() {
        setAlertList(new ArrayList<Alert>());
    }

    /**
     * Return an instance of ModuleAlert
     *
     * @param act activity, also used as the listener
     * @param isOldLayout old layout
     * @return instance
     */
    public static ModuleAlert getInstance(Activity act, boolean isOldLayout) {

        // The activity is replaced on every call, even when the instance already exists, so the
        // module follows the latest activity.
        setActivity(act);

        if (instance == null) {
            instance = new ModuleAlert();
        }

        // The activity must implement OnModuleAlertListener, or this cast throws
        // ClassCastException.
        instance.setOnModuleAlertListener((OnModuleAlertListener) activity);
        
        // Read by start when alertLayoutId is zero, so getInstance must run before start for the
        // flag to apply.
        instance.mIsOldLayout = isOldLayout;

        return instance;
    }

    /**
     * Start the use of the module in the activity, with standard layouts.
     *
     * @param viewToReplaceId The identifier of the FrameLayout where the alert layout is placed.
     */
    public void start(int viewToReplaceId) {
        start(viewToReplaceId, 0, 0, 0);
    }

    /**
     * Start the use of the module in the activity. A zero identifier selects
     * the standard layout or view.
     *
     * @param viewToReplaceId The identifier of the FrameLayout where the alert layout is placed.
     * @param alertLayoutId The layout when displaying the alert.
     * @param listViewId The listview used in the alert layout.
     * @param itemLayoutId The layout of each item in the alert layout.
     */
    public void start(int viewToReplaceId, int alertLayoutId, int listViewId,
                      int itemLayoutId) {
        
		setViewToReplaceId(viewToReplaceId);

        if (alertLayoutId == 0) {
            if(mIsOldLayout) {
                alertLayoutId = R.layout.module_alert_layout;
            } else {
                alertLayoutId = R.layout.module_alert_layout_arrowless;
            }
            
        }
        setAlertLayoutId(alertLayoutId);

        setListViewId(listViewId != 0 ? listViewId : R.id.alert_listview);

        setItemLayoutId(itemLayoutId != 0 ? itemLayoutId : R.layout.module_alert_item);

		// The view with this id must be a FrameLayout. If it is not found, no adapter is created,
		// and refreshAlert and showAlert then do nothing.
		setAlertLayout((FrameLayout) getActivity().findViewById(
				getViewToReplaceId()));

		if (getAlertLayout() != null) {
			
			// Clears earlier content so calling start again does not stack inflated layouts.
			getAlertLayout().removeAllViews();
			
			LayoutInflater.from(getActivity()).inflate(getAlertLayoutId(),
					getAlertLayout(), true);
	
			// Looked up after inflation, because the list view lives in the inflated alert layout.
			setListView((ListView) getActivity().findViewById(getListViewId()));
			getListView().setOnItemClickListener(this);
	
            // The adapter gets shownAlertList, not alertList, so new alerts appear only after
            // refreshAlert or showAlert.
            mAdapter = new ModuleAlertAdapter(getActivity(), shownAlertList, getItemLayoutId());
            getListView().setAdapter(mAdapter);
            setAlertAdapter(mAdapter);

		} else {
			Log.w(TAG, "AlertLayout is null");
		}

	}

	/**
	 * Add an alert item to the list of alerts and update the alert layout,
	 * highlighting the new alert if realtime highlight is enabled.
	 * 
	 * @param id item identifier
	 * @param imagePath absolute path of the image
	 * @param title title
	 * @param subtitle subtitle
	 * @param action action class
	 * @return alert object
	 */
    public Alert addAlertitem(String id, String imagePath, String title, String subtitle,
                              Class<?> action) {

		Alert alertitem = null;

        if(getAlertList() != null) {
        
    		// add the new alert item to the list
    		alertitem = new Alert(id, imagePath, title, subtitle, action);
            // Index 0 keeps the newest alert first, which the adapter draws with the highlight
            // style.
            getAlertList().add(0, alertitem);

            // With realtime highlight on, a new alert is shown alone unless the full list is
            // already open and not highlighting. A new alert during a highlight replaces it and
            // restarts the timer.
            if(getActivity().getResources().getBoolean(R.bool.alert_realtime_highlight)) {
                // update the layout
                if (isAlertsOpen() && !mIsAlertHighlight) {
                    refreshAlert();
                } else {
                    showAlert(alertitem);
                }
            } else {
                refreshAlert();
            }
            
        } else {
            Log.w(TAG, "AlertList is null");
        }

		return alertitem;
	}

	/**
	 * Only VISIBLE counts as open. INVISIBLE is treated as closed.
	 */
	private boolean isAlertsOpen() {
		return getAlertLayout() != null && getAlertLayout().getVisibility() == View.VISIBLE;
	}

	/**
	 * Remove an alert item with identifier
	 * 
	 * @param id identifier
	 */
	public void removeAlertItem(final String id) {

		if (getAlertList() != null) {
            // Removing through the iterator avoids ConcurrentModificationException and drops every
            // alert with the matching id, not just the first.
            for (final ListIterator<Alert> iterator = getAlertList().listIterator(); iterator.hasNext(); ) {
                final Alert alert = iterator.next();
                if (alert.getId().equals(id)) {
                    Log.d(TAG, "remove: " + alert.getTitle());
                    iterator.remove();
                }
            }

			// update the layout
			refreshAlert();

			// An empty list leaves nothing to show, so the layout is hidden.
			if (getAlertList().isEmpty()) {
				closeAlert();
			}
		}
	}

	/**
	 * Remove all the alerts belonging to the list passed to the argument
	 * 
	 * @param alertToRemove list
	 */
	public void removeAlerts(ArrayList<Alert> alertToRemove) {

		if (getAlertList() != null) {

			getAlertList().removeAll(alertToRemove);
		}
		
		// update the layout
		refreshAlert();

		if (getAlertList().isEmpty()) {
			closeAlert();
		}

	}

	/**
	 * Clears the list of alerts. It notifies the change in
	 * listview
	 */
	public void clearAlertList() {

		if (getAlertList() != null) {

			// Unlike the remove methods, clearing leaves the layout in its current visibility.
			getAlertList().clear();
			
			// update the layout
			refreshAlert();
		}
	}

	/**
	 * Check if the alert with identifier belongs to the alert list.
	 * 
	 * @param id identifier
	 * @return boolean
	 */
	public boolean contains(String id) {

		if (getAlertList() != null) {
			for (Alert alert : getAlertList()) {
				if (alert.getId().equals(id)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Both open and close the alert layout.
	 */
	public void openOrCloseAlert() {
        if (getAlertLayout() != null) {
            // Cancels the pending auto-close so it cannot hide the list the user just opened.
            mHandler.removeCallbacks(mCloseAlertRunnable);
            mIsAlertHighlight = false;
            if (isAlertsOpen()) {
                // Open but showing fewer alerts than the full list means a highlight is on screen.
                // For example, 1 shown of 5 expands to all 5 instead of closing.
                if (shownAlertList.size() != getAlertList().size()) {
                    refreshAlert();
                } else {
                    closeAlert();
                }
            } else {
                // Refreshes first so the layout opens on the full list, not on a leftover
                // highlight.
                refreshAlert();
                openAlert();
            }
        }
	}

    /**
     * Open the alert module, list of alerts.
     */
    public void openAlert() {
        // An empty list is never opened. The listener is notified only when the layout becomes
        // visible.
        if (getAlertLayout() != null && getAlertList() != null && !getAlertList().isEmpty()) {
            getAlertLayout().setVisibility(View.VISIBLE);
            getOnModuleAlertListener().onModuleAlertOpened();
            getAlertLayout().invalidate();

        } else {
            Log.w(TAG, "ListView is null");
        }
    }

    /**
     * Close the alert module, the list of alerts.
     */
    public void closeAlert() {
        if (getAlertLayout() != null) {
            getAlertLayout().setVisibility(View.GONE);
            getOnModuleAlertListener().onModuleAlertClosed();
        }
    }

    /**
     * Refresh the alert list. It notifies the change in listview.
     */
    public void refreshAlert() {
        if (mAdapter != null && shownAlertList != null) {
            shownAlertList.clear();
            shownAlertList.addAll(getAlertList());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows only the given alert, then closes after HIGHLIGHT_DURATION. The highlight flag is set
     * before opening so addAlertitem sees it while the list is visible.
     */
    private void showAlert(Alert alert) {
        if (mAdapter != null && shownAlertList != null) {
            mIsAlertHighlight = true;

            shownAlertList.clear();
            shownAlertList.add(alert);
            mAdapter.notifyDataSetChanged();

            openAlert();

            // Only one close is pending at a time, so the timer always counts from the latest
            // alert.
            mHandler.removeCallbacks(mCloseAlertRunnable);
            mHandler.postDelayed(mCloseAlertRunnable, HIGHLIGHT_DURATION);
        }
    }

	/**
	 * Get the number of alerts in the alert list.
	 * 
	 * @return Returns the number of alerts
	 */
	public int getAlertNumber() {
        return getAlertList() != null ? getAlertList().size() : 0;
	}

	/**
	 * Launch the alert action: vibrate if vibration is activated.
	 */
	public void launchAlert() {
		// vibrate if activated
		if (isAlertVibration()) {
			playAlertVibration();
		}

	}

	/**
	 * Vibrates for VIBRATION_TIME milliseconds. The app needs the VIBRATE permission.
	 */
	private void playAlertVibration() {
		Vibrator v = (Vibrator) getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);
		v.vibrate(VIBRATION_TIME);
	}

	/**
	 * When the user clicked an alert
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

        // The tag is the ViewHolder set by ModuleAlertAdapter.getView. Its alert is the one bound
        // to this row.
        ModuleAlertAdapter.ViewHolder holder = (ModuleAlertAdapter.ViewHolder) view.getTag();

		// Notify the onClick event to the listener
		Alert alert = holder.alert;
		if (alert != null) {

			getOnModuleAlertListener().onModuleAlertClicked(alert);
		}
	}

    public OnModuleAlertListener getOnModuleAlertListener() {
        return onModuleAlertListener;
    }

    public void setOnModuleAlertListener(OnModuleAlertListener onModuleAlertListener) {
        this.onModuleAlertListener = onModuleAlertListener;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity act) {
        activity = act;
    }

    public int getViewToReplaceId() {
        return viewToReplaceId;
    }

    public void setViewToReplaceId(int viewToReplaceId) {
        this.viewToReplaceId = viewToReplaceId;
    }

    public int getListViewId() {
        return listViewId;
    }

    public void setListViewId(int listViewId) {
        this.listViewId = listViewId;
    }

    public int getAlertLayoutId() {
        return alertLayoutId;
    }

    public void setAlertLayoutId(int alertLayoutId) {
        this.alertLayoutId = alertLayoutId;
    }

    public int getItemLayoutId() {
        return itemLayoutId;
    }

    public void setItemLayoutId(int itemLayoutId) {
        this.itemLayoutId = itemLayoutId;
    }

    public ModuleAlertAdapter getAlertAdapter() {
        return alertAdapter;
    }

    public void setAlertAdapter(ModuleAlertAdapter alertAdapter) {
        this.alertAdapter = alertAdapter;
    }

    public FrameLayout getAlertLayout() {
        return alertLayout;
    }

    public void setAlertLayout(FrameLayout alertLayout) {
        this.alertLayout = alertLayout;
    }

    public ListView getListView() {
        return localAlertListView;
    }

    public void setListView(ListView localAlertListView) {
        this.localAlertListView = localAlertListView;
    }

    /**
     * Static, so alerts survive getInstance calls from other activities.
     */
    public static ArrayList<Alert> getAlertList() {
        return alertList;
    }

    public static void setAlertList(ArrayList<Alert> aList) {
        alertList = aList;
    }

    public static boolean isAlertVibration() {
        return alertVibration;
    }

    public static void setAlertVibration(boolean alertVibration) {
        ModuleAlert.alertVibration = alertVibration;
    }

    public static boolean isAlertSound() {
        return alertSound;
    }

    public static void setAlertSound(boolean alertSound) {
        ModuleAlert.alertSound = alertSound;
    }
}
