/*
 * Immutable value naming a region by a required ID, with an optional place and two flags. equals
 * compares all four fields, and hashCode combines them with the usual 31-multiplier scheme,
 * counting a null place as 0. Two instances built from equal values therefore compare and hash the
 * same.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;

import app.util.CommonUtils;

public final class OrbitMapFocus {
   public final String regionID;
   public final Place place;
   public final boolean session;
   public final boolean connecting;

   public OrbitMapFocus(String regionID, Place place, boolean session, boolean connecting) {
      Intrinsics.checkNotNullParameter(regionID, "regionID");
      this.regionID = regionID;
      this.place = place;
      this.session = session;
      this.connecting = connecting;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other instanceof OrbitMapFocus) {
         OrbitMapFocus focus = (OrbitMapFocus)other;
         if (!Intrinsics.areEqual(this.regionID, focus.regionID)) {
            return false;
         } else if (!Intrinsics.areEqual(this.place, focus.place)) {
            return false;
         } else if (this.session != focus.session) {
            return false;
         } else {
            return this.connecting == focus.connecting;
         }
      } else {
         return false;
      }
   }

   /**
    * Example chain: regionID hash times 31 plus the place hash (0 when null), times 31, then the
    * session flag folded in, and the connecting flag's hash added last.
    */
   public int hashCode() {
      int hash = CommonUtils.hashWithBoolean(
         (this.regionID.hashCode() * 31 + (this.place == null ? 0 : this.place.hashCode())) * 31, 31, this.session
      );
      return Boolean.hashCode(this.connecting) + hash;
   }

   public String toString() {
      return "OrbitMapFocus(regionID=" + this.regionID + ", place=" + this.place + ", session=" + this.session + ", connecting=" + this.connecting + ")";
   }
}
