/*
 * Checks that IDataBaseAboutService.listRegCateGory returns only hdm_regcategory rows whose enable
 * flag is '1', keeping the seeded order.
 */
package kd.hr.hdm.business.domain.reg.service.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.hr.hdm.business.testsupport.Store;

class IDataBaseAboutServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void onlyEnabledCategoriesAreListed() {
        Store.seed("{'hdm_regcategory': [{'id': 1010, 'number': 'normal', 'enable': '1'},"
                + "{'id': 1020, 'number': 'postpone', 'enable': '1'}, {'id': 1030, 'number': 'old', 'enable': '0'}]}");

        // Only category numbers are compared, so other fields of the rows do not matter; the
        // disabled 'old' category must be absent.
        List<String> numbers = Arrays.stream(IDataBaseAboutService.getInstance().listRegCateGory())
                .map(category -> category.getString("number")).collect(Collectors.toList());

        assertEquals(List.of("normal", "postpone"), numbers);
    }
}
