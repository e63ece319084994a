/*
 * EditTextPreference subclass that adds no behaviour; only a protected constructor is declared.
 */
package com.symetor.ecpmobile.ecpbase.views.edit;

import android.preference.EditTextPreference;

public class ECPSafeEditTextPreference extends EditTextPreference {
    protected ECPSafeEditTextPreference() {
        super(null);
    }

}
