/*
 * Maps animation progress from 0 to 1 onto a damped spring curve, clamping the ends to exactly 0
 * and 1.
 */
package app.welralio.ui;

import android.animation.TimeInterpolator;

public final class SpringInterpolator implements TimeInterpolator {

   // Underdamped spring response (damping ratio 0.9, stiffness 1400) over 300 ms
   @Override
   public final float getInterpolation(float f3) {
      if (f3 <= 0.0F) return 0.0F;
      if (f3 >= 1.0F) return 1.0F;
      double dSqrt1 = Math.sqrt(1400.0);
      // 0.19 is one minus the damping ratio squared, giving the damped angular frequency.
      double dSqrt2 = Math.sqrt(0.18999999999999995) * dSqrt1;
      double time = f3 * 300L / 1000.0;
      double dExp = Math.exp(-0.9 * dSqrt1 * time);
      double d = time * dSqrt2;
      return (float) (1.0 - (Math.sin(d) * (dSqrt1 * 0.9 / dSqrt2) + Math.cos(d)) * dExp);
   }
}
