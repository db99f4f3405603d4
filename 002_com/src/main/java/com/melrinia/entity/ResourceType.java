/*
 * Maps the numeric record type codes 0 to 6 found in stream headers to their names.
 */
package com.melrinia.entity;

final public class ResourceType {
   public final static int LISP_MODULE = 0;
   public final static int XML = 1;
   public final static int PROPERTIES = 2;
   public final static int JAVA_CLASS = 3;
   public final static int REF_XML = 4;
   public final static int IMAGE = 5;
   public final static int LISP_DEBUG = 6;

   /**
    * Indexed by type code, so the order must match the constants, e.g. getTypeName(4) gives
    * "ref-xml"; codes below 0 or above 6 throw.
    */
   private final static String[] name = {
      "lisp-module",
      "xml",
      "properties",
      "java-class",
      "ref-xml",
      "image",
      "lisp-debug"
   };

   private ResourceType() {
   }

   public static String getTypeName(int type) {
      if ((type < 0) || (type >= name.length))
         throw new RuntimeException("Unsupported resource type code: " + type);
      return name[type];
   }
}
