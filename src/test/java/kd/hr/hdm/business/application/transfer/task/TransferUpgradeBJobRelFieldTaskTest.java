/*
 * Verifies the upgrade task that fills bjobscm, bjobfamily and bjobseq on transfer bills whose
 * before-job is empty, taking the values from the employee's job relation valid on each bill's
 * query date. After the run it must disable its own schedule job and schedule. setUp resets Store
 * and registers a ScheduleManager under the service route the task looks up.
 */
package kd.hr.hdm.business.application.transfer.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.HashMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.api.ScheduleManager;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.testsupport.Store;

class TransferUpgradeBJobRelFieldTaskTest {

    @BeforeEach
    void setUp() {
        Store.reset();
        // The anonymous ScheduleManager adds nothing of its own; it only lets the lookup of
        // "service/ScheduleManager" succeed.
        HRMServiceHelper.register("service/ScheduleManager", args -> new ScheduleManager() {
        });
    }

    @Test
    void emptyBeforeJobFieldsOfEveryPageComeFromTheRelationValidOnTheQueryDateThenTheTaskDisablesItself() {
        // Task 7 points to job 8 and schedule 9, both enabled, which the task must switch off.
        // Employee 5001 has two relations: 61 ends just before 62 starts, and they carry ids 1/2/3
        // and 11/12/13. Bill 1 is pending. Bill 2 is effected, and its effective date is the first
        // day of relation 62. The IntStream adds pending bills 3 to 1002, 1002 bills in all, and
        // bill 1002, the last one, is checked to show later pages are processed too.
        Store.seed("{'sch_task': [{'id': 7, 'job': 8, 'schedule': 9}],"
                + "'sch_job': [{'id': 8, 'enable': true}], 'sch_schedule': [{'id': 9, 'enable': true}],"
                + "'hrpi_empjobrel': ["
                + "{'id': 61, 'employee': {'id': 5001}, 'startdate': '2020-01-01', 'enddate': '2023-12-31',"
                + " 'jobscm': {'id': 1}, 'jobfamily': {'id': 2}, 'jobseq': {'id': 3}},"
                + "{'id': 62, 'employee': {'id': 5001}, 'startdate': '2024-01-01', 'enddate': '2999-12-31',"
                + " 'jobscm': {'id': 11}, 'jobfamily': {'id': 12}, 'jobseq': {'id': 13}}],"
                + "'hdm_transferbasebill': ["
                + "{'id': 1, 'bb_em_tid': {'id': 5001}, 'bevaluationjob': {'id': 0}, 'transferstatus': '1'},"
                + "{'id': 2, 'bb_em_tid': {'id': 5001}, 'bevaluationjob': {'id': 0}, 'transferstatus': '2',"
                + " 'transfereffectstatus': '2', 'b_effectivedate': '2024-01-01'}"
                + IntStream.rangeClosed(3, 1002).mapToObj(id -> ",{'id': " + id + ", 'bb_em_tid': {'id': 5001}, 'bevaluationjob': {'id': 0}, 'transferstatus': '1'}")
                .collect(Collectors.joining()) + "]}");
        TransferUpgradeBJobRelFieldTask task = new TransferUpgradeBJobRelFieldTask();
        // Task id "7" ties the run to sch_task 7, from which the task finds job 8 and schedule 9
        // to disable.
        task.setTaskId("7");

        task.execute(RequestContext.get(), new HashMap<>());

        DynamicObject pending = Store.row("hdm_transferbasebill", 1);
        // A pending bill gets the values of relation 62, the one valid now.
        assertEquals(11L, pending.getLong("bjobscm"));
        assertEquals(12L, pending.getLong("bjobfamily"));
        assertEquals(13L, pending.getLong("bjobseq"));
        // The effected bill gets relation 61's value 1, not 62's, even though its effective date
        // is the day relation 62 begins.
        assertEquals(1L, Store.row("hdm_transferbasebill", 2).getLong("bjobscm"));
        assertEquals(11L, Store.row("hdm_transferbasebill", 1002).getLong("bjobscm"));
        // Both the job and the schedule end disabled, so the task does not run again.
        assertFalse(Store.row("sch_job", 8).getBoolean("enable"));
        assertFalse(Store.row("sch_schedule", 9).getBoolean("enable"));
    }
}
