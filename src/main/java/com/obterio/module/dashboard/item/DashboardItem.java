/*
 * Holds one dashboard record: a scenario, a stop, an integer type and a date stored as a double,
 * plus the row id. An id of -1 marks a record that is not yet stored, which ModuleDashboard.save
 * uses to choose insert over update. The Entity constructor reads a row written by SqliteProvider
 * and maps the poi column to stop.
 */
package com.obterio.module.dashboard.item;

import com.android.dataframework.Entity;
import com.obterio.module.dashboard.sql.SqliteProvider;

public class DashboardItem {

	/**
	 * Stays -1 until a save assigns the row id returned by SqliteProvider.addItem.
	 */
	private long id = -1;
	private String scenario = null;
	private String stop = null;
	private int type = 0;
	private double date = 0;
	

	public DashboardItem() {
		setId(-1);
		setScenario(null);
		setStop(null);
		setType(0);
		setDate(0);
	}

	public DashboardItem(Entity entity) {
		setId(entity.getId());
		setScenario( (String) entity.getValue(SqliteProvider.FIELD_SCENARIO) );
		setStop( (String) entity.getValue(SqliteProvider.FIELD_POI) );
		// Type and date are read back as strings and parsed, so a non-numeric value throws
		// NumberFormatException.
		setType( Integer.parseInt((String) entity.getValue(SqliteProvider.FIELD_TYPE)) );
		setDate( Double.parseDouble((String) entity.getValue(SqliteProvider.FIELD_DATE)) );
	}

	public DashboardItem(long id, String scenario, String stop, int type, double date) {
		setId(id);
		setScenario(scenario);
		setStop(stop);
		setType(type);
		setDate(date);
	}

	/**
	 * Leaves the id at -1 so the first save inserts a new row.
	 */
	public DashboardItem(String scenario, String stop, int type, double date) {
		setId(-1);
		setScenario(scenario);
		setStop(stop);
		setType(type);
		setDate(date);
	}



	/* ****************************************************************
	 * 
	 * Encapsulation
	 * 
	 ******************************************************************/

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getScenario() {
		return scenario;
	}

	public void setScenario(String scenario) {
		this.scenario = scenario;
	}

	public String getStop() {
		return stop;
	}

	public void setStop(String stop) {
		this.stop = stop;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getDate() {
		return date;
	}

	public void setDate(double date) {
		this.date = date;
	}


	/* ****************************************************************
	 * 
	 * Methods
	 * 
	 ****************************************************************** */

	@Override
	public String toString() {
		return "DashboardItem [id=" + id + ", scenario=" + scenario + ", stop=" + stop + ", type=" + type + ", date="
				+ date + "]";
	}

	
}
