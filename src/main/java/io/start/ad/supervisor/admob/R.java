package io.start.ad.supervisor.admob;

public final class R {
    private R() {
    }
}
