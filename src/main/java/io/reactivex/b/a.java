/*
 * Groups disposables behind one dispose switch: items can be added and removed until dispose()
 * runs, and after that the group stays closed. The volatile flag b_3 gives a lock-free fast path
 * and is rechecked under the object's monitor before a_3, created lazily, is touched. dispose()
 * detaches a_3 under the lock and disposes its items outside it through a(set).
 */
package io.reactivex.b;

import io.reactivex.exceptions.CompositeException;

import java.util.ArrayList;
import java.util.List;

public final class a implements b, io.reactivex.internal.disposables.a {
   io.reactivex.internal.util.e<b> a_3;
   volatile boolean b_3;

   @Override
   public void dispose() {
      if (!this.b_3) {
         io.reactivex.internal.util.e<b> set;
         synchronized (this) {
            if (this.b_3) {
               return;
            }

            // The flag is set before a_3 is cleared, so a racing add sees it under the lock and
            // disposes its item instead of storing it.
            this.b_3 = true;
            set = this.a_3;
            this.a_3 = null;
         }

         this.a(set);
      }
   }

   public boolean a() {
      return this.b_3;
   }

   @Override
   public boolean a(b disposable) {
      io.reactivex.internal.a.b.a(disposable, "d is null");
      if (!this.b_3) {
         synchronized (this) {
            if (!this.b_3) {
               io.reactivex.internal.util.e<b> set = this.a_3;
               if (set == null) {
                  set = new io.reactivex.internal.util.e<>();
                  this.a_3 = set;
               }

               set.a(disposable);
               return true;
            }
         }
      }

      // Reached only after dispose: the item is disposed at once, and false tells the caller it
      // was not kept.
      disposable.dispose();
      return false;
   }

   @Override
   public boolean b(b disposable) {
      // Only an item that c reports as removed is disposed, so an item never added here is left
      // alone.
      if (!this.c(disposable)) {
         return false;
      } else {
         disposable.dispose();
         return true;
      }
   }

   @Override
   public boolean c(b disposable) {
      io.reactivex.internal.a.b.a(disposable, "Disposable item is null");
      if (this.b_3) {
         return false;
      } else {
         synchronized (this) {
            if (this.b_3) {
               return false;
            }

            io.reactivex.internal.util.e<b> set = this.a_3;
            if (set != null && set.b(disposable)) {
               return true;
            }

            return false;
         }
      }
   }

   // Disposes every item of the set and rethrows what they threw
   void a(io.reactivex.internal.util.e<b> set) {
      if (set != null) {
         List<Throwable> errors = null;
         Object[] keys = set.b();
         int length = keys.length;

         for (int index = 0; index < length; ++index) {
            Object item = keys[index];
            if (item instanceof b) {
               try {
                  ((b) item).dispose();
               } catch (Throwable ex) {
                  io.reactivex.exceptions.a.b(ex);
                  if (errors == null) {
                     errors = new ArrayList<>();
                  }

                  errors.add(ex);
               }
            }
         }

         // Every item is tried first. A single failure is passed through
         // io.reactivex.internal.util.c.a and thrown, and two or more are wrapped together in a
         // CompositeException.
         if (errors != null) {
            if (errors.size() == 1) {
               throw io.reactivex.internal.util.c.a(errors.get(0));
            }

            throw new CompositeException(errors);
         }
      }

   }
}
