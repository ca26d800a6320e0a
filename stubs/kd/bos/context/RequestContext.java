// Stand-in for the host platform's RequestContext: the signed-in user of this run (one fixed user here).
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    /**
     * One context shared by every thread in this stub, while the platform keeps a context per
     * request.
     */
    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId = 1L;
    private long orgId = 100000L;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public long getOrgId() {
        return orgId;
    }

    public Lang getLang() {
        return Lang.zh_CN;
    }

    public String getTenantId() {
        return "tenant";
    }

    public String getTraceId() {
        return "trace";
    }
}
