package com.ibm.itpa.domsupp.ui;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * Spinner editor whose typed text is also written to the table on focus loss, since the text
 * field's value only changes on commitEdit().
 */
public class CellSpinnerEditor implements TableCellEditor
{
    private JSpinner _spinner;
    private ArrayList _cellEditorListeners;
    private ChangeEvent _changeEvent;
    private int _row;
    private int _column;
    private JTable _table;

    public CellSpinnerEditor (final int value, final int min, final int max)
    {
        // The initial value must lie within min and max, or SpinnerNumberModel throws
        // IllegalArgumentException.
        _spinner = new JSpinner (new SpinnerNumberModel (value, min, max, 1));
        _cellEditorListeners = new ArrayList ();
        // One event, with this editor as source, is reused for every notification.
        _changeEvent = new ChangeEvent (this);
        _row = 0;
        _column = 0;
        _table = null;

        // Spinner has a editor object "JSpinner.DefaultEditor" attached to it. This class extends from 
        // JPanel which contains the real editor which is JFormattedTextField.
        JSpinner.DefaultEditor defaultEditor = (JSpinner.DefaultEditor)_spinner.getEditor ();
        // Getting the system to give you the focus lost event when there's a focus lost event.
        defaultEditor.getTextField ().addFocusListener (new FocusAdapter()
        {
            // The cell is captured on focus gain, so focusLost writes to that cell even if a later
            // edit has moved _row and _column.
            private int __row = 0;
            private int __column = 0;

            public void focusGained (FocusEvent e)
            {
                __row = _row;
                __column = _column;
                // From JTable, get the cell value, then set it to the spinner.
                Integer value = (Integer)_table.getValueAt (_row, _column);
                _spinner.setValue (value);
            }

            public void focusLost (FocusEvent e)
            {
                if (_table != null)
                {
                    // For a JFormattedTextField, getText() will return the text that is visible on the component because JFormattedTextField's
                    // value is not updated until method commitEdit() is called.
                    // This also happens for JSpinner cell editor, as each spinner has the JSpinner.DefaultEditor to handle the editing and 
                    // JSpinner.DefaultEditor garantees to use JFormattedTextField as the editor to help in the editing process. Hence when you
                    // go to an JTextField of a JSpinner editor, you will have the same function as a JFormattedTextField.
                    // Therefore, here, e.getSource() is not the JTable that got the focus, rather it is the JFormattedTextField of the JSpinner.
                    JFormattedTextField source = (JFormattedTextField)e.getSource ();
                    Integer value = null;
                    try
                    {
                        // Text that is not an integer leaves the cell unchanged.
                        value = new Integer (Integer.parseInt (source.getText ()));
                    }
                    catch (NumberFormatException ex)
                    {
                        value = null;
                    }
                    // only a value within the spinner's range, as the spinner itself takes
                    SpinnerNumberModel model = (SpinnerNumberModel)_spinner.getModel ();
                    // Example: with min 0 and max 10, typing 12 is dropped and the cell keeps its
                    // old value.
                    if (value != null && value.compareTo ((Integer)model.getMinimum ()) >= 0 && value.compareTo ((Integer)model.getMaximum ()) <= 0)
                    {
                        _table.setValueAt (value, __row, __column);
                    }
                }
            }
        });
    }

    public Component getTableCellEditorComponent (final JTable table, final Object value, final boolean isSelected,
        final int row, final int column)
    {
        _table = table;
        _row = row;
        _column = column;
        if (value == null)
        {
            _spinner.setValue (new Integer (0));
        }
        else
        {
            _spinner.setValue (value);
        }
        return _spinner;
    }

    public Object getCellEditorValue ()
    {
        // This is the last committed spinner value, which can lag behind text still being typed.
        return _spinner.getValue ();
    }

    public boolean isCellEditable (final EventObject anEvent)
    {
        boolean result = true;
        if (anEvent instanceof MouseEvent)
        {
            // A single click is enough to start editing; non-mouse events always start it.
            result = ((MouseEvent)anEvent).getClickCount () >= 1;
        }
        return result;
    }

    public boolean shouldSelectCell (EventObject anEvent)
    {
    	return true;
    }

    public void addCellEditorListener (CellEditorListener l)
    {
        _cellEditorListeners.add (l);
    }

    public void removeCellEditorListener (CellEditorListener l)
    {
        _cellEditorListeners.remove (l);
    }

    /**
     * Always reports success; listeners are notified in the order they were added.
     */
    public boolean stopCellEditing ()
    {
        for (int i=0; i<_cellEditorListeners.size (); i++)
        {
            CellEditorListener listener = (CellEditorListener)_cellEditorListeners.get (i);
            listener.editingStopped (_changeEvent);
        }
        return true;
    }

    public void cancelCellEditing ()
    {
        for (int i=0; i<_cellEditorListeners.size (); i++)
        {
            CellEditorListener listener = (CellEditorListener)_cellEditorListeners.get (i);
            listener.editingCanceled (_changeEvent);
        }
    }
}
