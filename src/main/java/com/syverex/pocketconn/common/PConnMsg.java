package com.syverex.pocketconn.common;

import java.io.Serializable;

/** Message for communication between server and client.
 */
public class PConnMsg implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Message text, prefixed with '1' if encrypted, else '0'.
     */
    public String MsgString;

    /** Get message as String.
     *  @return String message.
     */
    public String getPConnMsg() {
        return this.MsgString;
    }

    /**
     * Is encrypted?
     * @return true if message is encrypted. Otherwise false.
     */
    public Boolean isEncrypted() {
        // MsgString must be non-null and non-empty, or substring throws. Any first char other than
        // '1' counts as clear.
        if (this.MsgString.substring(0, 1).equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /** Set clear message text.
     *  @param msg message string.
     */
    public void setClearPConnMsg(String msg) {
        // getPConnMsg returns the text with this "0" prefix.
        this.MsgString = "0" + msg;
    }
    /** Set encrypted message text.
     *  @param msg encrypted message string.
     */
    public void setPConnMsg(String msg) {
        // Only the "1" prefix is added. The text passed in is stored as given.
        this.MsgString = "1" + msg;
    }
}
