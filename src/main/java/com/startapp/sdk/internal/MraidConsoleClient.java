/*
 * Watches WebView console output and reports error-level messages whose text contains "mraid" as a
 * GENERAL error named MraidMode.ConsoleError, with the message as its details. Other messages are
 * not reported, and the result always comes from the base WebChromeClient.
 */
package com.startapp.sdk.internal;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class MraidConsoleClient extends WebChromeClient {
    @Override // android.webkit.WebChromeClient
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        try {
            if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR && consoleMessage.message().contains("mraid")) {
                ErrorTracker errorTracker = new ErrorTracker(ErrorType.GENERAL);
                errorTracker.name = "MraidMode.ConsoleError";
                errorTracker.details = consoleMessage.message();
                errorTracker.send();
            }
        } catch (Throwable error) {
            // A failure while building or sending the report is itself reported and does not stop
            // the base handling below.
            ErrorTracker.report(error);
        }
        return super.onConsoleMessage(consoleMessage);
    }
}
