// Stand-in for the host platform's BizAppServiceHelp: names the application a form belongs to.
package kd.bos.servicehelper.devportal;

public class BizAppServiceHelp {

    /** The forms the project asks about ("hdm_batchparttime") are of the hdm application. */
    public static String getAppIdByFormNum(String formNumber) {
        return "hdm";
    }
}
