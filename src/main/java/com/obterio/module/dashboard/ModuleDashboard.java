/*
 * Keeps one dashboard object per process that stores DashboardItem records through SqliteProvider
 * and reports outcomes to a listener. The listener is the Context passed to getInstance, so that
 * Context must implement OnModuleDashboardListener. load, save, delete and drop forward to the
 * provider and then fire the matching callback. save chooses update or insert by looking up the
 * item's id first. stop closes the provider and clears the singleton, so the next getInstance call
 * opens a fresh database.
 */
package com.obterio.module.dashboard;

import android.content.Context;

import com.obterio.module.dashboard.interfaces.OnModuleDashboardListener;
import com.obterio.module.dashboard.item.DashboardItem;
import com.obterio.module.dashboard.sql.SqliteProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public class ModuleDashboard {

	
	/*****************************************************************
	 * Constants
	 *****************************************************************/
	
	public final static int DASHBOARD_TYPE_VISITED = 0;
	public final static int DASHBOARD_TYPE_SHARED = 1;
	public final static int DASHBOARD_TYPE_ALERTED = 2;
	

	/*****************************************************************
	 * Attributes
	 *****************************************************************/

	private static ModuleDashboard instance = null;
	/**
	 * Static, so it is shared with every caller; getContext supplies it for the string resources
	 * used in error messages.
	 */
	private static Context context = null;
	private OnModuleDashboardListener onModuleDashboardListener = null;

	private SqliteProvider database = null;
	
	
	/*****************************************************************
	 * Constructor
	 *****************************************************************/
	
	public ModuleDashboard(Context context) {

		setContext(context);
		
		try {
			// The cast fails unless the Context implements OnModuleDashboardListener, and the
			// database is opened only after the cast succeeds.
			setOnModuleDashboardListener((OnModuleDashboardListener) getContext());
			setDatabase(new SqliteProvider(getContext()));
			getOnModuleDashboardListener().onModuleDashboardOpened();
		} catch(ClassCastException e) {
			getOnModuleDashboardListener().onModuleDashboardErrored(
				e.getLocalizedMessage()
			);
		}

	}
	
	public synchronized static ModuleDashboard getInstance(Context context) {
		
		// The shared context is refreshed on every call, even when the instance already exists
		ModuleDashboard.context = context;
		
		if(instance == null) {
			instance =  new ModuleDashboard(context);
		} 
		
		return instance;
	}
	
	
	/*****************************************************************
	 * Module Methods
	 *****************************************************************/
	
	public void stop() {
		
		if(getDatabase() != null) {
			
			getDatabase().close();
			setDatabase(null);
			
			getOnModuleDashboardListener().onModuleDashboardClosed();
		}
		
		// Cleared even when no database was open, so getInstance builds a new object on its next
		// call after stop.
		instance = null;
		
	}
	
	public ArrayList<DashboardItem> load() {
		return load(null);
	}
	
	public ArrayList<DashboardItem> load(String where) {
		return load(where, null);
	}

	public ArrayList<DashboardItem> load(String where, String orderBy) {

		// Fires before the query runs; where and orderBy reach SqliteProvider.getItemList
		// unchanged.
		getOnModuleDashboardListener().onModuleDashboardLoaded();

		return getDatabase().getItemList(where, orderBy);

	}

	public void save(ArrayList<DashboardItem> itemList) {

		if( itemList != null ) {

			ListIterator<DashboardItem> iterator = itemList.listIterator();

			while(iterator.hasNext()) {

				save(iterator.next());

			}

			// Fired once after the whole list, in addition to the per-item callbacks; a null list
			// fires nothing.
			getOnModuleDashboardListener().onModuleDashboardSaved();

		}

	}

	public void save(DashboardItem item) {

		// Update
		if( getDatabase().getItem(item.getId() ) != null) {

			// getItem returns null for id -1, so a new item, such as one built with the
			// four-argument constructor, takes the insert branch; a stored id is rewritten in
			// place.
			if( getDatabase().updateItem(item) ) {
				getOnModuleDashboardListener().onModuleDashboardItemUpdated(item);
			} else {
				// The item's stop fills the placeholder in the error string.
				getOnModuleDashboardListener().onModuleDashboardErrored(
					String.format(getContext().getString(R.string.module_dashboard_error_update), item.getStop())
				);
			}

			// Insert
		} else {

			// addItem returns -1 when the database is not open; any other value becomes the item's
			// id, so saving it again updates instead of inserting.
			final long itemId = getDatabase().addItem(item);

			if( itemId != -1 ) {
				item.setId(itemId);
				getOnModuleDashboardListener().onModuleDashboardItemAdded(item);
			} else {
				getOnModuleDashboardListener().onModuleDashboardErrored(
					String.format(getContext().getString(R.string.module_dashboard_error_add), item.getStop())
				);
			}

		}

	}

	public boolean delete(DashboardItem item) {

		if( getDatabase().removeItem(item.getId()) ) {
			getOnModuleDashboardListener().onModuleDashboardItemRemoved(item);
			return true;
		} else {
			getOnModuleDashboardListener().onModuleDashboardErrored(
				String.format(getContext().getString(R.string.module_dashboard_error_delete), item.getStop())
			);
		}

		return false;

	}
	
	/**
	 * Stops at the first item that cannot be removed.
	 */
	public void delete(ArrayList<DashboardItem> itemList) {
		
		Iterator<DashboardItem> iterator = itemList.iterator();
		
		while( iterator.hasNext() ) {
			
			// An empty list skips the loop and still fires onModuleDashboardCleared.
			if( !delete(iterator.next()) ) {
				return;
			}
			
		}
		
		getOnModuleDashboardListener().onModuleDashboardCleared();
		
	}
	
	public void drop() {
		
		// Empties the table through DataFramework instead of removing items one by one, so no
		// per-item callbacks fire.
		getDatabase().dropTable(SqliteProvider.DASHBOARD_TABLE_NAME);
		getOnModuleDashboardListener().onModuleDashboardCleared();
		
	}


	
	/*****************************************************************
	 * Encapsulation
	 *****************************************************************/

	public OnModuleDashboardListener getOnModuleDashboardListener() {
		return onModuleDashboardListener;
	}

	public void setOnModuleDashboardListener(OnModuleDashboardListener onModuleDashboardListener) {
		this.onModuleDashboardListener = onModuleDashboardListener;
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		ModuleDashboard.context = context;
	}

	public SqliteProvider getDatabase() {
		return database;
	}

	public void setDatabase(SqliteProvider database) {
		this.database = database;
	}

}
