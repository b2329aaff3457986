package com.ibm.itpa.domsupp.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * This class is responsible for updating the content cell of the table with a cell editor. The editor is to be place into the Primary Key column that allows for the key to be indicated in
 * the table in the UI. Note that there is usually only one primary key in a table and if multiple checks are made for all columns, this does not have any effect on the database and the
 * intent of the DOM Support Tool.
 */
public class PrimaryKeyCellEditor implements TableCellEditor {
  private JCheckBox _isPrimaryKey;
  private ArrayList _cellEditorListeners;
  private ChangeEvent _changeEvent;
  private JPanel _cellPane;
  private int _row, _column;
  private JTable _table;

  /**
   * Constructor
   */
  public PrimaryKeyCellEditor( JTable table ) {
    _table = table;

    _isPrimaryKey = new JCheckBox( ( String ) null, false );

    _cellEditorListeners = new ArrayList();
    _changeEvent = new ChangeEvent( this );

    _cellPane = new JPanel( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
    _cellPane.add( _isPrimaryKey );
    _cellPane.setBackground( Color.WHITE );
    _isPrimaryKey.setBackground( Color.WHITE );

    _row = -1;
    _column = -1;
    
    _isPrimaryKey.addActionListener( new ActionListener() {

      public void actionPerformed( ActionEvent e ) {
        Integer value = new Integer( _isPrimaryKey.isSelected() ? 1 : -1 );
        _table.setValueAt( value, _row, _column );
      }
    } );
  }

  /**
   * This method must be implemented for your editor to be displayed when the cell starts getting edited
   */
  public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ) {
    _row = row;
    _column = column;

    if( value != null && value instanceof Integer ) {
      _isPrimaryKey.setSelected( ( ( Integer ) value ).intValue() >= 0 );
    } else {
      _isPrimaryKey.setSelected( false );
    }

    return _cellPane;
  }

  /**
   * This method must be implemented to return the object type that you want to correspond to the type of data held in this column.
   */
  public Object getCellEditorValue() {
    Integer value = null;
    if( _isPrimaryKey.isSelected() ) {
      value = new Integer( 1 );
    } else {
      value = new Integer( -1 );
    }

    return value;
  }

  /**
   * This method must be implemented.
   * 
   * @return True if this cell is editable and false otherwise.
   */
  public boolean isCellEditable( EventObject anEvent ) {
    boolean result = true;

    // Mouse events start editing on a single click
    if( anEvent instanceof MouseEvent ) {
      result = ( ( MouseEvent ) anEvent ).getClickCount() >= 1;
    }

    return result;
  }

  /**
   * This method must be implemented.
   * 
   * @param anEvent
   * @return True if the cell should be selected.
   */
  public boolean shouldSelectCell( EventObject anEvent ) {
    return true;
  }

  /**
   * This method must be implemented.
   * 
   * @param l
   */
  public void addCellEditorListener( CellEditorListener l ) {
    _cellEditorListeners.add( l );
  }

  /**
   * This method must be implemented.
   * 
   * @param l
   */
  public void removeCellEditorListener( CellEditorListener l ) {
    _cellEditorListeners.remove( l );
  }

  /**
   * This method must be implemented.
   * 
   * @return True/False.
   */
  public boolean stopCellEditing() {
    for( int i = 0; i < _cellEditorListeners.size(); i++ ) {
      CellEditorListener listener = ( CellEditorListener ) _cellEditorListeners.get( i );
      listener.editingStopped( _changeEvent );
    }

    return true;
  }

  /**
   * This method must be implemented.
   */
  public void cancelCellEditing() {
    for( int i = 0; i < _cellEditorListeners.size(); i++ ) {
      CellEditorListener l = ( CellEditorListener ) _cellEditorListeners.get( i );
      l.editingCanceled( _changeEvent );
    }
  }
}
