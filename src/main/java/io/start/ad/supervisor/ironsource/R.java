package io.start.ad.supervisor.ironsource;

final public class R {

    private R() {
    }
}
