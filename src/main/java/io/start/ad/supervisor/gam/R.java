package io.start.ad.supervisor.gam;

final public class R {

    private R() {
    }
}
