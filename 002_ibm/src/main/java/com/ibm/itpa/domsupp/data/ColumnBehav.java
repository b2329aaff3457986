/*
 * Defines a fixed set of four column behaviours. The private constructor means no other instances
 * exist. parse turns text into one of them, and equals compares their names.
 */
package com.ibm.itpa.domsupp.data;

public class ColumnBehav {
	public static final ColumnBehav GAUGE = new ColumnBehav("GAUGE");
	public static final ColumnBehav PROPERTY = new ColumnBehav("PROPERTY");
	public static final ColumnBehav COUNT = new ColumnBehav("COUNT");
	public static final ColumnBehav NOT_SET = new ColumnBehav("NOT_SET");
	
	private String _behavString;

	/**
	 * Matching ignores case, so "gauge" gives GAUGE. Null, unknown text, and "not_set" all fall
	 * through to NOT_SET.
	 */
	public static ColumnBehav parse(String behavString){
		ColumnBehav result = NOT_SET;
		if (behavString != null){
			if (GAUGE.toString().equalsIgnoreCase(behavString)){
				result = GAUGE;
			} else if (PROPERTY.toString().equalsIgnoreCase(behavString)){
				result = PROPERTY;
			} else if (COUNT.toString().equalsIgnoreCase(behavString)){
				result = COUNT;
			} else {
				result = NOT_SET;
			}
		}
		return result;
	}

	public String toString(){
		return _behavString;
	}
	
	public boolean equals(Object obj){
		boolean result = false;
		if (obj != null && obj instanceof ColumnBehav){
			ColumnBehav compareObj = (ColumnBehav)obj;
			// Compares by name, so it agrees with == on the four constants.
			result = compareObj.toString().equals(toString());
		}
		return result;
	}

	private ColumnBehav(String behavString){
		_behavString = behavString;
	}
}
