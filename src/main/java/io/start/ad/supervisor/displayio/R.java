package io.start.ad.supervisor.displayio;

final public class R {

    private R() {
    }
}
