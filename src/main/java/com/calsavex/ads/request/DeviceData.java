/*
 * Gathers a snapshot of the device for the device section of an ad request. The constructor reads
 * most values from the Controller's DeviceDescriptor and adds its own lookups: local IP addresses
 * from the network interfaces, a synchronous Geocoder reverse lookup, the operator code from
 * TelephonyManager and the display density. Every field is final, so this work runs once per
 * instance. body only serializes the stored values, nesting the geo and advertising-id objects.
 */
package com.calsavex.ads.request;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.telephony.TelephonyManager;
import android.util.TypedValue;

import com.calsavex.ads.Controller;
import com.calsavex.ads.device.DeviceDescriptor;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceData {
    final int protocolVersion = 1;
    final String userAgent;
    final int deviceType;
    final String make;
    final String model;
    final String hardwareVersion;
    final String os;
    final String osVersion;
    final String screenWidth;
    final String screenHeight;
    final int ppi;
    final float pixelRatio;
    /**
     * Set to 1 when Controller reports the device location permission as granted, and 0 otherwise;
     * it is sent as geofetch.
     */
    final int geoFetched;
    final String carrier;
    final String mccmnc;
    /**
     * Holds the code from convertConnectionType, where 0 means an unrecognised network name.
     */
    final int connectionType;
    final DeviceIdData deviceIds;
    final String language;

    final GeoData geo;

    final String ipv4;
    final String ipv6;

    final int doNotTrack;

    public DeviceData(){
        Controller controller = Controller.getInstance();
        DeviceDescriptor dd = controller.deviceDescriptor;

        // An empty or unparsable size string gives 1; otherwise "6.1" gives 4 and "10.1" gives 5.
        this.deviceType = this.parseDeviceType(dd.inch);
        this.carrier = dd.carrier;
        this.connectionType = DeviceData.convertConnectionType(dd.net);
        // The descriptor's do-not-track flag is sent under the lmt key.
        this.doNotTrack = dd.dnt ? 1 : 0;
        // getGeo may block on the geocoder lookup, so constructing a DeviceData can take time.
        this.geo = getGeo(controller);
        this.deviceIds = new DeviceIdData(dd.googleAid);
        this.ipv4 = getIpv4();
        this.ipv6 = getIpv6();
        this.language= dd.locale;
        this.make= dd.make;
        this.model = dd.model;
        this.hardwareVersion = dd.product;
        this.ppi = dd.ppi;
        this.os = dd.os;
        this.osVersion = dd.osver;
        this.userAgent = dd.ua;
        this.screenHeight = dd.h;
        this.screenWidth = dd.w;
        // Converting one density-independent pixel gives the display density, for example 2.75 on
        // a 440 dpi screen.
        this.pixelRatio = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                controller.getContext().getResources().getDisplayMetrics());
        this.mccmnc = getMccMnc(controller.getContext());

        this.geoFetched = controller.isPermissionForDeviceGeoLocationGranted() ? 1 : 0;
    }

    private int parseDeviceType(String inch){
        if (inch.isEmpty())
            return 1;
        double inchValue = 6.5;
        try {
            inchValue = Double.parseDouble(inch);
        } catch (Exception e){
            return 1;
        }

        // below 7 inches a phone, otherwise a tablet
        return inchValue < 7 ? 4 : 5;
    }

    /**
     * Walks every interface and address in enumeration order and returns the first non-loopback
     * IPv4 address as text. If there is no such address, or any exception occurs during the walk,
     * the result is null.
     */
    private static String getIpv4(){
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same walk as getIpv4, but returns the first non-loopback IPv6 address.
     */
    private static String getIpv6(){
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet6Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Matching ignores case, so "WiFi" gives 2 and "4G" gives 6; any other name gives 0.
     */
    public static int convertConnectionType(String netType) {
        switch (netType.toLowerCase()){
            case "wifi":
                return 2;
            case "mobile":
                return 3;
            case "2g":
                return 4;
            case "3g":
                return 5;
            case "4g":
                return 6;
        }
        return 0;
    }

    /**
     * Always returns a GeoData carrying the descriptor's raw coordinates. Address fields are
     * filled only when the geocoder returns at least one result. An exception from the lookup is
     * printed and leaves whatever fields were already set.
     */
    public static GeoData getGeo(Controller controller){
        DeviceDescriptor dd = controller.deviceDescriptor;
        GeoData geoData = new GeoData(dd.deviceLatitude, dd.deviceLongitude);

        Geocoder geocoder = new Geocoder(controller.getContext(), Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(dd.deviceLatitude, dd.deviceLongitude, 1);
            if (addresses != null && !addresses.isEmpty()){
                Address address = addresses.get(0);

                // Set to 1 before the country conversion below, which turns a code such as "US"
                // into "USA". If that conversion throws, the catch leaves type 1 with country,
                // city and zip all null.
                geoData.locationType = 1;

                // ISO 3166-1 alpha-3 country code
                geoData.country = new Locale("", address.getCountryCode()).getISO3Country();
                String city = address.getLocality();
                // With no locality the sub-admin area is used instead, and that value may itself
                // be null.
                if (city != null)
                    geoData.city = city;
                else {
                    geoData.city = address.getSubAdminArea();
                }
                geoData.zip = address.getPostalCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return geoData;
    }

    private static class GeoData {
        double latitude;
        double longitude;
        String country;
        String city;
        String zip;
        int locationType;

        public GeoData(double latitude, double longitude){
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public JSONObject toJson(){
            JSONObject result = new JSONObject();
            // Only the exact point (0, 0) is treated as missing; a location with just one zero
            // coordinate is still sent.
            if(this.latitude == 0 && this.longitude == 0)
                //If we have invalid geo data don't pass it to the request
                return result;

            try {
                result.put("lat", this.latitude);
                result.put("lon", this.longitude);
                // put drops null country, city or zip values, so a failed geocoder lookup sends
                // only lat, lon and type.
                result.put("country", this.country);
                result.put("city", this.city);
                result.put("zip", this.zip);
                result.put("type", this.locationType);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Wraps the advertising id, which toJson sends under the ifv key.
     */
    private static class DeviceIdData {
        final String advertisingId;

        DeviceIdData(String googleAid){
            this.advertisingId = googleAid;
        }

        public JSONObject toJson(){
            JSONObject deviceIds = new JSONObject();

            try {
                deviceIds.put("ifv", this.advertisingId);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return deviceIds;
        }
    }

    /**
     * Inserts a dash after the three-digit country code, for example "310260" becomes "310-260"
     * and "26201" becomes "262-01". A result of two characters or fewer, including an empty one,
     * gives null.
     */
    private String getMccMnc (Context context){
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getNetworkOperator();

        // The length check keeps index 3 a valid insert position, so a three-character "310"
        // becomes "310-".
        if (networkOperator != null && networkOperator.length() > 2) {
            networkOperator = new StringBuilder(networkOperator)
                    .insert(3, "-").toString();
        } else
            networkOperator = null;

        return networkOperator;
    }

    /**
     * Serializes the stored values. put drops null strings such as ip, ipv6, carrier or mccmnc, js
     * is always 1, and geo may be an empty object.
     */
    public JSONObject body(){

        JSONObject result = new JSONObject();

        try {
            result.put("ua", this.userAgent);
            result.put("geo", geo.toJson());
            result.put("lmt", this.doNotTrack);
            result.put("ip", this.ipv4);
            result.put("ipv6", this.ipv6);
            result.put("devicetype", this.deviceType);
            result.put("make", this.make);
            result.put("model", this.model);
            result.put("os", this.os);
            result.put("osv", this.osVersion);
            result.put("hwv", this.hardwareVersion);
            result.put("h", this.screenHeight);
            result.put("w", this.screenWidth);
            result.put("ppi", ppi);
            result.put("pxratio", this.pixelRatio);
            result.put("js", 1);
            result.put("geofetch", this.geoFetched);
            result.put("language", this.language);
            result.put("carrier", this.carrier);
            result.put("mccmnc", this.mccmnc);
            result.put("connectiontype", this.connectionType);
            result.put("ext", this.deviceIds.toJson());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
