// Stand-in for the host platform's StaffQueryOutParam: a plain holder of one staffing answer (allowed, reasons).
package kd.hr.hbp.common.model.org.staff;

import java.util.List;

public class StaffQueryOutParam {

    private boolean allow;
    private List<String> reasonList;

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public List<String> getReasonList() {
        return reasonList;
    }

    public void setReasonList(List<String> reasonList) {
        this.reasonList = reasonList;
    }

    @Override
    public String toString() {
        return "StaffQueryOutParam{allow=" + allow + ", reasonList=" + reasonList + "}";
    }
}
