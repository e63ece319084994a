/*
 * Does exact decimal arithmetic on two numbers given as strings and returns the result as plain
 * text.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

import com.alibaba.fastjson.JSONObject;

import app.files.JsonUtils;

import java.math.BigDecimal;

public class CMDcalculate extends BaseCommand{

    @Override
    public JSONObject execute(JSONObject params, int level, String callbackId) {
        BigDecimal rs = new BigDecimal("0");
        BigDecimal v1 = new BigDecimal(JsonUtils.getString(params, "val1"));
        BigDecimal v2 = new BigDecimal(JsonUtils.getString(params, "val2"));
        String calType = JsonUtils.getString(params, "type");

        // An unknown type leaves rs at 0, so the call still succeeds with "0".
        if ("+".equals(calType)) {
            rs = v1.add(v2);
        } else if ("-".equals(calType)) {
            rs = v1.subtract(v2);
        }else if ("*".equals(calType)) {
            rs = v1.multiply(v2);
        }else if ("/".equals(calType)) {
            // Division keeps 16 decimal places rounded half up, so 2/3 gives 0.6666666666666667,
            // and a zero divisor throws ArithmeticException.
            rs = v1.divide(v2, 16,BigDecimal.ROUND_HALF_UP);
        }
        // toPlainString avoids exponent notation, so 1E+3 prints as 1000.
        return buildResult(true, rs.toPlainString());
    }
}
