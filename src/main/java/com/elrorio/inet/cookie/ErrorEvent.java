package com.elrorio.inet.cookie;

import java.util.EventObject;

public class ErrorEvent extends EventObject {
  private Object source;
  private Object target;
  private String message;
  private Exception exception;

  /*
   * @param source the object generating the event
   * @param target the object affected by this event
   * @param message the message describing this error
   * @param e the Exception upon which this ErrorEvent is being built upon
   */
  public ErrorEvent(Object source, Object target, String message, Exception e) {
    super(source);
    this.source    = source;
    this.target    = target;
    this.message   = message;
    this.exception = e;
  }

  /**
   * Returns the exception being wrapped by this error event.
   * @return the exception being wrapped by this error event
   */
  public Exception getException() {
    return exception;
  }

  /**
   * Returns the object generating the event
   * @return the object generating the event
   */
  @Override
  public Object getSource() {
    return source;
  }

  /**
   * Returns the object affected by this event
   * @return the object affected by this event
   */
  public Object getTarget() {
    return target;
  }

  /**
   * Returns the message describing this error
   * @return the message describing this error
   */
  public String getMessage() {
    return message;
  }
}
