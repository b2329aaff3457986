package com.ibm.itpa.domsupp.ui;

import com.ibm.itpa.domsupp.data.Table;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows each table of the attribute group list by its name; locked (read only) base tables are shown disabled.
 */
public class TableListCellRenderer extends DefaultListCellRenderer
{
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		setEnabled(list.isEnabled() && !((Table) value).isReadOnly());
		return this;
	}
}
