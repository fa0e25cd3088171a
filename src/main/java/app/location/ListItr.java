/*
 * Cursor over an ImmutableList keeping an index from 0 to the size taken at construction; next
 * reads at the index then moves forward, previous moves back then reads.
 */
package app.location;

import java.util.NoSuchElementException;

public final class ListItr extends UnmodifiableListIterator {
   public final int size;
   public final ImmutableList list;
   public int index;

   public ListItr(ImmutableList list, int index) {
      int size = list.size();
      r4.a_2.I(index, size);
      this.size = size;
      this.index = index;
      this.list = list;
   }

   public final Object advance() {
      if (this.canAdvance()) {
         // From index 2, next returns get(2) and leaves the index at 3, so nextIndex is 3 and
         // previousIndex is 2.
         return this.list.get(this.index++);
      } else {
         throw new NoSuchElementException();
      }
   }

   public final Object retreat() {
      if (this.canRetreat()) {
         // Pre-decrement makes previous return what next just returned; from index 3 it returns
         // get(2).
         return this.list.get(--this.index);
      } else {
         throw new NoSuchElementException();
      }
   }

   public final boolean canAdvance() {
      return this.index < this.size;
   }

   public final boolean canRetreat() {
      return this.index > 0;
   }

   @Override
   public final boolean hasNext() {
      return this.canAdvance();
   }

   @Override
   public final boolean hasPrevious() {
      return this.canRetreat();
   }

   @Override
   public final Object next() {
      return this.advance();
   }

   @Override
   public final int nextIndex() {
      return this.index;
   }

   @Override
   public final Object previous() {
      return this.retreat();
   }

   @Override
   public final int previousIndex() {
      return this.index - 1;
   }
}
