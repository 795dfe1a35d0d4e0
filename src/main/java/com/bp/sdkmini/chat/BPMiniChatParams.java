/*
 * Holds one string flag, enterFlag, which is null until set.
 */
package com.bp.sdkmini.chat;

public class BPMiniChatParams {

    private  String enterFlag = null;


    public String getEnterFlag() {
        return enterFlag;
    }


    public void setEnterFlag(String enterFlag) {
        this.enterFlag = enterFlag;
    }
}
