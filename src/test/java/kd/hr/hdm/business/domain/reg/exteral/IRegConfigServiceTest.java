/*
 * Checks that the reg config service reads the upgrade-notify switch only from the hdm app's dev
 * config as a boolean. It also checks that the bill code service builds a number from the code
 * rule.
 */
package kd.hr.hdm.business.domain.reg.exteral;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.testsupport.Store;

class IRegConfigServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void theUpgradeNotifySwitchIsReadFromTheAppsParameters() {
        // Row 2 has the wrong key and row 3 the wrong app. Row 3's false would replace the true if
        // the app were not filtered.
        Store.seed("{'hpfs_devconfig': [{'id': 1, 'app': {'number': 'hdm'}, 'businesskey': 'hdm_reg_upgrade_notify', 'businessvalue': 'true'},"
                + " {'id': 2, 'app': {'number': 'hdm'}, 'businesskey': 'other', 'businessvalue': 'true'},"
                + " {'id': 3, 'app': {'number': 'hpfs'}, 'businesskey': 'hdm_reg_upgrade_notify', 'businessvalue': 'false'}]}");

        // The string 'true' comes back as a Boolean, and only the one matching key appears.
        assertEquals(Map.of("hdm_reg_upgrade_notify", true), IRegConfigService.getInstance().getDevConfig());
    }

    @Test
    void aBillNumberComesFromTheCodeRule() {
        // seed returns the rows it stored, and the first is the bill.
        DynamicObject bill = Store.seed("{'hdm_regbasebill': [{'id': 1}]}").get(0);

        String code = IRegBillCodeService.getInstance().getCodeByCodeRule("hdm_regbasebill", bill);

        // The code is the upper-case entity number, a dash and six digits.
        assertTrue(code.matches("HDM_REGBASEBILL-\\d{6}"), code);
    }
}
