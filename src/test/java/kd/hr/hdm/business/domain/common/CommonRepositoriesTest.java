/*
 * Reads through three repositories against rows seeded into Store. It checks that all labour
 * relation statuses are returned and that users are found by number. It also checks that notice
 * send records are grouped per user into sets of channels, counting only records in the cycle, of
 * the given type, config and data source.
 */
package kd.hr.hdm.business.domain.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.testsupport.Store;

class CommonRepositoriesTest {

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void repositoriesReadTheStore() {
        Store.seed("{'hbss_laborrelstatus': [{'id': 1010, 'number': 'H'}, {'id': 1020, 'number': 'Q'}],"
                + "'bos_user': [{'id': 1, 'number': 'u1'}, {'id': 2, 'number': 'u2'}, {'id': 3, 'number': 'u3'}]}");

        assertEquals(2, LaborrelstatusRepository.getInstance().queryAll("id,number").length);
        // Only u1 and u3 match, and selecting just "id" is enough for the comparison below.
        DynamicObject[] users = BosUserRepository.getRepository().queryByNumbers(Set.of("u1", "u3"), new String[]{"id"});
        assertEquals(Set.of(1L, 3L), Arrays.stream(users).map(u -> u.getLong("id")).collect(Collectors.toSet()));
    }

    @Test
    void sentChannelsAreGroupedPerUserWithinTheCycle() {
        // The dates are computed at run time so that the 7-day cycle passed below always includes
        // today's records and always excludes the one dated 30 days ago.
        String today = LocalDate.now().toString();
        String old = LocalDate.now().minusDays(30).toString();
        // User 5 has two channels today. User 6 has email today and sms outside the cycle. User
        // 7's only record has data source 200 instead of 100.
        Store.seed("{'hpfs_noticesendrecord': ["
                + "{'id': 1, 'noticecyconfig': 9, 'datasourceid': 100, 'type': 'reg', 'user': {'id': 5}, 'channel': 'email', 'createtime': '" + today + "'},"
                + "{'id': 2, 'noticecyconfig': 9, 'datasourceid': 100, 'type': 'reg', 'user': {'id': 5}, 'channel': 'sms', 'createtime': '" + today + "'},"
                + "{'id': 3, 'noticecyconfig': 9, 'datasourceid': 100, 'type': 'reg', 'user': {'id': 6}, 'channel': 'email', 'createtime': '" + today + "'},"
                + "{'id': 4, 'noticecyconfig': 9, 'datasourceid': 100, 'type': 'reg', 'user': {'id': 6}, 'channel': 'sms', 'createtime': '" + old + "'},"
                + "{'id': 5, 'noticecyconfig': 9, 'datasourceid': 200, 'type': 'reg', 'user': {'id': 7}, 'channel': 'sms', 'createtime': '" + today + "'}]}");

        // The arguments 9L and 100L match the seeded noticecyconfig and datasourceid, and 7 is the
        // cycle length in days.
        Map<Long, Set<String>> channels = HpfsNoticeSendRecordRepository.getRepository()
                .getUserSendCycSendNoticeChannelMap(Set.of(5L, 6L, 7L), 7, "reg", 9L, 100L);

        // User 6 keeps only email, and user 7 is absent from the map instead of mapped to an empty
        // set.
        assertEquals(Map.of(5L, Set.of("email", "sms"), 6L, Set.of("email")), channels);
    }
}
