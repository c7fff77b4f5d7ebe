package com.branovex.sdk.subtitlesfonts;

public final class R {
  private R() {
  }
}
