/*
 * Builder for ItemList that forwards each call to the matching static ItemList mutator on its
 * current instance. Every method calls copyOnWrite first and returns this, so calls chain, as in
 * builder.addAllTracks(a).setDurationMillis(5000).
 */
package app.cast.internal;

public final class ItemListBuilder extends ProtoBuilder implements ProtoMessageOrBuilder {
   public ItemListBuilder(BuilderMarker marker) {
      super(ItemList.getDefaultInstance());
   }
   public final ItemListBuilder addAllTracks(Iterable values) {
      // Runs before this.instance is read, since the ItemList it leaves there is the one that gets
      // modified.
      this.copyOnWrite();
      ItemList.addAllTracks((ItemList) this.instance, values);
      return this;
   }
   public final ItemListBuilder addAllQueue(Iterable values) {
      this.copyOnWrite();
      ItemList.addAllQueue((ItemList) this.instance, values);
      return this;
   }
   public final ItemListBuilder addAllSegments(Iterable values) {
      this.copyOnWrite();
      ItemList.addAllSegments((ItemList) this.instance, values);
      return this;
   }
   public final ItemListBuilder addAllFilters(Iterable values) {
      this.copyOnWrite();
      ItemList.addAllFilters((ItemList) this.instance, values);
      return this;
   }
   public final ItemListBuilder setInfo(ItemInfo info) {
      this.copyOnWrite();
      ItemList.setInfo((ItemList) this.instance, info);
      return this;
   }
   public final ItemListBuilder setDurationMillis(long durationMillis) {
      this.copyOnWrite();
      ItemList.setDurationMillis((ItemList) this.instance, durationMillis);
      return this;
   }

}
