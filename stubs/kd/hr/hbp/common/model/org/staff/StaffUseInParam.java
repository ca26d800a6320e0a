// Stand-in for the host platform's StaffUseInParam: a plain holder of one staffing occupation line.
package kd.hr.hbp.common.model.org.staff;

import java.util.Date;
import java.util.Map;

public class StaffUseInParam {

    private Long employeeId;
    private Long empposorgrelId;
    private Long oldEmpposorgrelId;
    private Date effDate;
    private Long bizBillId;
    private Long positionId;
    private Long orgTeamId;
    private Long jobId;
    private Long jobLevelId;
    private Long laborRelTypeId;
    private Map<String, Object> other;
    private String changeEventNumber;

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public void setEmpposorgrelId(Long empposorgrelId) {
        this.empposorgrelId = empposorgrelId;
    }

    public void setOldEmpposorgrelId(Long oldEmpposorgrelId) {
        this.oldEmpposorgrelId = oldEmpposorgrelId;
    }

    public void setEffDate(Date effDate) {
        this.effDate = effDate;
    }

    public Long getBizBillId() {
        return bizBillId;
    }

    public void setBizBillId(Long bizBillId) {
        this.bizBillId = bizBillId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public void setOrgTeamId(Long orgTeamId) {
        this.orgTeamId = orgTeamId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public void setJobLevelId(Long jobLevelId) {
        this.jobLevelId = jobLevelId;
    }

    public Long getLaborRelTypeId() {
        return laborRelTypeId;
    }

    public void setLaborRelTypeId(Long laborRelTypeId) {
        this.laborRelTypeId = laborRelTypeId;
    }

    public void setOther(Map<String, Object> other) {
        this.other = other;
    }

    public String getChangeEventNumber() {
        return changeEventNumber;
    }

    public void setChangeEventNumber(String changeEventNumber) {
        this.changeEventNumber = changeEventNumber;
    }

    @Override
    public String toString() {
        return "StaffUseInParam{employeeId=" + employeeId + ", empposorgrelId=" + empposorgrelId
                + ", oldEmpposorgrelId=" + oldEmpposorgrelId + ", effDate=" + effDate + ", bizBillId=" + bizBillId
                + ", positionId=" + positionId + ", orgTeamId=" + orgTeamId + ", jobId=" + jobId
                + ", jobLevelId=" + jobLevelId + ", laborRelTypeId=" + laborRelTypeId + ", other=" + other
                + ", changeEventNumber=" + changeEventNumber + "}";
    }
}
