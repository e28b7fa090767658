/*
 * Implements Kotlin's two-argument function, with the behaviour of each instance picked by
 * classId. Several cases act as fold steps over coroutine context elements: combining contexts,
 * counting or picking ThreadContextElement entries, and rendering elements as text. Cases 1 to 3
 * take a CancellationSignal and a callback. Arguments are cast without checks, so wrong types for
 * a classId throw ClassCastException.
 */
package app.api;

import android.os.CancellationSignal;

import java.util.Set;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.ThreadContextElement;

public final class ApiFunction implements Function2 {
   // Selects which of the combined functions this instance performs.
   public final int classId;

   public ApiFunction(int classId) {
      this.classId = classId;
   }

   @Override
   public final Object invoke(Object first, Object second) {
      Unit unit = Unit.INSTANCE;
      // Unknown classId values reach the default branch, which combines contexts as cases 5 and 6
      // do.
      switch(this.classId) {
      case 0:
         return Boolean.TRUE;
      case 1: {
         Set set = I.a_2.a;
         m0.B_2.d((CancellationSignal)first, (Function0)second);
         return unit;
      }
      case 2: {
         CancellationSignal signal = (CancellationSignal)first;
         Function0 callback = (Function0)second;
         // The callback runs only when H.i_2.a returns false for the signal; case 3 behaves the
         // same way.
         if(!H.i_2.a(signal)) {
            callback.invoke();
         }

         return unit;
      }
      case 3: {
         CancellationSignal signal = (CancellationSignal)first;
         Function0 callback = (Function0)second;
         if(!H.i_2.a(signal)) {
            callback.invoke();
         }

         return unit;
      }
      case 4: {
         Boolean value = (Boolean)first;
         return value;
      }
      case 5:
         return ((CoroutineContext)first).plus((CoroutineContext.Element)second);
      case 6:
         return ((CoroutineContext)first).plus((CoroutineContext.Element)second);
      case 7: {
         int count = (Integer)first;
         // Ignores the element and adds one to the running count.
         return count + 1;
      }
      case 8: {
         Object result = first;
         // Other elements leave the accumulator unchanged. A non-Integer accumulator counts as 1,
         // a count of 0 is replaced by the element itself, and any other count is incremented: 0
         // gives the element, 2 gives 3, and a non-Integer gives 2.
         if(second instanceof ThreadContextElement) {
            Integer current = null;
            if(first instanceof Integer) {
               current = (Integer)first;
            }

            int count;
            if(current != null) {
               count = current;
            } else {
               count = 1;
            }

            if(count == 0) {
               result = second;
            } else {
               result = count + 1;
            }
         }

         return result;
      }
      case 9: {
         ThreadContextElement current = (ThreadContextElement)first;
         Object result = null;
         // Keeps the first ThreadContextElement: a non-null accumulator wins, then the element if
         // it is one, else null.
         if(current != null) {
            result = current;
         } else if(second instanceof ThreadContextElement) {
            result = second;
         }

         return result;
      }
      case 10: {
         Object value = first;
         return value;
      }
      case 11: {
         String acc = (String)first;
         CoroutineContext.Element element = (CoroutineContext.Element)second;
         // Joins with no leading separator: "" and e1 give "e1", then e2 gives "e1, e2".
         return acc.length() == 0 ? element.toString() : acc + ", " + element;
      }
      default: {
         CoroutineContext acc = (CoroutineContext)first;
         CoroutineContext.Element element = (CoroutineContext.Element)second;
         // Keeps the interceptor element at the end of the combined context.
         return acc.plus(element);
      }
      }
   }
}
