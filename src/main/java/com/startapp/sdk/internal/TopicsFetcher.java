/*
 * Requests the device's ad topics through Android's Topics API, only on devices that pass the
 * version and extension checks and only for a sampled share of calls. fetchTopicsOnMainThread
 * posts fetchTopics to the main-thread handler. The system then delivers the result on the
 * executor from executorProvider to a TopicsResultReceiver built with this fetcher. topicsToString
 * turns a topics map into a compact text form.
 */
package com.startapp.sdk.internal;

import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.TopicsManager;
import android.content.Context;
import android.os.Build;
import android.os.ext.SdkExtensions;

import com.startapp.sdk.adsbase.remoteconfig.ComponentInfoEventConfig;
import com.startapp.sdk.adsbase.remoteconfig.MetaData;
import com.startapp.sdk.adsbase.remoteconfig.TopicsClientMetadata;
import com.startapp.sdk.common.utils.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class TopicsFetcher {
    public final AtomicReference topicsRef = new AtomicReference<>();
    public final Context context;
    public final LazyProvider handlerProvider;
    public final LazyProvider executorProvider;
    public final TopicsMetadataProvider metadataProvider;

    public TopicsFetcher(
            Context context,
            LazyProvider handlerProvider,
            LazyProvider executorProvider,
            TopicsMetadataProvider metadataProvider) {
        this.context = context;
        this.handlerProvider = handlerProvider;
        this.executorProvider = executorProvider;
        this.metadataProvider = metadataProvider;
    }

    public final void fetchTopics() {
        // Requires API level TIRAMISU or higher, R extension level 4 or more and AdServices
        // extension level 5 or more; otherwise the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 4 &&
                SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES) >= 5) {
            try {
                TopicsClientMetadata tcfg =
                        MetaData.getInstance().getTopicsClientMetadata();
                // With no topics config from MetaData, or when sampling rejects this call, no
                // request is made.
                if (tcfg != null && SdkUtils.isSampledIn(tcfg.getSamplingRate())) {
                    TopicsManager manager =
                            context.getSystemService(TopicsManager.class);
                    // The app's package name is sent as the SDK name, and
                    // setShouldRecordObservation(true) asks the system to record this call for
                    // later topic computation.
                    GetTopicsRequest request = new GetTopicsRequest.Builder()
                            .setAdsSdkName(context.getPackageName())
                            .setShouldRecordObservation(true)
                            .build();
                    manager.getTopics(request, (Executor)executorProvider.get(),
                            new TopicsResultReceiver(this));
                }
            } catch (Throwable e) {
                // Errors are logged only when the info-event config enables event 2; otherwise
                // they are silently dropped.
                if (isEventEnabled(2)) {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    public final void fetchTopicsOnMainThread() {
        ((MainThreadHandler)handlerProvider.get()).handler.post(this::fetchTopics);
    }

    /**
     * Reads its config from metadataProvider rather than MetaData, and returns false when either
     * the config or its event config is missing.
     */
    public final boolean isEventEnabled(int event) {
        TopicsClientMetadata tcfg =
                (TopicsClientMetadata)metadataProvider.get();
        ComponentInfoEventConfig eventConfig =
                (tcfg != null ? tcfg.getInfoEventConfig() : null);
        return (eventConfig != null && eventConfig.isEnabled(event));
    }

    /**
     * Each entry becomes M<first>T<second> followed by its topics, entries joined by ';'; e.g. key
     * (1,2) with {10,11} and key (3,4) with {5} give "M1T2:10,11;M3T4:5" in map iteration order,
     * and an empty map gives "NONE".
     */
    public static String topicsToString(HashMap topics) {
        StringBuilder buf = new StringBuilder();
        String sep1 = "";
        for (Map.Entry entry : (Set<Map.Entry>) topics.entrySet()) {
            buf.append(sep1);
            buf.append('M').append(((Pair) entry.getKey()).first);
            buf.append('T').append(((Pair) entry.getKey()).second);
            // The first topic is preceded by ':' and the rest by ','; an entry with no topics ends
            // right after its key, with no colon.
            String sep2 = ":";
            for (Integer topic : (Set<Integer>) entry.getValue()) {
                buf.append(sep2).append(topic);
                sep2 = ",";
            }
            sep1 = ";";
        }
        return (buf.length() > 0 ? buf.toString() : "NONE");
    }
}
