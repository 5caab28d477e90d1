/*
 * Records a failure: a(Exception) stores the exception and sets the completion flag c_3 while
 * holding lock a, then calls b.a(this).
 */
package com.google.android.gms.a;

final class e<TResult> extends a_2<TResult>
{
  private boolean c_3;
  private Exception d;
  private final Object a = new Object();
  private final d<TResult> b = new d<>();
  
  private void a()
  {
    com.google.android.gms.common.internal.c.a(!c_3, "Task is already complete");
  }
  
  public void a(Exception exception)
  {
    com.google.android.gms.common.internal.c.a(exception, "Exception must not be null");
    synchronized (a)
    {
      a();
      c_3 = true;
      d = exception;
    }
    // Notify outside the lock
    b.a(this);
  }
}
