/*
 * Holds two boolean flags and a Bundle behind final accessors, and offers four overridable hooks
 * with empty bodies, three of which take a View.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.go;

@go
public abstract class i {
  protected boolean a;
  protected boolean b;
  /**
   * Created once per instance; c() returns this same Bundle, so callers fill it in place.
   */
  protected Bundle c = new Bundle();

  public void a(View view) {
  }

  public final void a(boolean value) {
    this.a = value;
  }

  public final boolean a() {
    return this.a;
  }

  public void b(View view) {
  }

  public final void b(boolean value) {
    this.b = value;
  }

  public final boolean b() {
    return this.b;
  }

  public final Bundle c() {
    return this.c;
  }

  public void c(View view) {
  }

  public void d() {
  }
}
