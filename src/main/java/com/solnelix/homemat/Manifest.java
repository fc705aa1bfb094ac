/*
 * Exposes a custom permission name as a compile-time string constant.
 */
package com.solnelix.homemat;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.solnelix.homemat.spain.permission.C2D_MESSAGE";
  }
}
