/*
 * Persists a consent state, a GDPR state, a wording string and a change timestamp, and reports
 * each change once. The constructor loads these values from preferences, falling back to UNKNOWN,
 * empty wording, zero and not changed. set, setGDPR and resetState update the fields, write the
 * same values back with apply() and raise the changed flag. getAndFlush then returns the current
 * values, adds the wording and timestamp only while the flag is raised, and clears the flag, so
 * one call reports each change. The IABTCF_ JSON object is filled once at construction and then
 * updated one key at a time by the listener.
 */
package com.calsavex.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calsavex.ads.consent.iab.CMPStorage;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps this SDK's consent state in the "com.calsavex" preferences. Also keeps a JSON mirror of the
 * IABTCF_ keys that CMPStorage reads, and a listener on the default preferences keeps that mirror
 * current.
 */
public class ConsentIManager {
    /**
     * Default preferences of the context; the listener handles a change only when it comes from
     * this same instance.
     */
    private SharedPreferences defaultPrefs;
    private SharedPreferences calsavexPrefs;
    /**
     * The live object that getIabConsentProps hands out; the listener changes it in place, so
     * anyone holding it sees later updates.
     */
    private JSONObject iabConsentProps;
    private ConsentState state;
    private String wording;
    /**
     * Time of the last recorded change; resetState and setGDPR store epoch milliseconds, while set
     * stores whatever the caller passes.
     */
    private long lastChangeTs;
    /**
     * Raised by any recorded change and persisted as consentChanged, so a change that has not been
     * reported survives a restart until getAndFlush clears it.
     */
    private boolean changed;
    private ConsentState gdpr;
    // Held here because the preferences keep their listeners only weakly.
    private SharedPreferences.OnSharedPreferenceChangeListener iabListener;

    public ConsentIManager(Context context) {
        // Must exist before fillIabProps runs, because that method writes into it.
        iabConsentProps = new JSONObject();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        fillIabProps(context);
        // The listener is registered before the calsavex fields load, so an IABTCF_ change can
        // update iabConsentProps while the constructor is still running.
        listenForIabChanges(defaultPrefs,context);

        calsavexPrefs = context.getSharedPreferences("com.calsavex", Context.MODE_PRIVATE);
        // parseState turns a stored name that matches no ConsentState constant into UNKNOWN
        // instead of failing.
        state = parseState(calsavexPrefs.getString("consentState", ConsentState.UNKNOWN.name()));
        gdpr = parseState(calsavexPrefs.getString("gdpr", ConsentState.UNKNOWN.name()));
        wording = calsavexPrefs.getString("consentWordingChanged", "");
        lastChangeTs = calsavexPrefs.getLong("consentLastChangeTs", 0);
        changed = calsavexPrefs.getBoolean("consentChanged", false);
    }

    /**
     * Builds the report for the current state. Example: after set(YES, NO, "v1", 100), the first
     * call returns state, changed true, gdpr, wording "v1" and lastChangedTs 100, and then clears
     * the flag; a second call returns only state, changed false and gdpr. The timestamp key here
     * is lastChangedTs, not the preference key consentLastChangeTs.
     */
    public JSONObject getAndFlush() {
        JSONObject json = new JSONObject();

        try {
            json.put("state", state);
            json.put("changed", changed);
            json.put("gdpr", gdpr);

            if (changed) {
                json.put("wording", wording);
                json.put("lastChangedTs", lastChangeTs);

                // The flag is cleared in preferences as well as in memory, so it stays lowered
                // after a restart; this happens only after the wording and timestamp were added.
                calsavexPrefs.edit().putBoolean("consentChanged", false).apply();
                changed = false;
            }
        } catch (JSONException ignored) {
            // Every put comes before the flag is cleared, so a failure leaves changed raised and
            // the change is reported again on the next call.
            return null;
        }

        return json;
    }

    public ConsentState getGdpr() {
        return gdpr;
    }

    /**
     * Returns the shared instance itself, which changes whenever the listener handles an IABTCF_
     * key.
     */
    public JSONObject getIabConsentProps() {
        return iabConsentProps;
    }

    public ConsentState getState() {
        return state;
    }

    /**
     * Returns both states to UNKNOWN and raises changed without comparing, unlike set, so a reset
     * is reported even when the state was already UNKNOWN.
     */
    public void resetState() {
        state = ConsentState.UNKNOWN;
        gdpr = ConsentState.UNKNOWN;
        changed = true;
        wording = "";
        lastChangeTs = new Date().getTime();

        calsavexPrefs
                .edit()
                .putBoolean("consentChanged", true)
                .putString("consentState", state.name())
                .putString("gdpr", gdpr.name())
                .putString("consentWordingChanged", wording)
                .putLong("consentLastChangeTs", lastChangeTs)
                .apply();
    }

    /**
     * Records a change only if state, gdpr or wording differ from the current values; a different
     * ts on its own is ignored. Example: after set(YES, NO, "v1", 100), calling set(YES, NO, "v1",
     * 200) keeps lastChangeTs at 100 and writes nothing.
     */
    public void set(ConsentState state, ConsentState gdpr, String wordingChanged, long ts) {
        if (!(this.state == state && this.wording.equals(wordingChanged) && this.gdpr == gdpr)) {
            // Once raised, the flag stays raised until getAndFlush clears it, even if a later call
            // restores the earlier values.
            this.changed = true;

            this.state = state;
            this.gdpr = gdpr;
            this.wording = wordingChanged;
            this.lastChangeTs = ts;

            calsavexPrefs
                    .edit()
                    .putBoolean("consentChanged", changed)
                    .putString("consentState", state.name())
                    .putString("gdpr", gdpr.name())
                    .putString("consentWordingChanged", wordingChanged)
                    .putLong("consentLastChangeTs", ts)
                    .apply();
        }
    }

    /**
     * Keeps the current state but passes empty wording, so it counts as a change whenever the
     * stored wording is not empty, even if gdpr already matches. Example: with wording "v2" and
     * gdpr YES, setGDPR(true) sets wording to "", raises changed and stamps the current time.
     */
    public void setGDPR(boolean gdprApplies) {
        ConsentState gdprState = gdprApplies ? ConsentState.YES : ConsentState.NO;
        set(this.state, gdprState, "", new Date().getTime());
    }

    /**
     * ConsentState.valueOf throws for any name that is not a constant, and that case yields
     * UNKNOWN.
     */
    private ConsentState parseState(String name) {
        ConsentState state = null;

        try {
            state = ConsentState.valueOf(name);
        } catch (IllegalArgumentException ignored) {}

        return state == null ? ConsentState.UNKNOWN : state;
    }

    /**
     * Takes a snapshot of every IABTCF_ key through CMPStorage. The puts run in order inside one
     * try, so a JSONException from one of them leaves every later key out of the object. Where a
     * getter returns a null object, JSONObject.put removes the key rather than storing it.
     */
    private void fillIabProps(Context context) {
        try {
            iabConsentProps.put("IABTCF_CmpSdkID", CMPStorage.getCmpSdkId(context));
            iabConsentProps.put("IABTCF_CmpSdkVersion", CMPStorage.getCmpSdkVersion(context));
            iabConsentProps.put("IABTCF_PolicyVersion", CMPStorage.getTcfVersion(context));
            iabConsentProps.put("IABTCF_gdprApplies", CMPStorage.getGdprApplies(context));
            iabConsentProps.put("IABTCF_PublisherCC", CMPStorage.getPublisherCode(context));
            iabConsentProps.put("IABTCF_PurposeOneTreatment", CMPStorage.getPurposeOneTreatment(context));
            iabConsentProps.put("IABTCF_UseNonStandardStacks", CMPStorage.getUseNonStandardStacks(context));
            iabConsentProps.put("IABTCF_TCString", CMPStorage.getTcString(context));
            iabConsentProps.put("IABTCF_VendorConsents", CMPStorage.getVendorConsent(context));
            iabConsentProps.put("IABTCF_VendorLegitimateInterests", CMPStorage.getVendorLegitimateInterests(context));
            iabConsentProps.put("IABTCF_PurposeConsents", CMPStorage.getPurposeConsent(context));
            iabConsentProps.put("IABTCF_PurposeLegitimateInterests", CMPStorage.getPurposeLegitimateInterests(context));
            iabConsentProps.put("IABTCF_SpecialFeaturesOptIns", CMPStorage.getSpecialFeaturesOptIns(context));
            iabConsentProps.put("IABTCF_PublisherRestrictions", CMPStorage.getPublisherRestrictions(context));
            iabConsentProps.put("IABTCF_PublisherConsent", CMPStorage.getPublisherConsent(context));
            iabConsentProps.put("IABTCF_PublisherLegitimateInterests", CMPStorage.getPublisherLegitimateInterests(context));
            iabConsentProps.put("IABTCF_PublisherCustomPurposesConsents", CMPStorage.getPublisherCustomPurposesConsent(context));
            iabConsentProps.put("IABTCF_PublisherCustomPurposesLegitimateInterests", CMPStorage.getPublisherCustomPurposesLegitimateInterests(context));
        } catch (JSONException e) {
            Log.e("com.calsavex.ads.consent", e.getLocalizedMessage());
        }
    }

    private void listenForIabChanges(SharedPreferences sharedPrefs, Context context) {
        // Each case reads again only the key that changed, which keeps the snapshot from
        // fillIabProps current without rebuilding it; a key with no case is ignored.
        iabListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Only reacts to changes on the preferences this listener was registered on. A
                // clear() reports a null key, which has no case here.
                if (prefs.equals(sharedPrefs) && key != null) {

                    try {
                        switch (key) {
                            case "IABTCF_CmpSdkID":
                                iabConsentProps.put("IABTCF_CmpSdkID", CMPStorage.getCmpSdkId(context));
                                break;
                            case "IABTCF_CmpSdkVersion":
                                iabConsentProps.put("IABTCF_CmpSdkVersion", CMPStorage.getCmpSdkVersion(context));
                                break;
                            case "IABTCF_PolicyVersion":
                                iabConsentProps.put("IABTCF_PolicyVersion", CMPStorage.getTcfVersion(context));
                                break;
                            case "IABTCF_gdprApplies":
                                iabConsentProps.put("IABTCF_gdprApplies", CMPStorage.getGdprApplies(context));
                                break;
                            case "IABTCF_PublisherCC":
                                iabConsentProps.put("IABTCF_PublisherCC", CMPStorage.getPublisherCode(context));
                                break;
                            case "IABTCF_PurposeOneTreatment":
                                iabConsentProps.put("IABTCF_PurposeOneTreatment", CMPStorage.getPurposeOneTreatment(context));
                                break;
                            case "IABTCF_UseNonStandardStacks":
                                iabConsentProps.put("IABTCF_UseNonStandardStacks", CMPStorage.getUseNonStandardStacks(context));
                                break;
                            case "IABTCF_TCString":
                                iabConsentProps.put("IABTCF_TCString", CMPStorage.getTcString(context));
                                break;
                            case "IABTCF_VendorConsents":
                                iabConsentProps.put("IABTCF_VendorConsents", CMPStorage.getVendorConsent(context));
                                break;
                            case "IABTCF_VendorLegitimateInterests":
                                iabConsentProps.put("IABTCF_VendorLegitimateInterests", CMPStorage.getVendorLegitimateInterests(context));
                                break;
                            case "IABTCF_PurposeConsents":
                                iabConsentProps.put("IABTCF_PurposeConsents", CMPStorage.getPurposeConsent(context));
                                break;
                            case "IABTCF_PurposeLegitimateInterests":
                                iabConsentProps.put("IABTCF_PurposeLegitimateInterests", CMPStorage.getPurposeLegitimateInterests(context));
                                break;
                            case "IABTCF_SpecialFeaturesOptIns":
                                iabConsentProps.put("IABTCF_SpecialFeaturesOptIns", CMPStorage.getSpecialFeaturesOptIns(context));
                                break;
                            case "IABTCF_PublisherRestrictions":
                                iabConsentProps.put("IABTCF_PublisherRestrictions", CMPStorage.getPublisherRestrictions(context));
                                break;
                            case "IABTCF_PublisherConsent":
                                iabConsentProps.put("IABTCF_PublisherConsent", CMPStorage.getPublisherConsent(context));
                                break;
                            case "IABTCF_PublisherLegitimateInterests":
                                iabConsentProps.put("IABTCF_PublisherLegitimateInterests", CMPStorage.getPublisherLegitimateInterests(context));
                                break;
                            case "IABTCF_PublisherCustomPurposesConsents":
                                iabConsentProps.put("IABTCF_PublisherCustomPurposesConsents", CMPStorage.getPublisherCustomPurposesConsent(context));
                                break;
                            case "IABTCF_PublisherCustomPurposesLegitimateInterests":
                                iabConsentProps.put("IABTCF_PublisherCustomPurposesLegitimateInterests", CMPStorage.getPublisherCustomPurposesLegitimateInterests(context));
                                break;
                        }
                    } catch (JSONException e) {
                        // The failure is logged per event, so later events still update their own
                        // keys.
                        Log.e("com.calsavex.ads.consent", e.getLocalizedMessage());
                    }
                }
            }
        };
        // The listener keeps hold of context and sharedPrefs for as long as it stays registered.
        sharedPrefs.registerOnSharedPreferenceChangeListener(iabListener);
    }
}
