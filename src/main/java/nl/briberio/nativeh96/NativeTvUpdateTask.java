/*
 * Kind 0 sends the values to the countries-loaded handler and any other kind to the groups result
 * handler. All five values reach the handler unchanged and in constructor order.
 */
package nl.briberio.nativeh96;

import java.util.ArrayList;

/**
 * Runnable that forwards a total, two strings and a list to the groups or countries handler.
 */
public final class NativeTvUpdateTask implements Runnable {

   public final  int                 kind;

   public final NativeTvActivity     activity;

   public final  int                 total;

   public final  String              first;

   public final  String              second;

   /**
    * A raw ArrayList; the handler receives this same instance, so changes it makes are visible to
    * anyone else holding it.
    */
   public final  ArrayList           items;

   public NativeTvUpdateTask(NativeTvActivity activity, int total, String first, String second, ArrayList items, int kind) {
      super();
      this.kind = kind;
      this.activity = activity;
      this.total = total;
      this.first = first;
      this.second = second;
      this.items = items;
   }

   public void run() {
      int kind = this.kind;
      if (kind != 0) {
         NativeTvActivity.forwardGroupsResult(this.activity, this.total, this.first, this.second, this.items);
      } else {
         NativeTvActivity.onCountriesLoaded(this.activity, this.total, this.first, this.second, this.items);
      }

   }
}
