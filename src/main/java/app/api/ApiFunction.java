package app.api;

import Q2.g0_2;

import android.os.CancellationSignal;

import java.util.Set;

/**
 * One class serves many two-argument functions. classId picks the branch, and any id not listed
 * falls through to the default context merge.
 */
public final class ApiFunction implements H2.p_2 {
   // Selects which of the combined functions this instance performs.
   public final int classId;

   public ApiFunction(int classId) {
      this.classId = classId;
   }

   @Override
   public final Object f(Object first, Object second) {
      t2.j_2 unit = t2.j_2.a;
      switch(this.classId) {
      case 0:
         return Boolean.TRUE;
      case 1: {
         Set set = I.a_2.a;
         m0.B_2.d((CancellationSignal)first, (H2.a_2)second);
         return unit;
      }
      case 2: {
         CancellationSignal signal = (CancellationSignal)first;
         H2.a_2 callback = (H2.a_2)second;
         // The callback runs only when H.i_2.a returns false for the signal.
         if(!H.i_2.a(signal)) {
            callback.a();
         }

         return unit;
      }
      case 3: {
         CancellationSignal signal = (CancellationSignal)first;
         H2.a_2 callback = (H2.a_2)second;
         if(!H.i_2.a(signal)) {
            callback.a();
         }

         return unit;
      }
      case 4: {
         Boolean value = (Boolean)first;
         return value;
      }
      case 5:
         return ((x2.h_2)first).g((x2.f_2)second);
      case 6:
         return ((x2.h_2)first).g((x2.f_2)second);
      case 7: {
         // Unboxing means a null first argument throws NullPointerException.
         int count = (Integer)first;
         return count + 1;
      }
      case 8: {
         Object result = first;
         // When second is a g0_2, a first argument that is not an Integer counts as 1. A count of
         // 0 returns second, and any other count is incremented, so 2 gives 3. For any other
         // second, first is returned unchanged.
         if(second instanceof g0_2) {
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
         g0_2 current = (g0_2)first;
         Object result = null;
         if(current != null) {
            result = current;
         } else if(second instanceof g0_2) {
            result = second;
         }

         return result;
      }
      case 10: {
         V2.v_2 value = (V2.v_2)first;
         return value;
      }
      case 11: {
         String acc = (String)first;
         x2.f_2 element = (x2.f_2)second;
         // The first element is taken without a separator, so "" then a then b gives "a, b".
         return acc.length() == 0 ? element.toString() : acc + ", " + element;
      }
      default: {
         x2.h_2 acc = (x2.h_2)first;
         x2.f_2 element = (x2.f_2)second;
         x2.h_2 result = element;
         x2.h_2 remaining = acc.h(element.getKey());
         // When nothing remains after removing the element's key, the result is the element alone.
         x2.i_2 empty = x2.i_2.e;
         // Keeps the interceptor element at the end of the combined context.
         if(remaining != empty) {
            x2.d_2 interceptorKey = x2.d_2.e;
            x2.e_2 interceptor = (x2.e_2)remaining.k(interceptorKey);
            if(interceptor == null) {
               result = new x2.b_2(element, remaining);
            } else {
               x2.h_2 left = remaining.h(interceptorKey);
               if(left == empty) {
                  result = new x2.b_2(interceptor, result);
               } else {
                  result = new x2.b_2(interceptor, new x2.b_2(element, left));
               }
            }
         }

         return result;
      }
      }
   }
}
