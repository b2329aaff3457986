/*
 * Describes one column by id, attribute name, type, length, primary-key index and behaviour. The
 * constructor derives the length from the type, and the setters may override it later. Two columns
 * are equal when their ids match, whatever else differs. cloneColumn builds a copy that keeps
 * every field, including an overridden length.
 */
package com.ibm.itpa.domsupp.data;

public class Column {
	private String _id;
	private String _attrName;
	private ColumnType _type;
	private int _length;
	private int _primaryKeyIndex;
	private ColumnBehav _behaviour;

	public Column(String columnID, String name, ColumnType type){
		_id = columnID;
		_attrName = name;
		_type = type;

		// Both start unset and change only through their setters.
		_primaryKeyIndex = -1;
		_behaviour = ColumnBehav.NOT_SET;
		// The == tests hold because ColumnType has a private constructor, so only its constants
		// exist. For example, NUMBER gives 4, ORIGINNODE 32 and TIMESTAMP 16, while STRING and
		// NULL give 0 until setLength is called.
		if (type == ColumnType.NUMBER){
			_length = 4;
		} else if (type == ColumnType.ORIGINNODE){
			_length = 32;
		} else if (type == ColumnType.TIMESTAMP){
			_length = 16;
		} else {
			_length = 0;
		}
		
	}

	public boolean equals(Object obj){
		boolean result = false;
		if (obj != null && obj instanceof Column){
			Column compareObj = (Column)obj;
			result = compareObj.getID().equals(this.getID());
		}
		return result;
	}

	public Column cloneColumn(){
		// The constructor recomputes the length from the type, so setLength afterwards restores a
		// length that may have been overridden. The type and behaviour constants are shared rather
		// than copied.
		Column clone = new Column(_id == null ? null : new String(_id), 
								_attrName == null ? null : new String(_attrName), 
								_type);
		clone.setLength(_length);
		clone.setPrimaryKeyIndex(_primaryKeyIndex);
		clone.setBehaviour(_behaviour);
		return clone;
	}
	
	public String getID() {
		return _id;
	}
	public void setID(String id) {
		_id = id;
	}
	public String getName() {
		return _attrName;
	}
	public void setName(String name) {
		_attrName = name;
	}
	public ColumnType getColumnType() {
		return _type;
	}
	public void setColumnType(ColumnType type) {
		_type = type;
	}
	public int getLength() {
		return _length;
	}
	public void setLength(int length) {
		_length = length;
	}
	public int getPrimaryKeyIndex() {
		return _primaryKeyIndex;
	}
	public void setPrimaryKeyIndex(int col) {
		_primaryKeyIndex = col;
	}
	public ColumnBehav getBehaviour() {
		return _behaviour;
	}
	public void setBehaviour(ColumnBehav behav) {
		_behaviour = behav;
	}
	
}
