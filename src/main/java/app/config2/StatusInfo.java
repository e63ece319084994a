/*
 * Carries a code, message and level from the constructor, a status that starts at 0 and a tag that
 * has no setter here.
 */
package app.config2;

public class StatusInfo {

    int status = 0;
    int code;
    String message;
    int level;
    String tag;

    public StatusInfo(int code, String message, int level) {
        this.code = code;
        this.message = message;
        this.level = level;
        this.status = 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    public int getStatus() {
        return status;
    }
}
