/*
 * Holds one product code, an affinity string and an ordered list of tables. equals and toString
 * use only the product code. getInstance lazily creates one shared instance, but the public
 * constructor also allows separate instances. Each table held is unique by its own equals, and
 * adding one that is already present moves it to the end.
 */
package com.ibm.itpa.domsupp.data;

import java.util.Vector;

public class Application {
	private static Application s_instance = null;
	private static Object s_lock = new Object();
	
	private Vector _tables;
	private String _productCode;
	private String _affinityString;
	
	/**
	 * Returns the singleton instance of Application class.
	 * @return the singleton instance.
	 */
	public static Application getInstance(){
		if (s_instance == null){
			// The second null check inside the lock stops a thread that waited on s_lock from
			// replacing the instance another thread just created.
			synchronized(s_lock){
				if (s_instance == null){
					s_instance = new Application();
				}
			}
		}
		return s_instance;
	}

	public String toString(){
		return getProductCode();
	}
	
	public boolean equals(Object compareObj){
		boolean result = false;
		if (compareObj != null && compareObj instanceof Application){
			Application compareApp = (Application)compareObj;
			result = this.getProductCode().equals(compareApp.getProductCode());
		}
		return result;
	}

	public String getAffinityString() {
		return _affinityString;
	}
	public void setAffinityString(String affinityString) {
		this._affinityString = affinityString;
	}
	public String getProductCode() {
		return _productCode;
	}
	public void setProductCode(String code) {
		_productCode = code;
	}
	public void clearTables(){
		_tables.clear();
	}
	public void addTable(Table table){
		if (table == null){
			return;
		}
		
		// Removing first means re-adding an equal table moves it to the end instead of storing it
		// twice.
		_tables.removeElement(table);
		_tables.addElement(table);
	}
	public boolean tableExists(Table table){
		return _tables.contains(table);
	}
	public void removeTable(Table table){
		if (table != null){
			_tables.removeElement(table);
		}
	}
	public Table[] getTables(){
		// A new array is built on each call, so callers can change it without altering the list,
		// though the Table objects are shared.
		Table[] result = new Table[_tables.size()];
		_tables.copyInto(result);
		return result;
	}
	
	public Application(){
		_tables = new Vector();
		// These defaults keep getProductCode, toString and equals working before any setter is
		// called.
		_productCode = "KXX";
		_affinityString = "";
	}
}
