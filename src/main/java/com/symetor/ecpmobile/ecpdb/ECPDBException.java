/*
 * A checked database exception that holds an optional numeric code and message next to its text.
 * The one-string constructor parses them from text in the spaced "sqlite error : code=N,msg=..."
 * form. The two-argument constructor sets them directly.
 */
package com.symetor.ecpmobile.ecpdb;

public class ECPDBException extends Exception{

    private int code;

    private String msg;

    /**
     * message must be non-null, because contains is called on it.
     */
    public ECPDBException(String message) {
        super(message);
        if(message.contains("sqlite error : code=")){
            try {
                int i = message.indexOf(",msg=");
                // The prefix "sqlite error : code=" is 20 characters long, so the code is the text
                // between it and ",msg=". For example, "sqlite error : code=19,msg=abc" gives code
                // 19 and msg "abc". If parsing fails, code stays 0 and msg stays null.
                this.code = Integer.parseInt(message.substring(20, i));
                this.msg = message.substring(i + 5);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public ECPDBException(int code, String msg) {
        // The text built here has no spaces around the colon, so the parse above is skipped and
        // both fields are set on the next two lines.
        this("sqlite error:code=" + code +  ",msg=" + msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // Without a parsed or given msg, the exception prints as its plain message.
        if(msg == null){
            return super.getMessage();
        }
        return "sqlite error{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
