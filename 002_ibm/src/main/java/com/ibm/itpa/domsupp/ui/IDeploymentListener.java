/*
 * Callbacks that report progress percentage with a message, appended text, and completion with an
 * error flag.
 */
package com.ibm.itpa.domsupp.ui;

public interface IDeploymentListener {
  void progressChanged(int percentage, String message);
  
  void textAppended(String text);
  
  void completed(boolean hasError, String message);
}
