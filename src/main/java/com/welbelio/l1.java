/*
 * Overrides a from k1 by returning whatever i3.c returns for the same bytes.
 */
package com.welbelio;

public final class l1 extends k1 {
  @Override
  protected final byte[] a(byte[] b) {
    return i3.c(b);
  }
}
