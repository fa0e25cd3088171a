/*
 * Base for read-only collections: every mutator throws UnsupportedOperationException, iteration
 * comes from newListIterator, and toArray either copies a slice of a backing array or lets
 * copyInto fill the target. Subclasses supply size and copyInto, and if they expose a backing
 * array, its start and end index.
 */
package app.location;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.annotation.CheckForNull;
import java.util.Objects;

public abstract class ImmutableCollection extends AbstractCollection implements Serializable {
   public static final Object[] EMPTY_ARRAY = new Object[0];

   @Override
   public final Object[] toArray() {
      return this.toArray(EMPTY_ARRAY);
   }

   @Override
   public final Object[] toArray(Object[] other) {
      Objects.requireNonNull(other);
      int size = this.size();
      int length = other.length;
      // If the caller's array is too small and a backing array exists, the slice from start to end
      // index is copied into a new array of the caller's array type; with no backing array, a
      // right-sized array is allocated and filled by copyInto.
      if (length < size) {
         Object[] internal = this.getInternalArray();
         if (internal != null) {
            return Arrays.copyOfRange(internal, this.getStartIndex(), this.getEndIndex(), other.getClass());
         }
         other = (Object[])Array.newInstance(other.getClass().getComponentType(), size);
      } else if (length > size) {
         // With room to spare, the slot just after the last element is set to null; for size 3 and
         // a length-5 array, index 3 becomes null and index 4 keeps its old value.
         other[size] = null;
      }

      this.copyInto(other);
      return other;
   }

   public void copyInto(Object[] array) {
      throw null;
   }

   @Override
   @Deprecated
   public final boolean add(Object o) {
      throw new UnsupportedOperationException();
   }

   @Override
   @Deprecated
   public final boolean addAll(Collection collection) {
      throw new UnsupportedOperationException();
   }

   @Override
   @Deprecated
   public final void clear() {
      throw new UnsupportedOperationException();
   }

   int getEndIndex() {
      throw null;
   }

   int getStartIndex() {
      throw null;
   }

   public ImmutableList asList() {
      throw null;
   }

   public abstract ListItr newListIterator();

   @Override
   public Iterator iterator() {
      return this.newListIterator();
   }

   abstract boolean isPartialView();

   @CheckForNull
   public Object[] getInternalArray() {
      throw null;
   }

   @Override
   @Deprecated
   public final boolean remove(@CheckForNull Object o) {
      throw new UnsupportedOperationException();
   }

   @Override
   @Deprecated
   public final boolean removeAll(Collection collection) {
      throw new UnsupportedOperationException();
   }

   @Override
   @Deprecated
   public final boolean retainAll(Collection collection) {
      throw new UnsupportedOperationException();
   }
}
