/*
 * Immutable key/value holder with an optional start and end, plus two flags computed once from the
 * record info size and the end value.
 */
package app.net.host;

import model.RecordInfo;

public final class KeyRecord {
   public final RecordInfo info;
   public final String key;
   public final String value;
   public final Long start;
   public final Long end;
   public final boolean hasSize;
   public final boolean isOpenEnded;

   public KeyRecord(RecordInfo info, String key, String value, Long start, Long end) {
      this.info = info;
      this.key = key;
      this.value = value;
      this.start = start;
      this.end = end;
      long size = info.size;
      this.hasSize = size != 0L;
      // True when end is null or any value except -1; only an explicit -1 clears it.
      this.isOpenEnded = end == null || end.longValue() != -1L;
   }
}
