/*
 * Declares nine operations that take or return a0_2 requests and d0_2 responses, plus cancel().
 */
package rb;

import mb.a0_2;
import mb.d0_2;

import qb.h_2;

import yb.w_2;
import yb.y_2;

public interface d_2 {
   w_2 f(a0_2 request,long length);

   void d(a0_2 request);

   void b();

   void c();

   d0_2.a_2 g(boolean flag);

   long e(d0_2 response);

   y_2 a(d0_2 response);

   h_2 h();

   void cancel();
}
