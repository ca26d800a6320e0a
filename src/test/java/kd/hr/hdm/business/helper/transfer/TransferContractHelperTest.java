/*
 * Checks TransferContractHelper.queryInEffectContracts on four contracts of employee 2001 and
 * assignment 11. It returns the contracts of the labour contract group whose period covers the
 * transfer date, counting one that ends on that day. The registered contract service answers with
 * the Store rows that pass the filters it is given, so the result reflects the filters the helper
 * builds.
 */
package kd.hr.hdm.business.helper.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.testsupport.Store;

class TransferContractHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void queryInEffectContractsReturnsTheLabourContractsValidOnTheDate() {
        // Contracts 1 to 3 share this contract type and group; contract 4 belongs to group 7.
        String labour = "'contracttype': {'id': 1, 'group': {'id': 1366793061547512832}}";
        // Contract 1 ends on the transfer day, contract 2 starts on it with no end, contract 3
        // ends the day before, and contract 4 is in another group.
        Store.seed("{'contract': ["
                + "{'id': 1, 'employee': {'id': 2001}, 'assignment': {'id': 11}, " + labour + ", 'startdate': '2024-01-01', 'enddate': '2024-07-01'},"
                + "{'id': 2, 'employee': {'id': 2001}, 'assignment': {'id': 11}, " + labour + ", 'startdate': '2024-07-01'},"
                + "{'id': 3, 'employee': {'id': 2001}, 'assignment': {'id': 11}, " + labour + ", 'startdate': '2023-01-01', 'enddate': '2024-06-30'},"
                + "{'id': 4, 'employee': {'id': 2001}, 'assignment': {'id': 11}, 'contracttype': {'id': 2, 'group': {'id': 7}},"
                + " 'startdate': '2024-01-01'}]}");
        // The contract service answers with its contracts that pass every filter it is given.
        HRMServiceHelper.register("hrpi/IContractInfoDomainService/query",
                args -> HRBaseServiceHelper.find("contract", (QFilter[]) args[1]).toArray(new DynamicObject[0]));
        // Afternoon of 2024-07-01: the contract ending that day still counts.
        Date transferDate = new Date(Store.row("contract", 1L).getDate("enddate").getTime() + 15 * 3_600_000L);

        DynamicObject[] contracts = TransferContractHelper.queryInEffectContracts(2001L, 11L, transferDate);

        // Ids are sorted because the service's order is not fixed; contract 3 is excluded by its
        // end date and contract 4 by its group.
        assertEquals(List.of(1L, 2L), Arrays.stream(contracts).map(c -> c.getLong("id")).sorted().collect(Collectors.toList()));
    }
}
