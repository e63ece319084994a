/*
 * Base class holding a name and a ParamMap changed through setParam. Key "params" replaces the
 * whole map by parsing the value, or clears it when the value is empty. Any other key is removed
 * on an empty value and set otherwise, and an empty key is rejected with false.
 */
package speech.engine;

import android.text.TextUtils;

import speech.param.ParamMap;

public abstract class SpeechParams {
    protected ParamMap params = new ParamMap();

    protected String name = "";

    public void setName(String name) {
        this.name = name;
    }

    public boolean setParam(String k, String v) {
        if (TextUtils.isEmpty(k)) {
            return false;
        }
        if ((k.equals("params"))) {
            if (TextUtils.isEmpty(v)) {
                this.params.clear();
            } else {
                this.params.parse(v);
            }
            return true;
        }
        if (TextUtils.isEmpty(v)) {
            return this.params.remove(k);
        }
        this.params.put(k, v);
        return true;
    }

    public boolean replaceParams(ParamMap newParams) {
        this.params = newParams.clone();
        return true;
    }
}
