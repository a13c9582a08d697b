package com.elrorio.inet.cookie;

import java.util.EventObject;

public class CookieEvent extends EventObject {
  private Object source;
  private Object value;
  private String name;

  /*
   * @param source the object generating the event
   * @param value the value which identifies this event
   * @param name the name of the cookie raising this event
   */
  public CookieEvent(Object source, Object value, String name) {
    super(source);
    this.source    = source;
    this.value     = value;
    this.name      = name;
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
   * Returns the cookie value which triggered this event
   * @return the cookie value which triggered this event
   */
  public Object getValue() {
    return value;
  }

  /**
   * Returns the name of this cookie
   * @return the name of this cookie
   */
  public String getName() {
    return name;
  }
}
