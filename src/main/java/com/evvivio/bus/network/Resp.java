/*
 * Mutable record of one request's outcome: the success flag, whether the token was still valid,
 * the server's code and message, and a payload; each setter overwrites one field.
 */
package com.evvivio.bus.network;

/**
 * Result of a synchronous request (HttpRestClient.get/post).
 */
public class Resp {

    private boolean success;
    /**
     * Starts true, so a result counts as token-valid unless setTokenValid(false) is called.
     */
    private boolean tokenValid = true;
    private String resCode;
    private String resMessage;
    /**
     * Typed as Object, so a reader must cast it back to the type that was stored.
     */
    private Object obj;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTokenValid(boolean tokenValid) {
        this.tokenValid = tokenValid;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    public void setResMessage(String resMessage) {
        this.resMessage = resMessage;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
