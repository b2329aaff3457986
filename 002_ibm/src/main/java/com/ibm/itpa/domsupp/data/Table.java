/*
 * Holds a table definition: an id, a display name, an ordered list of columns, and read-only and
 * visible flags. Identity is by id alone, since equals compares ids and ignores name and columns.
 * cloneTable builds a copy with new string objects and per-column clones. Index-based accessors
 * ignore out-of-range indices instead of throwing.
 */
package com.ibm.itpa.domsupp.data;

import java.util.ArrayList;

public class Table {
	/**
	 * Raw list whose elements are cast to Column on every read.
	 */
	private ArrayList _columnCollection = new ArrayList();
	private String _id;
	private String _name;
	private boolean _isReadOnly; // for loading exsiting, not user editable
	private boolean _isVisible; // extra meta-data

	public Table(String id, String name){
		_id = id;
		_name = name;
		_isReadOnly = false;
		_isVisible = false;
	}

	/**
	 * Flags are carried over, and each column is copied through cloneColumn rather than shared by
	 * reference with the original list.
	 */
	public Table cloneTable(){
		Table clone = new Table(_id == null ? null : new String(_id), 
								_name == null ? null : new String(_name));
		clone.setReadOnly(_isReadOnly);
		clone.setVisible(_isVisible);
		
		for (int i=0; i<_columnCollection.size(); i++){
			Column column = (Column)_columnCollection.get(i);
			clone.addColumn(column.cloneColumn());
		}
		return clone;
	}
	
	public boolean isVisible(){
		return _isVisible;
	}
	public void setVisible(boolean isVisible){
		_isVisible = isVisible;
	}

	public boolean isReadOnly(){
		return _isReadOnly;
	}
	public void setReadOnly(boolean isReadOnly){
		_isReadOnly = isReadOnly;
	}
	public void clearColumns(){
		_columnCollection.clear();
	}
	public String toString(){
		return _name;
	}

	/**
	 * Two tables with null ids are equal; otherwise ids must match exactly, whatever their names
	 * or columns.
	 */
	public boolean equals(Object obj){
		boolean result = false;
		if (obj != null && obj instanceof Table ){
			Table compareObj = (Table)obj;
			result = (compareObj.getID() == null) ? (this.getID() == null) : compareObj.getID().equals(this.getID());
		}
		return result;
	}
	public String getID() {
		return _id;
	}
	public void setID(String id) {
		_id = id;
	}
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		_name = name;
	}

	public void addColumn(Column column){
		_columnCollection.add(column);
	}
	
	public int getColumnCount(){
		return _columnCollection.size();
	}
	
	/**
	 * Out-of-range indices give null, so getColumnAt(3) on a three-column table returns null.
	 */
	public Column getColumnAt(int i){
		Column result = null;
		if (i>=0 && i<_columnCollection.size()){
			result = (Column)_columnCollection.get(i);
		}
		return result;
	}

	/**
	 * An out-of-range index is silently ignored.
	 */
	public void removeColumnAt(int i){
		if (i>=0 && i<_columnCollection.size()){
			_columnCollection.remove(i);
		}
	}
	
	/**
	 * Returns the first column whose type is ORIGINNODE, or null if no column has that type.
	 */
	public Column getOriginNode(){
		Column result = null;
		Column column;
		for (int i=0; i<_columnCollection.size(); i++){
			column = (Column)_columnCollection.get(i);
			if (column.getColumnType() == ColumnType.ORIGINNODE){
				result = column;
				break;
			}
		}
		return result;
	}
}
