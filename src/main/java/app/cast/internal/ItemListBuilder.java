package app.cast.internal;

public final class ItemListBuilder extends LiteMessageBuilder implements ReadableMessage {
   public ItemListBuilder(BuilderMarker marker) {
      super(ItemList.getDefaultInstance());
   }
   public final ItemListBuilder addAllTracks(Iterable values) {
      this.ensureMutable();
      ItemList.addAllTracks((ItemList) this.instance, values);
      return this;
   }
   public final ItemListBuilder addAllQueue(Iterable values) {
      this.ensureMutable();
      ItemList.addAllQueue((ItemList) this.instance, values);
      return this;
   }
   public final ItemListBuilder addAllSegments(Iterable values) {
      this.ensureMutable();
      ItemList.addAllSegments((ItemList) this.instance, values);
      return this;
   }
   public final ItemListBuilder addAllFilters(Iterable values) {
      this.ensureMutable();
      ItemList.addAllFilters((ItemList) this.instance, values);
      return this;
   }
   public final ItemListBuilder setInfo(ItemInfo info) {
      this.ensureMutable();
      ItemList.setInfo((ItemList) this.instance, info);
      return this;
   }
   public final ItemListBuilder setDurationMillis(long durationMillis) {
      this.ensureMutable();
      ItemList.setDurationMillis((ItemList) this.instance, durationMillis);
      return this;
   }

}
