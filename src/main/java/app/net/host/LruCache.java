/*
 * LinkedHashMap that drops its eldest entry once it holds more than 3000; with accessOrder true,
 * this evicts least-recently-used entries.
 */
package app.net.host;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruCache extends LinkedHashMap {
   @Override
   public final boolean removeEldestEntry(Map.Entry eldest) {
      return super.size() > 3000;
   }

   public LruCache(int initialCapacity, float loadFactor, boolean accessOrder) {
      super(initialCapacity, loadFactor, accessOrder);
   }
}
