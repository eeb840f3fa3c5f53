/*
 * Process-wide registry, reached through getInstance, that maps a type string to a LogReporter;
 * the ConcurrentHashMap lets several threads register and remove entries.
 */
package com.aliyun.emas.apm.remote.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HandlerRegistry {
   private Map handlers;

   private HandlerRegistry() {
      this.handlers = new ConcurrentHashMap();
   }

   public void register(String type, LogReporter handler) {
      // A null type or handler is ignored, since ConcurrentHashMap rejects null keys and values; a
      // repeated type replaces the earlier handler.
      if (type != null && handler != null) {
         this.handlers.put(type, handler);
      }

   }

   public LogReporter unregister(String type) {
      // Returns the removed handler, or null when the type is null or not registered.
      return type == null ? null : (LogReporter) this.handlers.remove(type);
   }

   public static synchronized HandlerRegistry getInstance() {
      return HandlerRegistry.InstanceHolder.getInstance();
   }

   public abstract static class InstanceHolder {
      private static HandlerRegistry instance = new HandlerRegistry();

      public static HandlerRegistry getInstance() {
         return instance;
      }
   }
}
