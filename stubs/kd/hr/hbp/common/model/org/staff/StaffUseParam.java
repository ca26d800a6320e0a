// Stand-in for the host platform's StaffUseParam: a plain holder of the occupation lines sent in one call.
package kd.hr.hbp.common.model.org.staff;

import java.util.List;

public class StaffUseParam {

    private List<StaffUseInParam> staffUseInParamList;

    public List<StaffUseInParam> getStaffUseInParamList() {
        return staffUseInParamList;
    }

    public void setStaffUseInParamList(List<StaffUseInParam> staffUseInParamList) {
        this.staffUseInParamList = staffUseInParamList;
    }

    @Override
    public String toString() {
        return "StaffUseParam{staffUseInParamList=" + staffUseInParamList + "}";
    }
}
