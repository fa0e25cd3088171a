/*
 * Read-only random-access list built on get and size: equality, hashing, searching, copying and
 * iteration are all computed by index, every mutator throws, and subList returns this list, the
 * shared empty list, or a SubList view.
 */
package app.location;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.ListIterator;
import java.util.RandomAccess;

import javax.annotation.CheckForNull;

public abstract class ImmutableList extends ImmutableCollection implements List, RandomAccess {
   public static final ListItr EMPTY_LIST_ITERATOR = new ListItr(RegularImmutableList.EMPTY, 0);

   @Override
   public final boolean equals(@CheckForNull Object object) {
      boolean equals = false;
      if (object != this) {
         if (!(object instanceof List)) {
            return equals;
         }

         List otherList = (List)object;
         final int n = this.size();
         if (n != otherList.size()) {
            return equals;
         }

         // With a random-access other list, elements are compared position by position, since the
         // sizes already match.
         if (otherList instanceof RandomAccess) {
            for(int index = 0; index < n; ++index) {
               if (!Objects.equals(this.get(index), otherList.get(index))) {
                  return equals;
               }
            }
            return true;
         } else {
            ListItr itr = this.listIterator(0);
            Iterator otherIterator = otherList.iterator();

            // Otherwise both iterators are walked together; the lists are equal only when both run
            // out at the same step with every pair equal so far.
            do {
               if (!itr.canAdvance()) {
                  if (!otherIterator.hasNext()) {
                     return true;
                  }

                  return equals;
               }
            } while(otherIterator.hasNext() && Objects.equals(itr.advance(), otherIterator.next()));

            return equals;
         }
      } else {
         return true;
      }
   }

   @Override
   public final ListIterator listIterator() {
      return this.listIterator(0);
   }

   @Override
   public ImmutableList subList(int n, int n1) {
      r4.a_2.K(n, n1, this.size());
      final int n2 = n1 - n;
      // The full range returns this list and an empty range the shared EMPTY; for size 5,
      // subList(1, 4) gives n2 = 3 and a SubList with offset 1 and length 3.
      if (n2 == this.size()) {
         return this;
      } else {
         return n2 == 0 ? RegularImmutableList.EMPTY : new SubList(this, n, n2);
      }
   }

   @Override
   public final ListItr listIterator(int index) {
      r4.a_2.I(index, this.size());
      // Empty lists share one iterator; with size 0 its index can never move, so sharing it keeps
      // no per-caller state.
      if (this.isEmpty()) {
         return EMPTY_LIST_ITERATOR;
      } else {
         return new ListItr(this, index);
      }
   }

   @Override
   public void copyInto(Object[] objects) {
      int size = this.size();
      for(int i = 0; i < size; ++i) {
         objects[i] = this.get(i);
      }
   }

   @Override
   @Deprecated
   public final void add(int index, Object object) {
      throw new UnsupportedOperationException();
   }

   @Override
   @Deprecated
   public final boolean addAll(int index, Collection collection) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final boolean contains(@CheckForNull Object object) {
      return this.indexOf(object) >= 0;
   }

   @Override
   @Deprecated
   public final ImmutableList asList() {
      return this;
   }

   @Override
   public final int hashCode() {
      final int n = this.size();
      int hash = 1;

      // Follows the List hash formula, starting at 1 and multiplying by 31 before each element;
      // one element e gives 31 + e.hashCode().
      for(int index = 0; index < n; ++index) {
         hash = hash * 31 + this.get(index).hashCode();
      }

      return hash;
   }

   @Override
   public final ListItr newListIterator() {
      return this.listIterator(0);
   }

   @Override
   public final int indexOf(@CheckForNull Object object) {
      // A null argument is reported as absent without scanning, and contains inherits this.
      if (object == null) {
         return -1;
      }

      final int n = this.size();

      for(int index = 0; index < n; ++index) {
         if (object.equals(this.get(index))) {
            return index;
         }
      }

      return -1;
   }

   @Override
   public final Iterator iterator() {
      return this.listIterator(0);
   }

   @Override
   public final int lastIndexOf(@CheckForNull Object object) {
      if (object == null) {
         return -1;
      }

      for(int index = this.size() - 1; index >= 0; --index) {
         if (object.equals(this.get(index))) {
            return index;
         }
      }

      return -1;
   }

   @Override
   @Deprecated
   public final Object remove(int i) {
      throw new UnsupportedOperationException();
   }

   @Override
   @Deprecated
   public final Object set(int i, Object obj) {
      throw new UnsupportedOperationException();
   }
}
