/*
 * Checks two validators of ITransferPropertyChangeValidatorService, each of which returns a
 * function applied to a view, a data model and a row index. validatePosition rejects identical
 * source and target positions. isCompanyRemained rejects a company that does not match the
 * expected cross-company or within-company case. The model helper proxies IDataModel over one
 * bill, routing each call to the header or to an entryentity row. ViewCalls records what the
 * validators do to the view. A failing check clears the offending target fields and shows an
 * error.
 */
package kd.hr.hdm.business.domain.transfer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hdm.business.testsupport.Store;
import kd.hr.hdm.business.testsupport.ViewCalls;

class ITransferPropertyChangeValidatorServiceTest {

    /**
     * calls.view is handed to the validators; calls.calls keeps the arguments of each view call in
     * order, and first finds the earliest call of a given name.
     */
    private final ViewCalls calls = new ViewCalls();
    private final ITransferPropertyChangeValidatorService service = ITransferPropertyChangeValidatorService.getInstance();

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    /** The form's data model over a bill: header values, or values of row n of its "entryentity". */
    private static IDataModel model(DynamicObject bill) {
        return (IDataModel) Proxy.newProxyInstance(IDataModel.class.getClassLoader(), new Class<?>[]{IDataModel.class},
                (proxy, method, args) -> {
                    // A row-addressed call carries the row index as its last argument, so
                    // setValue(key, value, row) has three arguments and getValue(key, row) has
                    // two. For example, getValue("aorg", 1) reads row 1, while getValue("aorg")
                    // reads the header. Methods without arguments pass null and go to the header.
                    boolean onRow = args != null && args.length == ("setValue".equals(method.getName()) ? 3 : 2);
                    DynamicObject target = onRow
                            ? bill.getDynamicObjectCollection("entryentity").get((Integer) args[args.length - 1]) : bill;
                    switch (method.getName()) {
                        case "getDataEntity":
                            // The whole bill is returned regardless of any arguments.
                            return bill;
                        case "getValue":
                            return target.get((String) args[0]);
                        case "setValue":
                            target.set((String) args[0], args[1]);
                            return null;
                        default:
                            return null;
                    }
                });
    }

    @Test
    void crossCompanyToTheSameCompanyAndTheSamePositionAreRejected() {
        // Action 201050 is also the one passed to validatePosition. Before and after companies are
        // both 5, the target org is 9 and the target position is 42.
        DynamicObject bill = Store.seed("{'hdm_transferbasebill': [{'id': 1001, 'affaction': {'id': 201050},"
                + " 'bcompany': {'id': 5}, 'acompany': {'id': 5}, 'aorg': {'id': 9}, 'aposition': {'id': 42}}]}").get(0);
        // The same position and the same org before and after, as the form holds them.
        bill.set("bb_po_position", bill.get("aposition"));
        bill.set("bb_po_adminorg", bill.get("aorg"));
        IDataModel model = model(bill);

        // The same position before and after fails the check, and the target position is cleared
        // so the user must pick again.
        assertFalse(service.validatePosition(201050L).apply(calls.view, model, 0));
        assertNull(bill.get("aposition"));
        assertEquals("检测到调出和调入岗位相同，请重新选择“调入岗位”。", calls.first("showErrorNotification").get()[0]);

        // Under action 1060 the same company on both sides fails, and both the target org and
        // target company are cleared.
        assertFalse(service.isCompanyRemained("bcompany", "acompany", 1060L).apply(calls.view, model, 0));
        assertNull(bill.get("aorg"));
        assertNull(bill.get("acompany"));
        // The company message is the second recorded view call, after the position error.
        assertEquals("跨公司调动时，调入公司应与调出公司不同，请重新选择调入部门。", calls.calls.get(1)[1]);
    }

    @Test
    void withinCompanyToAnotherCompanyResetsTheTargetCompanyOfItsOwnRow() {
        // Row 0 stays in company 5 with org 8; row 1 moves from company 5 to company 7 with org 9.
        DynamicObject bill = Store.seed("{'hdm_transferbasebill': [{'id': 1001, 'entryentity': ["
                + "{'bcompany': {'id': 5}, 'acompany': {'id': 5}, 'aorg': {'id': 8}},"
                + "{'bcompany': {'id': 5}, 'acompany': {'id': 7}, 'aorg': {'id': 9}}]}]}").get(0);

        // This overload, with a leading true, is applied to row 1 under action 1050, where a
        // change of company is rejected.
        assertFalse(service.isCompanyRemained(true, "bcompany", "acompany", 1050L).apply(calls.view, model(bill), 1));

        DynamicObject row = bill.getDynamicObjectCollection("entryentity").get(1);
        // Row 1's target company is reset to its source company 5 and its org cleared. The header
        // and row 0 are left as they were.
        assertEquals(5L, row.getLong("acompany"));
        assertNull(row.get("aorg"));
        assertNull(bill.get("acompany"));
        assertEquals(8L, bill.getDynamicObjectCollection("entryentity").get(0).getLong("aorg"));
    }
}
