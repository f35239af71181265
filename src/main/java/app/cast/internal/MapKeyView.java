/*
 * Set view of a map's keys whose size comes from the map and whose membership test uses map.get.
 * Iteration, array copies and asList all go through list, so list must hold exactly the map's
 * keys.
 */
package app.cast.internal;

import java.util.Iterator;

public final class MapKeyView extends BaseImmutableSet {
   public final transient BaseImmutableMap map;
   public final transient BaseImmutableList list;

   public MapKeyView(BaseImmutableMap map, BaseImmutableList list) {
      this.map = map;
      this.list = list;
   }
   @Override
   public final boolean contains(Object key) {
      // A key counts as present only when get returns non-null.
      return this.map.get(key) != null;
   }
   @Override
   public final int copyIntoArray(Object[] array, int offset) {
      return this.list.copyIntoArray(array, offset);
   }
   @Override
   public final Iterator iterator() {
      return this.list.listIterator(0);
   }
   @Override
   public final BaseImmutableList asList() {
      return this.list;
   }
   @Override
   public final int size() {
      return this.map.size();
   }
}
