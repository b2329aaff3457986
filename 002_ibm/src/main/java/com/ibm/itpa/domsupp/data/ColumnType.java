/*
 * Defines the five column types as constants with a private constructor. That lets Column compare
 * types with ==, and equals gives the same answer by comparing names.
 */
package com.ibm.itpa.domsupp.data;

public class ColumnType {
	public static final ColumnType NULL = new ColumnType("NULL");
	public static final ColumnType ORIGINNODE = new ColumnType("ORIGINNODE");
	public static final ColumnType TIMESTAMP = new ColumnType("TIMESTAMP");
	public static final ColumnType STRING = new ColumnType("STRING");
	public static final ColumnType NUMBER = new ColumnType("NUMBER");
	
	private String _typeName;
	
	public String toString(){
		return _typeName;
	}
	
	public boolean equals(Object obj){
		boolean result = false;
		if (obj != null && obj instanceof ColumnType){
			ColumnType compareObj = (ColumnType)obj;
			result = compareObj.toString().equals(this.toString());
		}
		return result;
	}

	private ColumnType(String typeName){
		_typeName = typeName;
	}
	
}
