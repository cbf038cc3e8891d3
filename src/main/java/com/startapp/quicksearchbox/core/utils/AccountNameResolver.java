/*
 * Builds a map from account type to a display name once, in the constructor, and answers lookups
 * from it afterwards. When GET_ACCOUNTS is granted, it first records each device account's name
 * under its type, then reads the authenticator XML of every authenticator service and stores its
 * declared label, joining it with an account name already recorded for that type. Three fixed
 * types are added only when the device pass left them unset. getAccountName falls back to the raw
 * type, or to a contacts string when the type is null.
 */
package com.startapp.quicksearchbox.core.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;

import com.startapp.quicksearchbox.core.R;

import java.util.HashMap;
import java.util.Map;

public class AccountNameResolver {

    private static final String LOG_TAG = "AccountNameResolver";

    Context context;
    /**
     * Keyed by account type; holds one name per type, so a later put for the same type replaces
     * the earlier value.
     */
    Map<String, String> types;

    public AccountNameResolver(Context context) {
        this.context = context;
        types = new HashMap<>();
        // Must run before the addPredefined calls: those only fill absent keys, so device-derived
        // names win over the fixed ones.
        resolveTypesAndNames();
        addPredefined("com.google", "Google");
        addPredefined("vnd.sec.contact.phone", context.getString(R.string.phone_storage));
        addPredefined("vnd.sec.contact.sim", context.getString(R.string.sim_storage));
    }

    private void addPredefined(String type, String name) {
        if (!types.containsKey(type)) {
            types.put(type, name);
        }
    }

    private void resolveTypesAndNames() {
        if (context.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            for (Account account: AccountManager.get(context).getAccounts()) {
                // With several accounts of one type, only the last name returned is kept.
                types.put(account.type, account.name);
            }
            // Runs after the account loop so that processXml can find an account name to combine
            // with the authenticator label.
            for (ResolveInfo info : context.getPackageManager().queryIntentServices(
                    new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT),
                    PackageManager.GET_META_DATA)) {
                Bundle metaData = info.serviceInfo.metaData;
                if (metaData != null) {
                    // A missing metadata key makes getInt return 0, and XmlUtils then reports
                    // failure, so nothing is stored for that service.
                    processXml(info, metaData.getInt(AccountManager.AUTHENTICATOR_META_DATA_NAME));
                }
            }
        }
    }

    private void processXml(final ResolveInfo info, int metaDataResId) {
        try {
            final Resources resources = context.getPackageManager().getResourcesForApplication(info.serviceInfo.applicationInfo);
            // Single-element arrays let the anonymous processor write results into effectively
            // final locals.
            final String[] accountType = { null };
            final String[] label = { null };

            if (XmlUtils.processXml(resources, metaDataResId, new XmlUtils.XmlProcessor(){
                @Override
                public boolean onStartTag(String name, AttributeSet attributeSet) {
                    // Returning false keeps parsing; returning true after the first authenticator
                    // tag stops the walk, and processXml then returns true.
                    if (!AccountManager.AUTHENTICATOR_ATTRIBUTES_NAME.equals(name)) {
                        return false;
                    }
                    for (int i = 0, n = attributeSet.getAttributeCount(); i < n; i++) {
                        switch (attributeSet.getAttributeName(i)) {
                            case "accountType":
                                readStringAttribute(resources, attributeSet, i, accountType);
                                break;
                            case "label":
                                readStringAttribute(resources, attributeSet, i, label);
                                break;
                        }
                    }
                    return true;
                }

                @Override
                public boolean onEndTag(String name) {
                    return false;
                }

                @Override
                public boolean onText(String text) {
                    return false;
                }

                @Override
                public void onError(Throwable error) {
                }

            })) {
                // Example: type already mapped to "a@b" from the account loop, label "Mail": the
                // template is filled with ("Mail", "a@b"). If no name exists or it equals the
                // label, the plain label is stored.
                String existingName = types.get(accountType[0]);
                if (existingName != null && !existingName.equals(label[0])) {
                    types.put(accountType[0],
                            context.getString(R.string.fmt_account_name_template, label[0], existingName));
                    return;
                }
                types.put(accountType[0], label[0]);
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A package that can no longer be resolved escapes the constructor as an unchecked
            // exception.
            throw new IllegalArgumentException(e);
        }

    }

    private void readStringAttribute(Resources resources, AttributeSet attributeSet, int i, String[] out) {
        // A nonzero id means the attribute references a string resource; 0 means it holds a
        // literal value, read directly.
        int resId = attributeSet.getAttributeResourceValue(i, 0);
        if (resId != 0) {
            out[0] = resources.getString(resId);
        } else {
            out[0] = attributeSet.getAttributeValue(i);
        }
    }

    /**
     * Returns the mapped name if any; otherwise a null type gives the contacts string and an
     * unknown type is returned unchanged.
     */
    public String getAccountName(String type) {
        String accountName = types.get(type);
        if (accountName == null) {
            // for local contacts
            accountName = type == null ? context.getString(R.string.contacts) : type;
        }
        return accountName;
    }
}
