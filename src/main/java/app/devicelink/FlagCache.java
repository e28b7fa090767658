/*
 * Tracks connection states per id in insertion order, and stamps each with a revision number taken
 * from one shared counter. The same object can instead hold a single token that expires. The flag
 * setters look up the id and fall back to a fresh ConnectionState when it is absent. They then
 * skip values that are unchanged, and otherwise increment sequence and store a state carrying that
 * revision. getExpiry reads the revision back, but only for entries that are usable and not
 * blocked.
 */
package app.devicelink;

import app.billing.ConnectionState;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FlagCache {
   // Holds either a map of entry states or a token string; sequence is then a counter or the token's expiry time.
   public Serializable store;
   public long sequence;

   /**
    * Changes only the blocked flag. If the value is unchanged, neither the map nor the counter
    * moves. Otherwise, with sequence at 4, the entry is stored with revision 5.
    */
   public synchronized void setSecondFlag(long id, boolean value) {
      ConnectionState found = (ConnectionState)((LinkedHashMap)this.store).get(id);
      ConnectionState entry = found;
      if (found == null) {
         entry = new ConnectionState();
      }

      if (entry.blocked == value) {
         return;
      }

      long next = this.sequence + 1L;
      this.sequence = next;
      ((LinkedHashMap)this.store).put(id, ConnectionState.copy(entry, false, value, next, 1));
   }

   /**
    * Same as setSecondFlag, but for the usable flag.
    */
   public synchronized void setFirstFlag(long id, boolean value) {
      ConnectionState found = (ConnectionState)((LinkedHashMap)this.store).get(id);
      ConnectionState entry = found;
      if (found == null) {
         entry = new ConnectionState();
      }

      if (entry.usable == value) {
         return;
      }

      long next = this.sequence + 1L;
      this.sequence = next;
      ((LinkedHashMap)this.store).put(id, ConnectionState.copy(entry, value, false, next, 2));
   }

   public boolean isValid() {
      return hasToken();
   }

   /**
    * Expires the token lazily: once elapsed realtime reaches the expiry kept in sequence, both
    * fields are cleared. With an expiry of 1000, a read at time 1000 already reports no token.
    * store must hold a String here, not the map.
    */
   public boolean hasToken() {
      String token = (String)this.store;
      if (token != null) {
         long now = ((Number)ElapsedRealtimeFunction.instance.invoke()).longValue();
         long expiry = this.sequence;
         if (now >= expiry) {
            this.store = null;
            this.sequence = 0L;
         }
      }

      boolean present;
      if ((String)this.store != null)  {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   /**
    * Unlike the setters, this always increments the revision and rewrites the entry, even when
    * nothing changes.
    */
   public synchronized void resetEntry(long id) {
      ConnectionState found = (ConnectionState)((LinkedHashMap)this.store).get(id);
      ConnectionState entry = found;
      if (found == null) {
         entry = new ConnectionState();
      }

      long next = this.sequence + 1L;
      this.sequence = next;
      ((LinkedHashMap)this.store).put(id, ConnectionState.copy(entry, false, false, next, 3));
   }

   /**
    * Returns true for any non-null id when active is true, whether or not it wrote anything. It
    * stores a new usable state only when the found or default entry is unusable or blocked.
    */
   public synchronized boolean markActive(Long id, boolean active) {
      boolean result = false;
      if (id != null) {
         if (active) {
            ConnectionState found = (ConnectionState)((LinkedHashMap)this.store).get(id);
            ConnectionState entry = found;
            if (found == null) {
               entry = new ConnectionState();
            }

            if (!entry.usable || entry.blocked) {
               Map entries = (LinkedHashMap)this.store;
               long next = this.sequence + 1L;
               this.sequence = next;
               entries.put(id, new ConnectionState(true, false, next));
            }

            result = true;
         }
      }

      return result;
   }

   /**
    * Returns a revision number, not a time. The result is null when the id is absent, unusable or
    * blocked.
    */
   public synchronized Long getExpiry(long id) {
      ConnectionState entry = (ConnectionState)((LinkedHashMap)this.store).get(id);
      Long revision = null;
      if (entry != null) {
         if (!entry.usable || entry.blocked) {
            entry = null;
         }

         if (entry != null) {
            revision = entry.revision;
         }
      }

      return revision;
   }
}
