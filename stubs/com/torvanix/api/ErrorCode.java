// Stand-in for the ad-mediation SDK that loads this adapter (the host program): an error as the
// adapter reports it, with the mediation code and the ad network's own code and message.
package com.torvanix.api;

public class ErrorCode {

    private final String code;
    private final String platformCode;
    private final String platformMSG;

    private ErrorCode(String code, String platformCode, String platformMSG) {
        this.code = code;
        this.platformCode = platformCode;
        this.platformMSG = platformMSG;
    }

    public static ErrorCode getErrorCode(String code, String platformCode, String platformMSG) {
        return new ErrorCode(code, platformCode, platformMSG);
    }

    public String getCode() {
        return code;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public String getPlatformMSG() {
        return platformMSG;
    }
}
