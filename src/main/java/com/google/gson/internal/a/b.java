package com.google.gson.internal.a;

import java.lang.reflect.AccessibleObject;

public abstract class b
{
  // Implementation chosen by the Java major version
  private static final b a_3 = com.google.gson.c.a.a() < 9 ? new a() : new c();
  
  /**
   * Every call returns the same instance, picked once when the class loads.
   */
  public static b a()
  {
    return a_3;
  }
  
  public abstract void a(AccessibleObject accessibleObject);
}
