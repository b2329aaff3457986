package com.ibm.itpa.domsupp.ui;

import com.ibm.itpa.domsupp.data.Application;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * This class is the primary adapter for the DOM Support Tool main UI components
 */
public class MainContentAdapter {

  private JPanel _component;
  private TableListAdapter _tableListAdapter;
  private TableContentAdapter _tableContentAdapter;
  private JLabel _statusLabel;
  private JTextField _productCodeField, _tableCountField, _affinityField;

  /**
   * Constructor - create the UI and content here for all the main UI components
   */
  public MainContentAdapter() {
    _component = new JPanel( new BorderLayout() );
    _component.setBorder( BorderFactory.createEmptyBorder( 10, 5, 5, 5 ) );

    _tableContentAdapter = new TableContentAdapter( this );
    _tableListAdapter = new TableListAdapter( _tableContentAdapter );

    JSplitPane splitter = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT );
    splitter.setLeftComponent( _tableListAdapter.getComponent() );
    splitter.setRightComponent( _tableContentAdapter.getComponent() );

    _component.add( BorderLayout.NORTH, createAppPane() );
    _component.add( BorderLayout.CENTER, splitter );
    _component.add( BorderLayout.SOUTH, createStatusPane() );
  }

  /**
   * @return the component for adding to a parent container
   */
  public JPanel getComponent() {
    return _component;
  }

  /**
   * @return the table list adapter
   */
  public TableListAdapter getTableListAdapter() {
    return _tableListAdapter;
  }

  /**
   * @return the table-content adapter
   */
  public TableContentAdapter getTableContentAdapter() {
    return _tableContentAdapter;
  }

  /**
   * Set the status message in the status text label displayed in the status panel
   * 
   * @param message The status message
   */
  public void setStatusMessage( String message ) {
    String displayText = message;
    if( message == null || message.length() < 1 ) {
      displayText = " ";
    }

    _statusLabel.setText( displayText );
    _statusLabel.updateUI();
    _statusLabel.repaint();
  }

  /**
   * Load the variable details and settings retrieved from the supplied application
   * 
   * @param app The application to be displayed
   */
  public void loadApp( Application app ) {
    _productCodeField.setText( app.getProductCode() );
    _affinityField.setText( app.getAffinityString() );
    _tableCountField.setText( "" + app.getTables().length );
  }

  /**
   * Creating the panel containing the status message
   * 
   * @return The panel containing the status message.
   */
  private JPanel createStatusPane() {
    JPanel pane = new JPanel( new FlowLayout( FlowLayout.LEADING ) );
    pane.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 5 ) );

    _statusLabel = new JLabel( " " );
    pane.add( _statusLabel );

    return pane;
  }

  /**
   * Creating the panel containing the variable details and settings retrieved from the application
   * 
   * @return The panel containing the variable details and settings
   */
  private JPanel createAppPane() {
    JPanel pane = new JPanel( new FlowLayout( FlowLayout.LEADING, 0, 0 ) );
    pane.setBorder( BorderFactory.createEmptyBorder( 0, 0, 10, 0 ) );

    // Product Code text field
    _productCodeField = new JTextField( 6 );
    _productCodeField.setEditable( false );
    pane.add( Helper.createCompPair(
        new JLabel( "Product Code" ), _productCodeField,
        Helper.getTextWidth( "Product Code " ), 100 ) );
    pane.add( Box.createRigidArea( new Dimension( 20, 1 ) ) );

    // Affinity text field
    _affinityField = new JTextField( 32 );
    _affinityField.setEditable( false );
    pane.add( Helper.createCompPair(
        new JLabel( "Affinity" ), _affinityField,
        Helper.getTextWidth( "Affinity " ), 100 ) );
    pane.add( Box.createRigidArea( new Dimension( 20, 1 ) ) );

    // Table count text field
    _tableCountField = new JTextField( 6 );
    _tableCountField.setEditable( false );
    pane.add( Helper.createCompPair(
        new JLabel( "Table Count" ), _tableCountField,
        Helper.getTextWidth( "Table Count " ), 100 ) );

    return pane;
  }
}
