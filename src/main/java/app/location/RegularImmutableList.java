/*
 * Immutable list over an array of which only the first length slots count; it reports that array
 * as its internal array with start 0 and end length, so toArray copies it directly.
 */
package app.location;

import java.util.Objects;

public final class RegularImmutableList extends ImmutableList {
   public static final RegularImmutableList EMPTY = new RegularImmutableList(new Object[0], 0);
   public final transient Object[] elements;
   public final transient int length;

   @Override
   public final Object get(int i) {
      r4.a_2.H(i, this.length);

      Object element = this.elements[i];
      // A null slot fails here with NullPointerException.
      Objects.requireNonNull(element);
      return element;
   }

   public RegularImmutableList(Object[] elements, int length) {
      // The array is stored as given, so later writes to it show through this list.
      this.elements = elements;
      this.length = length;
   }

   @Override
   public final void copyInto(Object[] objects) {
      System.arraycopy(this.elements, 0, objects, 0, this.length);
   }

   @Override
   public final int getEndIndex() {
      return this.length;
   }

   @Override
   public final int getStartIndex() {
      return 0;
   }

   @Override
   public final boolean isPartialView() {
      return false;
   }

   @Override
   public final Object[] getInternalArray() {
      return this.elements;
   }

   @Override
   public final int size() {
      return this.length;
   }
}
