package com.startapp.sdk.internal;

import com.startapp.sdk.jobs.JobRequest$Network;

import java.util.Arrays;
import java.util.UUID;

public final class JobRequestParams {

    /**
     * A randomly-generated ID for this request
     */
    public final UUID uuid = UUID.randomUUID();

    public final String[] tags;
    /**
     * The network requirements for this request.
     */
    public final JobRequest$Network network;

    public final boolean persisted;

    public final Long deadline;

    public JobRequestParams(JobRequestParamsBuilder builder) {
        tags = builder.tags;
        network = builder.network;
        persisted = builder.persisted;
        deadline = builder.deadline;
    }

    /**
     * Hash of the given classes' names, or 0 if none are given.
     */
    public static int hashClasses(Class... classes) {
        if (classes.length == 0) {
            return 0;
        }
        String[] classNames = new String[classes.length];
        for (int i = 0; i < classes.length; i++) {
            classNames[i] = classes[i].getName();
        }
        return Math.abs(Arrays.hashCode(classNames));
    }
}
