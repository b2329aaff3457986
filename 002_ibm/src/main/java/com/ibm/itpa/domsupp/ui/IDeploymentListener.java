package com.ibm.itpa.domsupp.ui;

public interface IDeploymentListener {
  void progressChanged(int max, String message);
  
  void textAppended(String text);
  
  void completed(boolean success, String message);
}
