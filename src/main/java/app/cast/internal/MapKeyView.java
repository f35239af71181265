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
      boolean present = this.map.get(key) != null;
      return present;
   }
   @Override
   public final int copyIntoArray(Object[] array, int offset) {
      int copied = this.list.copyIntoArray(array, offset);
      return copied;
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
      int count = this.map.size();
      return count;
   }
}
