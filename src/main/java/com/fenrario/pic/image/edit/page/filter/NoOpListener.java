/*
 * Shared, stateless Previewer.Listener whose onChanged does nothing; Previewer starts with it, so
 * callbacks need no null check.
 */
package com.fenrario.pic.image.edit.page.filter;

final class NoOpListener implements Previewer.Listener {
  private static final NoOpListener INSTANCE = new NoOpListener();

  private NoOpListener() {
  }

  public static Previewer.Listener getInstance() {
    return INSTANCE;
  }

  @Override
  public void onChanged() {
    Previewer.doNothing();
  }
}
