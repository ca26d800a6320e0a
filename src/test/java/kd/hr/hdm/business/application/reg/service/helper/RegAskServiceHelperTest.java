/*
 * Walks one employee through the ask flow: sending an ask message, saving the ask detail, urging
 * it, and reading the employee's regular status. setUp seeds the employee, primary relation, trial
 * period and user link that these steps read. The message and detail ids returned by the first
 * call feed every later step, so the calls must run in this order.
 */
package kd.hr.hdm.business.application.reg.service.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.hr.hdm.business.testsupport.Store;

class RegAskServiceHelperTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        Store.seed("{'hrpi_employee': [{'id': 5001, 'assignment': {'id': 301}}],"
                + "'hrpi_empposorgrel': [{'assignment': {'id': 301}, 'empstage': {'id': 601}, 'iscurrentdata': '1', 'isprimary': '1', 'isdeleted': '0'}],"
                + "'hrpi_trialperiod': [{'id': 701, 'employee': {'id': 5001}, 'assignment': {'id': 301}, 'empstage': {'id': 601}, 'trialstartdate': '2024-01-01'}],"
                + "'hrpi_empuserrel': [{'employee': 5001, 'user': 9001}]}");
    }

    private static DynamicObject message(long id) {
        // Reads a message row from the message-center entity; it returns null once that row has
        // been deleted.
        return Store.row(MessageCenterServiceHelper.MESSAGE_ENTITY, id);
    }

    @Test
    void askIsSentSavedAndUrged() {
        Map<String, Long> sent = RegAskServiceHelper.sendAskMessageToUser(5001L, 7001L, "hdm_regask_other");
        long messageId = sent.get("messageId");
        long detailId = sent.get("detailId");
        DynamicObject message = message(messageId);
        assertEquals("hdm_regask_other", message.getString("templatenumber"));
        assertEquals(List.of(7001L), message.get("userids"));
        // The content URL opens the reply form with the new detail id and employee id, so the
        // detail id already exists before the detail row is saved.
        assertTrue(message.getString("contenturl").endsWith("/?formId=hdm_regaskreply&detailId=" + detailId + "&ermanfile=5001"));

        // The message-to-detail map ties messageId to detailId, which is how the saved detail row
        // gets that id and links back to its message.
        RegAskServiceHelper.newAskDetails(5001L, List.of(7001L), 88L, List.of(messageId), Map.of(messageId, detailId), Map.of(7001L, "1"));
        DynamicObject detail = Store.row("hdm_regaskdetails", detailId);
        // A new detail starts with status 1020, is marked newest, and takes assignment 301 through
        // employee 5001.
        assertEquals("1020", detail.getString("status"));
        assertTrue(detail.getBoolean("isnewest"));
        assertEquals(301L, detail.getLong("assignment"));
        assertEquals(messageId, detail.getLong("message"));

        // Urging returns a fresh message id, deletes the original message and uses the template
        // number with '_urge' appended.
        long urgeId = RegDetailInfoHelper.getInstance().urgeRegAsk(detailId, 5001L);
        assertNotEquals(messageId, urgeId);
        assertNull(message(messageId));
        assertEquals("hdm_regask_other_urge", message(urgeId).getString("templatenumber"));

        // The employee's regular status reads 1010 after the ask flow.
        assertEquals("1010", RegProcessServiceHelper.getRegStatusByEmployee(5001L));
    }
}
