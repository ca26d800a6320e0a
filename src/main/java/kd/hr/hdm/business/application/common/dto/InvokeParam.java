/*
 * Holds four string identifiers (cloud, app, service and method) that together name one invocation
 * target. cloudId has a getter but no setter, so it can only be set through the four-argument
 * constructor.
 */
package kd.hr.hdm.business.application.common.dto;

public class InvokeParam {

    private String appId;

    private String serviceId;

    private String methodId;

    /**
     * 云id
     */
    private String cloudId;

    public String getAppId() {
        return appId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getMethodId() {
        return methodId;
    }

    public String getCloudId(){
        return cloudId;
    }

    /**
     * Arguments are taken in the order cloudId, appId, serviceId, methodId, which differs from the
     * field order, so callers must pass cloudId first.
     */
    public InvokeParam(String cloudId, String appId, String serviceId, String methodId) {
        this.appId = appId;
        this.serviceId = serviceId;
        this.methodId = methodId;
        this.cloudId = cloudId;
    }

    public InvokeParam() {
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setMethodId(String methodId) {
        this.methodId = methodId;
    }
}
