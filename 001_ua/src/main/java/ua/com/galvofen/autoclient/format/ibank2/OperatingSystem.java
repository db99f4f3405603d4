/*
 * Lists three operating-system kinds. copyValues returns a cloned array, which callers can change
 * freely.
 */
package ua.com.galvofen.autoclient.format.ibank2;

enum OperatingSystem {
  WINDOWS,
  UNIX,
  MACINTOSH,
  ;

  public static OperatingSystem[] copyValues(){
    return values().clone();
  }
}
