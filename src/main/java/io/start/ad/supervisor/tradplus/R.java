package io.start.ad.supervisor.tradplus;

public final class R {
  private R() {
  }
}
