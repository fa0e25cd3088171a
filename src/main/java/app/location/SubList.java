/*
 * Read-only view of length elements of a parent list from offset, sharing the parent's backing
 * array.
 */
package app.location;

import javax.annotation.CheckForNull;

public final class SubList extends ImmutableList {
   public final transient int offset;
   public final transient int length;
   public final ImmutableList parent;

   public SubList(ImmutableList parent, int offset, int length) {
      this.parent = parent;
      this.offset = offset;
      this.length = length;
   }

   @Override
   public final Object get(int index) {
      r4.a_2.H(index, this.length);
      return this.parent.get(index + this.offset);
   }

   @Override
   public final ImmutableList subList(int from, int to) {
      r4.a_2.K(from, to, this.length);
      // Nested ranges map onto the parent, so views never chain; with offset 2, subList(1, 3)
      // becomes parent.subList(3, 5).
      return this.parent.subList(from + this.offset, to + this.offset);
   }

   @Override
   public final int getEndIndex() {
      return this.parent.getStartIndex() + this.offset + this.length;
   }

   @Override
   public final int getStartIndex() {
      // Adding the parent's start keeps toArray's slice right; over a regular list with offset 2
      // and length 5 the slice runs from 2 to 7.
      return this.parent.getStartIndex() + this.offset;
   }

   @Override
   public final boolean isPartialView() {
      return true;
   }

   @Override
   @CheckForNull
   public final Object[] getInternalArray() {
      return this.parent.getInternalArray();
   }

   @Override
   public final int size() {
      return this.length;
   }
}
