/*
 * Serializable request element holding an SDK version, an SDK id and a framework map, set only
 * through setters and handed to a RequestFiller via accept.
 */
package com.startapp.android.common.model.request.elements;

import android.content.Context;

import com.startapp.android.common.model.request.fillers.RequestFiller;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class SDKDetails implements RequestElement, Serializable {
	
	private String sdkVersion;
	
	private int sdkId;
	
	/**
	 * Starts as an empty TreeMap, so keys iterate in sorted order. setFrameworksMap replaces it
	 * with the caller's map as given, including null.
	 */
	private Map<String, String> frameworksMap = new TreeMap<String, String>();

	
	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	
	public void setSdkId(int sdkId) {
		this.sdkId = sdkId;
	}
	

	public void setFrameworksMap (Map<String, String> frameworksMap) {
		this.frameworksMap = frameworksMap;
	}
	
	@Override
	public void accept(Context context, RequestFiller filler) {
		filler.fill(context, this);
	}

}
