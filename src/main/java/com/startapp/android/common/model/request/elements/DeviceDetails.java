/*
 * Serializable container of device, network, locale and location attributes that is handed to a
 * RequestFiller through accept. Every field is a reference type left null until its setter runs,
 * so a consumer can tell an unset value from zero or false. Geolocation entries accumulate through
 * addGeo rather than a setter, and the collections are held by reference.
 */
package com.startapp.android.common.model.request.elements;

import android.content.Context;

import com.startapp.android.common.model.request.fillers.RequestFiller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DeviceDetails implements RequestElement, Serializable {
	
	private String os;
	
	private String deviceVersion;
	
	private String model;
	
	private String manufacturer;
	
	private List<GeoLocationDetails> geos;
	
	private String silev;
	
	private String cellSignalLevel;
	
	private String wifiSignalLevel;
	
	private String wifiRssiLevel;
	
	private String cellTimingAdv;
	
	private String token;
	
	/**
	 * Boxed so that a width that was never set stays null rather than reading as 0.
	 */
	private Integer width;
	
	private Integer height;
	
	private Float density;
	
	private String grid;
	
	private String installerPkg;
	
	private Boolean outsource;
	
	private String userId;
	
	private String advertisingIdSource;
	
	private String userAdvertisingId;
	
    private String ssid;

    private String bssid;
    
    private String wfScanRes; // WF scan result
    
    private String netOper;
    
    private Integer blat;
    
    private Integer blon;
	
	/**
	 * setInputLangs stores the caller's set itself, so later changes to it show here. Serializing
	 * this object also requires that set to be serializable.
	 */
	private Set<String> inputLangs;

	private String locale;

    private Boolean hardwareAccelerated;
     
    private Integer cid;

    private Integer lac;

    private String isp;

    private String ispName;

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}
	
	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	/**
	 * Returns the internal list itself rather than a copy, or null before the first addGeo.
	 */
	public List<GeoLocationDetails> getGeos() {
		return geos;
	}

	/**
	 * Creates the list lazily on the first call and then appends, keeping insertion order and
	 * accepting duplicates and null entries.
	 */
	public void addGeo(GeoLocationDetails geo) {
		if (this.geos == null) {
			this.geos = new ArrayList<GeoLocationDetails>();
		}
		this.geos.add(geo);
	}
	
	public String getUserAdvertisingId() {
		return userAdvertisingId;
	}

	public void setUserAdvertisingId(String userAdvertisingId) {
		this.userAdvertisingId = userAdvertisingId;
	}

	public String getAdvertisingIdSource() {
		return advertisingIdSource;
	}

	public void setAdvertisingIdSource(String advertisingIdSource) {
		this.advertisingIdSource = advertisingIdSource;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public Integer getWidth() {
		return width;
	}

	/**
	 * Takes a primitive and boxes it, so once set the width cannot be cleared back to null, and
	 * getWidth is null only if this was never called. The same holds for height, blat, blon, cid
	 * and lac.
	 */
	public void setWidth(int width) {
		this.width = Integer.valueOf(width);
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = Integer.valueOf(height);
	}

    public Float getDensity() {
		return density;
	}
    
    /**
     * Unlike the int setters, this takes a Float and stores it as given, so passing null clears
     * the density.
     */
    public void setDensity(Float density) {
        this.density = density;
    }

	public String getGrid() {
		return grid;
	}
	
	public void setGrid(String grid) {
		this.grid = grid;
	}
	
	public String getSilev() {
		return silev;
	}

	public void setSilev(String silev) {
		this.silev = silev;
	}
	
	public String getCellSignalLevel() {
		return cellSignalLevel;
	}

	public void setCellSignalLevel(String cellSignalLevel) {
		this.cellSignalLevel = cellSignalLevel;
	}

	public String getWifiSignalLevel() {
		return wifiSignalLevel;
	}

	public void setWifiSignalLevel(String wifiSignalLevel) {
		this.wifiSignalLevel = wifiSignalLevel;
	}

	public String getWifiRssiLevel() {
		return wifiRssiLevel;
	}

	public void setWifiRssiLevel(String wifiRssiLevel) {
		this.wifiRssiLevel = wifiRssiLevel;
	}

	public String getCellTimingAdv() {
		return cellTimingAdv;
	}

	public void setCellTimingAdv(String cellTimingAdv) {
		this.cellTimingAdv = cellTimingAdv;
	}
	
	
	public boolean getOutsource() {
		return outsource;
	}	

	public void setOutsource(boolean outsource) {
		this.outsource = outsource;
	}

	public String getInstallerPkg() {
		return installerPkg;
	}

	public void setInstallerPkg(String installerPkg) {
		this.installerPkg = installerPkg;
	}

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

	public String getWfScanRes() {
		return wfScanRes;
	}

	public void setWfScanRes(String wfScanRes) {
		this.wfScanRes = wfScanRes;
	}
	
	public String getNetOper() {
		return netOper;
	}

	public void setNetOper(String networkOper) {
		this.netOper = networkOper;
	}
	
	public Integer getBlat() {
		return blat;
	}

	/**
	 * Stores the int exactly as passed, with no scaling or range check.
	 */
	public void setBlat(int blockLat) {
		this.blat = Integer.valueOf(blockLat);
	}
	
	public Integer getBlon() {
		return blon;
	}

	public void setBlon(int blockLon) {
		this.blon = Integer.valueOf(blockLon);
	}

	
	 public Set<String> getInputLangs() {
		return inputLangs;
	}

	public void setInputLangs(Set<String> inputLangs) {
		this.inputLangs = inputLangs;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
	 
	/**
	 * Getter and setter both use Boolean, so three states exist: true, false, or null when never
	 * set.
	 */
	public Boolean getHardwareAccelerated() {
		return hardwareAccelerated;
	}

	public void setHardwareAccelerated(Boolean hardwareAccelerated) {
		this.hardwareAccelerated = hardwareAccelerated;
	}

    public Integer getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = Integer.valueOf(cid);
    }

    public Integer getLac() {
        return lac;
    }

    public void setLac(int lac) {
        this.lac = Integer.valueOf(lac);
    }

    public String getIsp() {
        return isp;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public String getIspName() {
        return ispName;
    }

    public void setIspName(String ispName) {
        this.ispName = ispName;
    }

    /**
     * Passes this with its static type DeviceDetails, so overload resolution picks the fill method
     * whose parameter accepts this element; the context is forwarded unchanged.
     */
    @Override
	public void accept(Context context, RequestFiller filler) {
		filler.fill(context, this);
	}
}
