package com.solsalix.unify.fragment.setup2;

/**
 * The fields of a scanned device QR code ("model,hardware,third,fourth,fifth[,pin]"), kept under
 * id_qrcode_info for the later wizard screens.
 */
public class QrCodeInfo {
    public String model;
    public String hardwareVersion;
    public String thirdValue;
    public String fourthValue;
    public String fifthValue;
    public String hashId;
    public String pinCode;
    public String mac;
}
