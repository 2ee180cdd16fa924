/*
 * Checked exception that carries only a message, with a fixed serialization id.
 */
package com.ralvabex.loader.exception;

public class IgnoreRecordException extends Exception {

  private static final long serialVersionUID = -7392582520455138688L;

  public IgnoreRecordException(String msg) {
    super(msg);
  }
}
