package com.google.android.play.core.client;

public final class R {
  private R() {}

  public static final class style {
    // aapt resource value: 0x7f13020e
    public static final int Theme_PlayCore_Transparent = 0x7f13020e;

    private style() {}
  }
}
