/*
 * Checks the batch regularisation validators. saveAndSubmitValidate writes results into each
 * bill's DataValidate under keys such as 0 and RegAppBillValidator_7. buildOperateInfoByValResult
 * counts those results into a summary. regApplyValidate groups messages per bill id and level, and
 * validateUnsubmit judges billstatus alone. setUp seeds one hired employee and one not hired,
 * sharing a labour status with istrial set, and a trial period only for the first.
 */
package kd.hr.hdm.business.application.reg.service.helper.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.hr.hdm.common.parttime.model.ValidateContentDTO;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;
import kd.hr.hdm.business.testsupport.Store;

class BatchRegValidateHelperTest {

    /**
     * This is the expected message for employee 5002, whose current employment relation has
     * ishired false.
     */
    private static final String QUIT = "员工已离职导致无法继续发起转正申请。";

    @BeforeEach
    void setUp() {
        Store.reset();
        // 5001 is on probation; 5002 has left.
        Store.seed("{'hrpi_employee': [{'id': 5001, 'assignment': {'id': 301}}, {'id': 5002, 'assignment': {'id': 302}}],"
                + "'hrpi_empentrel': [{'employee': {'id': 5001}, 'iscurrentdata': '1', 'ishired': true, 'laborrelstatus': {'id': 21}},"
                + " {'employee': {'id': 5002}, 'iscurrentdata': '1', 'ishired': false, 'laborrelstatus': {'id': 21}}],"
                + "'hbss_laborrelstatus': [{'id': 21, 'istrial': true}],"
                + "'hrpi_empposorgrel': [{'assignment': {'id': 301}, 'empstage': {'id': 601}, 'iscurrentdata': '1', 'isprimary': '1', 'isdeleted': '0'}],"
                + "'hrpi_trialperiod': [{'id': 701, 'employee': {'id': 5001}, 'assignment': {'id': 301}, 'empstage': {'id': 601}}]}");
    }

    /**
     * Seeds one bill and returns it. Its assignment id is employeeId minus 4700, so 5001 gets 301
     * and 5002 gets 302, matching the employee rows.
     */
    private static DynamicObject bill(long id, long employeeId) {
        return Store.seed("{'hdm_regbasebill': [{'id': " + id + ", 'billno': 'R" + id + "', 'b_effectivedate': '2024-06-30',"
                + " 'bb_em_tid': {'id': " + employeeId + ", 'name': 'N" + employeeId + "'}, 'bb_a_tid': {'id': " + (employeeId - 4700) + "}}]}").get(0);
    }

    @Test
    void quitAndDuplicateEmployeesAreFlaggedAndTheLicenceRefusesEveryBill() {
        // crossValidateBatch is stubbed to report success with an empty data map.
        HRMServiceHelper.register("hpfs/IHPFSPersonChgService/crossValidateBatch", args -> Map.of("success", true, "data", Map.of()));
        // Bills 2 and 3 name the same employee 5001, so both are flagged as duplicates; bill 1
        // names 5002, who is not hired.
        List<DynamicObject> bills = List.of(bill(1, 5002), bill(2, 5001), bill(3, 5001));
        List<DataValidate<DynamicObject>> validates = bills.stream().map(DataValidateBuilder::builderSinge).collect(Collectors.toList());

        BatchRegValidateHelper.saveAndSubmitValidate(null, bills, validates);

        // Every bill also gets the RegAppBillValidator_7 message, which carries the employee id
        // twice: 5002 for bill 1 and 5001 for bills 2 and 3.
        String licence = "5002（5002）许可校验异常，无法发起转正，请联系系统管理员确认许可信息。";
        assertEquals(Map.of("0", QUIT, "RegAppBillValidator_7", licence), validates.get(0).getValidatorContext().getValidateResult());
        for (int i = 1; i < 3; i++) {
            assertEquals(Map.of("0", "已存在相同的转正人员，请重新调整。", "RegAppBillValidator_7", licence.replace("5002", "5001")),
                    validates.get(i).getValidatorContext().getValidateResult());
        }
        // All three bills carry errors, so the summary counts 3 persons, 3 failed and 0 succeeded,
        // and SUBMIT yields operatetype submit.
        Map<String, Object> summary = BatchRegValidateHelper.buildOperateInfoByValResult(validates, TransferOperateTypeEnum.SUBMIT);
        assertEquals(List.of(3, 3, 0, "submit"), List.of(summary.get("sumperson"), summary.get("failperson"),
                summary.get("successperson"), summary.get("operatetype")));
    }

    @Test
    void applyValidationListsErrorsPerBill() {
        // An existing bill 200 for employee 5001 with billstatus G makes any new bill for 5001
        // conflict with it.
        Store.seed("{'hdm_regbasebill': [{'id': 200, 'billno': 'R0', 'bb_em_tid': {'id': 5001}, 'bb_a_tid': {'id': 301, 'isprimary': true},"
                + " 'billstatus': 'G', 'regstatus': '1020'}]}");

        // Results are keyed by bill id first and then by level name.
        Map<Long, Map<String, List<ValidateContentDTO>>> result = RegApplyValidatorHelper.regApplyValidate(List.of(bill(1, 5002), bill(2, 5001)));

        // Bill 1's quit message has no billno prefix, while bill 2's conflict message starts with
        // R2 and names the existing bill R0.
        assertEquals(List.of(QUIT), messages(result.get(1L), "error"));
        assertEquals(List.of("R2：检测到N5001存在其他的转正事务，单据编号为“R0”，不可重复发起；"), messages(result.get(2L), "error"));
        // The warning level is present for bill 2 but holds no entries.
        assertEquals(List.of(), messages(result.get(2L), "warning"));
    }

    @Test
    void onlyASubmittedBillOrOneInApprovalCanBeWithdrawn() {
        // validateUnsubmit accepts D with an empty result and rejects G with a single message
        // under key all.
        DynamicObject inApproval = Store.seed("{'hdm_regbasebill': [{'id': 1, 'billstatus': 'D'}]}").get(0);
        DynamicObject sentBack = Store.seed("{'hdm_regbasebill': [{'id': 2, 'billstatus': 'G'}]}").get(0);

        assertEquals(Map.of(), RegApplyValidatorHelper.validateUnsubmit(inApproval).getValidatorContext().getValidateResult());
        assertEquals(Map.of("all", "只能撤销单据状态为“已提交”“审批中”的单据，当前单据为“待重新提交”，不能撤销。"),
                RegApplyValidatorHelper.validateUnsubmit(sentBack).getValidatorContext().getValidateResult());
    }

    private static List<String> messages(Map<String, List<ValidateContentDTO>> levels, String level) {
        // The requested level must be present; a missing one makes levels.get return null and the
        // stream call throw NullPointerException.
        return levels.get(level).stream().map(ValidateContentDTO::getMsg).collect(Collectors.toList());
    }
}
