/*
 * Keeps one process-wide table of cached responses and other objects, reached through getInstance.
 * A response is stored under a key built from the request uid and its sorted parameters. It is
 * stored only when its content type is in a fixed list, unless the caller forces it. freeze
 * snapshots the table and unfreeze swaps in a copy of that snapshot, so getInstance must have run
 * before either is called.
 */
package com.melrinia.harver.core;

import com.melrinia.service.Request;
import com.melrinia.service.Response;
import com.melrinia.util.Utils;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Cache {

  private Hashtable repository;
  /**
   * Snapshot taken by freeze; it stays null until then, and while it is null unfreeze does
   * nothing.
   */
  private static Hashtable frozenRepository;
  private static Cache cache;
  /**
   * Content types accepted by add(Request, Response); they are compared with equals, so they must
   * match exactly, including case.
   */
  private static final String[] CONTENTS_TO_CACHE = {"properties",
                                                     "raw-properties",
                                                     "ref-xml",
                                                     "document",
                                                     "object"};

  private Cache() throws Exception {
    repository = new Hashtable();
  }

  public static Cache getInstance()  throws Exception {
    if (cache == null) {
      cache = new Cache();
    }
    return cache;
  }

  public synchronized void add(Request r, Response resp) {
    for (int i = 0; i < CONTENTS_TO_CACHE.length; i++) {
      if (CONTENTS_TO_CACHE[i].equals(resp.contentType)) {
        addToCache(makeKey(r), resp);
        break;
      }
    }
  }

  /**
   * When overrideType is true the first pass of the loop matches, so the response is cached
   * whatever its type.
   */
  public synchronized void add(Request r, Response resp, boolean overrideType) {
    for (int i = 0; i < CONTENTS_TO_CACHE.length; i++) {
      if (CONTENTS_TO_CACHE[i].equals(resp.contentType) || overrideType) {
        addToCache(makeKey(r), resp);
        break;
      }
    }
  }

  /**
   * Unlike addToCache, this overwrites any entry already stored under the same key.
   */
  public synchronized void add(String key, Object obj) {
    repository.put(key, obj);
  }

  public Object get(String key) {
    if (repository.containsKey(key)) {
      return repository.get(key);
    }
    return null;
  }

  public synchronized Response get(Request req) {
    String key = makeKey(req);
    if (repository.containsKey(key)) {
      return (Response)repository.get(key);
    }
    return null;
  }

  public void clear() {
    synchronized (repository) {
      repository.clear();
    }
  }

  public void removeFromCache(Request req) {
    String key = makeKey(req);
    synchronized (repository) {
      if (repository.containsKey(key)) {
        repository.remove(key);
      }
    }
  }

  /**
   * Keeps the first response stored for a key and ignores later ones for the same request until
   * removeFromCache or clear runs.
   */
  private void addToCache(String key, Response resp) {
    synchronized (repository) {
      if (!repository.containsKey(key)) {
        repository.put(key, resp);
      }
    }
  }

  public void dumpKeys(PrintStream out) {
    out.println("---- BEGIN CACHE DUMP -----");
    Enumeration en = repository.keys();
    while (en.hasMoreElements()) {
      out.print(en.nextElement() + " ");
    }
    out.println("---- END CACHE DUMP -----");
  }

  /**
   * With uid u1 and no parameters the key is u1#; with the single parameter a=1 it is u1#{a=1}#.
   */
  private String makeKey(Request req) {
    StringBuffer buff = new StringBuffer(req.uid);
    buff.append("#");
    if (req.param != null) {
      Vector keys = new Vector();
      Enumeration en = req.param.keys();
      while (en.hasMoreElements()) {
        keys.addElement(en.nextElement());
      }
      //Ensure unique key for same set of parameters
      Utils.bubbleSort(keys);
      buff.append("{");
      en = keys.elements();
      while (en.hasMoreElements()) {
        String key = (String)en.nextElement();
        buff.append(key).append("=").append(req.param.getProperty(key));
        if (en.hasMoreElements())
          buff.append(",");
      }
      buff.append("}#");
    }
    return buff.toString();
  }

  public static void freeze() throws CloneNotSupportedException {
    // Hashtable.clone is shallow, so the snapshot shares the cached objects themselves.
    frozenRepository = (Hashtable)cache.repository.clone();
  }

  public static void unfreeze() throws CloneNotSupportedException {
    if (frozenRepository != null) {
      // Installs a copy rather than the snapshot itself, so later changes leave the snapshot
      // intact and unfreeze can restore the same state again.
      Hashtable clone = (Hashtable)frozenRepository.clone();
      cache.repository = clone;
    }
  }

}
