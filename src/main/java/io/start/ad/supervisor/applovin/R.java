package io.start.ad.supervisor.applovin;

public final class R {
    private R() {
    }
}
