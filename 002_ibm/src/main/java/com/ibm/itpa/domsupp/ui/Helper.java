package com.ibm.itpa.domsupp.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Helper {
  private static final Logger LOGGER = Logger.getLogger(Helper.class.getName());
  private static final JLabel GEN_LABEL = new JLabel("");

  /**
   * Resizes a container's immediate children to be the same size, according to
   * the maximum preferred size required of any of those children.
   * 
   * @param container the container whose children to resize; nothing happens if null.
   */
  public static void resizeComponents(Container container) {
    if (container == null) {
      return;
    }
    Component childComponents[] = container.getComponents();
    if (childComponents == null) {
      return;
    }

    // Get Max Height & Width
    Dimension maxSize = new Dimension(0, 0);
    for (int i = 0; i < childComponents.length; i++) {
      Dimension size = childComponents[i].getPreferredSize();
      if (size.width > maxSize.width) {
        maxSize.width = size.width;
      }
      if (size.height > maxSize.height) {
        maxSize.height = size.height;
      }
    }

    // Set all component sizes
    for (int i = 0; i < childComponents.length; i++) {
      Component childComponent = childComponents[i];
      if (childComponent instanceof JComponent) {
        ((JComponent) childComponent).setPreferredSize(maxSize);
      }
    }
  }

  /**
   * Sleeps the current thread for the given time in milliseconds.
   * 
   * @param timeMS the time in milliseconds to sleep for.
   */
  public static void sleep(int timeMS) {
    try {
      Thread.sleep(timeMS);
    } catch (InterruptedException iex) {
    }
  }

  /**
   * Obtains the maximum width text string for the UI label font
   * 
   * @param texts the text.
   * @return the maximum width of the text.
   */
  public static int getMaxTextWidth(final String[] texts) {
    int result = 0;

    if (texts != null && texts.length > 0) {
      for (int i = 0; i < texts.length; i++) {
        int textWidth = getTextWidth(texts[i]);
        if (textWidth > result) {
          result = textWidth;
        }
      }
    }

    return result;
  }

  /**
   * Gets the width of the supplied text when displayed with the UI label font.
   * 
   * @param text the text.
   */
  public static int getTextWidth(final String text) {
    FontMetrics fm = GEN_LABEL.getFontMetrics(GEN_LABEL.getFont());
    Rectangle2D rect = fm.getStringBounds(text, null);
    return (int) rect.getWidth() + 1;
  }

  /**
   * Creates a non-modifiable component pair, that is, a left hand non-modifiable
   * component, and a right hand modifiable component.
   * 
   * @param leftComponent the left hand component.
   * @param rightComponent the right hand component.
   * @param leftWidth the width of the left hand component.
   * @param rightWidth the width of the right hand component
   * @return the component pair.
   */
  public static JComponent createCompPair(JComponent leftComponent, JComponent rightComponent, int leftWidth,
      int rightWidth) {
    JPanel pane = new JPanel();
    pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
    Dimension defaultDimension = leftComponent.getPreferredSize();

    leftComponent.setPreferredSize(new Dimension(leftWidth, defaultDimension.height));
    leftComponent.setMaximumSize(leftComponent.getPreferredSize());
    pane.add(leftComponent);

    pane.add(Box.createRigidArea(new Dimension(10, 1)));

    defaultDimension = rightComponent.getPreferredSize();

    rightComponent.setMinimumSize(defaultDimension);
    rightComponent.setPreferredSize(new Dimension(rightWidth, defaultDimension.height));
    rightComponent.setMaximumSize(new Dimension(2000, defaultDimension.height));

    pane.add(rightComponent);

    pane.setAlignmentX(JPanel.LEFT_ALIGNMENT);

    return pane;
  }

  /**
   * Gets the image icon with the provided path.
   * 
   * @param iconPath the path of the icon.
   * @return the accompanying ImageIcon, or the default frame icon if not found.
   */
  public static ImageIcon getIcon(String iconPath) {
    URL url = null;
    try {
      if (iconPath.startsWith("/")) {
        url = Helper.class.getClassLoader().getResource(iconPath.substring(1));
      } else {
        url = Helper.class.getClassLoader().getResource("org/fife/plaf/Office2003/" + iconPath);
      }
    } catch (Exception notFound) {
    }

    if (url == null) {
      // Try not changing any thing
      try {
        url = Helper.class.getClassLoader().getResource(iconPath);
      } catch (Exception notFoundAgain) {
        LOGGER.log(Level.INFO, "Icon not found: " + iconPath);
      }
    }

    ImageIcon result = null;
    if (url != null) {
      result = new ImageIcon(url);
    } else {
      result = getIcon("/frameicon.gif");
    }

    return result;
  }

  /**
   * Centralises the supplied child in the middle of the parent, or if the parent
   * is null, then in the middle of the screen.
   * 
   * @param parent the parent container.
   * @param child the child to centralise.
   */
  public static void centralize(Container parent, Container child) {
    if (child == null) {
      return;
    }
    
    // Calculate centralised location
    Rectangle parentRect = null;
    if (parent == null) {
      parentRect = child.getGraphicsConfiguration().getBounds();
    } else {
      parentRect = parent.getBounds();
    }

    Dimension windowSize = child.getSize();
    int centerWidth = parentRect.x + (parentRect.width / 2) - (windowSize.width / 2);
    int centerHeight = parentRect.y + (parentRect.height / 2) - (windowSize.height / 2);
    
    // Prevent off the screen
    Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(child.getGraphicsConfiguration());
    centerHeight = (centerHeight < screenInsets.top ? screenInsets.top : centerHeight);
    centerWidth = (centerWidth < screenInsets.left ? screenInsets.left : centerWidth);

    // Set the location for the window
    child.setLocation(centerWidth, centerHeight);
  }
}
