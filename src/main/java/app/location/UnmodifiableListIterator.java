/*
 * Base list iterator whose mutators add, set and remove all throw UnsupportedOperationException,
 * so subclasses provide only movement and position.
 */
package app.location;

import java.util.Iterator;
import java.util.ListIterator;

public abstract class UnmodifiableListIterator implements ListIterator, Iterator {
   @Deprecated
   public final void throwUnsupported() {
      throw new UnsupportedOperationException();
   }

   @Override
   @Deprecated
   public final void add(Object obj) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void remove() {
      this.throwUnsupported();
      throw null;
   }

   @Override
   @Deprecated
   public final void set(Object obj) {
      throw new UnsupportedOperationException();
   }
}
