/*
 * Walks a compiled XML resource and passes each start tag, text node and end tag to a callback. A
 * callback that returns true stops the walk early. processXml returns true on such a stop or at
 * the end of the document; if anything is thrown, it reports the error to onError and returns
 * false. The parser is closed in every case.
 */
package com.startapp.quicksearchbox.core.utils;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;

public class XmlUtils {

    private static final String LOG_TAG = "XmlUtils";

    public interface XmlProcessor {
        /** Return true when no more tags needs to be processed */
        boolean onStartTag(String name, AttributeSet attributeSet);
        boolean onEndTag(String name);
        boolean onText(String text);
        /**
         * Receives any Throwable raised while opening or walking the resource, including
         * exceptions from the other callbacks.
         */
        void onError(Throwable error);
    }

    public static boolean processXml(Resources resources,
                                     int resId,
                                     XmlProcessor xmlProcessor) {
        XmlResourceParser xml = null;
        try {
            xml = resources.getXml(resId);
            // Starting with next() skips the START_DOCUMENT event. Event types other than the
            // three below are ignored.
            for(
                    int eventType = xml.next();
                    eventType != XmlResourceParser.END_DOCUMENT;
                    eventType = xml.next()) {
                switch (eventType) {
                    case XmlResourceParser.START_TAG:
                        if (xmlProcessor.onStartTag(xml.getName(), xml)) return true;
                        break;
                    case XmlResourceParser.TEXT:
                        if (xmlProcessor.onText(xml.getText())) return true;
                        break;
                    case XmlResourceParser.END_TAG:
                        if (xmlProcessor.onEndTag(xml.getName())) return true;
                        break;
                }
            }
            // Reaching the end without an early stop is also reported as success.
            return true;
        } catch (Throwable error) {
            xmlProcessor.onError(error);
            return false;
        } finally {
            if (xml != null) {
                xml.close();
            }
        }
    }


}
