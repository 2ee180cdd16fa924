/*
 * Checked exception holding only a message; declares its own serialization id.
 */
package com.ralvabex.loader.exception;

public class ReceiverException extends Exception {
  private static final long serialVersionUID = -3158194555797721478L;

  public ReceiverException(String msg) {
    super(msg);
  }
}
