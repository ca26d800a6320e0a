/*
 * Checks two external-service wrappers. A null answer from the profile service must become an
 * empty array, not a null. An exception from the dark-position service must be rethrown as a
 * KDBizException with a fixed message naming the method.
 */
package kd.hr.hdm.business.domain.parttime.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.testsupport.Store;

class ParttimeExternalServiceTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void nullProfileAnswerGivesAnEmptyArray() {
        // The registered route returns null for any arguments.
        HRMServiceHelper.register("hspm/IHSPMService/listErManFilesByPkIds", args -> null);

        assertEquals(0, IParttimePersonService.getInstance().listErManFileByPkIds(List.of(1L)).length);
    }

    @Test
    void remoteFailureOfDarkPositionIsWrappedInItsMessage() {
        // Any call throws, and the cause's text "hbpm down" must not appear in the rethrown
        // message.
        HRMServiceHelper.register("hbpm/IStandardPositionService/addDarkPositionByJob", args -> {
            throw new IllegalStateException("hbpm down");
        });

        KDBizException error = assertThrows(KDBizException.class,
                () -> IJobExternalService.getInstance().getDarkPositionByJob(List.of(Map.of("job", 1L))));
        // The message is compared exactly, so it must carry only the method name.
        assertEquals("method getDarkPositionByJob error", error.getMessage());
    }
}
