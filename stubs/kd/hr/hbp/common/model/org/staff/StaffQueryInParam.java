// Stand-in for the host platform's StaffQueryInParam: a plain holder of one staffing usage query.
package kd.hr.hbp.common.model.org.staff;

import java.util.Date;
import java.util.Map;

public class StaffQueryInParam {

    private Long positionId;
    private Date effDate;
    private Long jobId;
    private Long jobLevelId;
    private Long laborRelTypeId;
    private Long orgTeamId;
    private Long employeeId;
    private Long empposorgrelId;
    private Map<String, Object> other;
    private boolean update;

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public void setEffDate(Date effDate) {
        this.effDate = effDate;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public void setJobLevelId(Long jobLevelId) {
        this.jobLevelId = jobLevelId;
    }

    public void setLaborRelTypeId(Long laborRelTypeId) {
        this.laborRelTypeId = laborRelTypeId;
    }

    public Long getOrgTeamId() {
        return orgTeamId;
    }

    public void setOrgTeamId(Long orgTeamId) {
        this.orgTeamId = orgTeamId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getEmpposorgrelId() {
        return empposorgrelId;
    }

    public void setEmpposorgrelId(Long empposorgrelId) {
        this.empposorgrelId = empposorgrelId;
    }

    public Map<String, Object> getOther() {
        return other;
    }

    public void setOther(Map<String, Object> other) {
        this.other = other;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    @Override
    public String toString() {
        return "StaffQueryInParam{positionId=" + positionId + ", effDate=" + effDate + ", jobId=" + jobId
                + ", jobLevelId=" + jobLevelId + ", laborRelTypeId=" + laborRelTypeId + ", orgTeamId=" + orgTeamId
                + ", employeeId=" + employeeId + ", empposorgrelId=" + empposorgrelId + ", other=" + other
                + ", update=" + update + "}";
    }
}
