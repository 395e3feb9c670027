/*
 * Maps DashboardItem objects to rows of the dashboard table through the DataFramework library. The
 * constructor opens the DataFramework instance for the app package. addItem, updateItem,
 * removeItem and getItem check isOpen first and return -1, false or null when the database is
 * closed. Rows are handled as Entity objects keyed by table name and id, and getItem and
 * getItemList turn them back into DashboardItem values. dropTable and getItemList skip the isOpen
 * check.
 */
package com.obterio.module.dashboard.sql;

import android.content.Context;
import android.util.Log;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.obterio.module.dashboard.item.DashboardItem;

import java.util.ArrayList;

public class SqliteProvider {

	/*****************************************************************
	 * Constant String
	 *****************************************************************/
	
	private final static String TAG = SqliteProvider.class.getCanonicalName();
	
	/**
	 * These names double as DataFramework column keys; FIELD_POI holds the item's stop.
	 */
	public final static String DASHBOARD_TABLE_NAME = "dashboard_table";
	public final static String FIELD_SCENARIO = "scenario";
	public final static String FIELD_POI = "poi";
	public final static String FIELD_TYPE = "type";
	public final static String FIELD_DATE = "date";
	
	/****************************************************************** 
	 * Attributes
	 ****************************************************************** */

	private Context context = null;

	
	/****************************************************************** 
	 * Constructor
	 ****************************************************************** */

	public SqliteProvider(Context context) {
		
		this.context = context;
		
		try {
			// A failed open is only logged, so the constructor still returns normally.
			DataFramework.getInstance().open(this.context, this.context.getPackageName());
		} catch(Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
		
	}
	
	public void close() {
		// Closes the instance returned by DataFramework.getInstance(), which every method here
		// uses.
		DataFramework.getInstance().close();
	}
	
	public boolean isOpen() {
		return DataFramework.getInstance().getDB().isOpen();
	}
	
	
	/****************************************************************** 
	 * Dashboard table methods
	 ****************************************************************** */

	/**
	 * @return the new row id, or -1 if the database is not open
	 */
	public long addItem(DashboardItem item) {

		if(isOpen()) {
			
			// An Entity built from the table name alone is a new row; save writes it, and getId
			// then yields its row id.
			Entity entity = new Entity(DASHBOARD_TABLE_NAME);
			
			if(entity != null) {
				entity.setValue(SqliteProvider.FIELD_SCENARIO, item.getScenario());
				entity.setValue(SqliteProvider.FIELD_POI, item.getStop());
				entity.setValue(SqliteProvider.FIELD_TYPE, item.getType());
				entity.setValue(SqliteProvider.FIELD_DATE, item.getDate());
				
				entity.save();
				return entity.getId();
			}
			
		} 
		
		return -1;
		
	}
	
	

	public boolean updateItem(DashboardItem item) {
		
		if(isOpen()) {
			
			// Passing the id loads the existing row so that save overwrites it; the result of save
			// is returned as the success flag.
			Entity entity = new Entity(DASHBOARD_TABLE_NAME, item.getId());
			
			if(entity != null) {
				entity.setValue(SqliteProvider.FIELD_SCENARIO, item.getScenario());
				entity.setValue(SqliteProvider.FIELD_POI, item.getStop());
				entity.setValue(SqliteProvider.FIELD_TYPE, item.getType());
				entity.setValue(SqliteProvider.FIELD_DATE, item.getDate());
				
				return entity.save();
			}
			
		} 
		
		return false;
		
	}

	public boolean removeItem(long id) {

		if(isOpen()) {
			
			// The result of delete is returned so that ModuleDashboard.delete can stop a batch at
			// the first failure.
			Entity entity = new Entity(DASHBOARD_TABLE_NAME, id);
			
			if(entity != null) {
				return entity.delete();
			}
			
		} 
		
		return false;
		
	}
	
	public void dropTable(String tableName) {
		
		DataFramework.getInstance().emptyTable(tableName);
		
	}

  
	/**
	 * @return the stored item, or null if the database is not open or the id is -1
	 */
	public DashboardItem getItem(long id) {
				
		DashboardItem item = null;
		
		// The id -1 check lets ModuleDashboard.save treat an unsaved item as absent without
		// reading the table.
		if(isOpen() && id != -1) {
			
			Entity entity = new Entity(DASHBOARD_TABLE_NAME, id);
			
			// Uses the same field mapping and parsing as the DashboardItem(Entity) constructor.
			item = new DashboardItem(
				entity.getId(), 
				(String) entity.getValue(FIELD_SCENARIO),
				(String) entity.getValue(FIELD_POI),
				Integer.parseInt((String) entity.getValue(FIELD_TYPE)),
				Double.parseDouble((String) entity.getValue(FIELD_DATE))
			);
			
		} 
		
		return item;
		
	}
	
  
	public ArrayList<DashboardItem> getItemList() {
		return getItemList(null);
	}
	
  
	public ArrayList<DashboardItem> getItemList(String whereClause) {
		return getItemList(whereClause, null);
	}

	public ArrayList<DashboardItem> getItemList(String whereClause, String sortOrder) {
		
		ArrayList<DashboardItem> itemList = new ArrayList<DashboardItem>();
		// Both clauses pass to DataFramework unchanged; each returned Entity becomes one
		// DashboardItem, and when no rows come back the list is empty.
		ArrayList<Entity> entityList = DataFramework.getInstance().getEntityList(DASHBOARD_TABLE_NAME, whereClause, sortOrder);

		for(Entity entity : entityList) {
			itemList.add(new DashboardItem(entity));
		}
		
		return itemList;
		
	}

	
}
