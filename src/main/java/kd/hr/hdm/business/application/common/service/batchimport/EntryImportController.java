/*
 * Runs a batch entry import: each source JSON row is wrapped with its own ValidateContext, then
 * passed through before-validation, field completion by the subclass's EntryImportDataBuilder, and
 * after-validation. Each stage works only on rows with no recorded errors, but all wrappers,
 * failed ones included, are returned with their results. Up to 499 rows run on the calling thread.
 * Larger inputs are cut into 499-row chunks that run on a shared four-thread pool, and the caller
 * waits on a latch until every chunk finishes. Subclasses choose the validation service and data
 * builder.
 */
package kd.hr.hdm.business.application.common.service.batchimport;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hdm.business.application.common.service.EntryImportValidateService;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.hr.hdm.common.util.HdmAppConfigUtil;

/**
 * @Description 通用批量导入逻辑
 */
public abstract class EntryImportController {

    private static final Log LOGGER = LogFactory.getLog(EntryImportController.class);
    /**
     * The pool is static, so all controller instances and concurrent imports share these four
     * threads.
     */
    private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool("BatchImportServiceImplThreadPool", 4);
    //每个线程处理的数量
    private static final int MAX_INVOKE_NUM = 499;


    /**
     * Returns every wrapper it created, in input order, so callers read each row's errors from its
     * ValidateContext. Any exception from the pipeline is logged and rethrown as a KDException.
     */
    public List<EntryImportWrapper> importEntry(List<JSONObject> sourceImportData) {
        //转换成包装类
        List<EntryImportWrapper> entryImportWrappers = genEntryImportWrapper(sourceImportData);
        try {
            //执行核心逻辑
            executeEntryImportLogic(entryImportWrappers);
            return entryImportWrappers;
        } catch (Exception exception) {
            LOGGER.error("EntryImportController importEntry error:", exception);
            throw new KDException(exception, new ErrorCode("EntryImportController", exception.getMessage()));
        }
    }

    private List<EntryImportWrapper> genEntryImportWrapper(List<JSONObject> sourceImportData) {
        // The config flag is read once per import and copied onto every wrapper, so all rows of
        // one batch see the same value.
        boolean evaluationJobIsCtr = HdmAppConfigUtil.getEvaluationJobIsCtr();
        return sourceImportData.stream()
                .map(temp -> new EntryImportWrapper(temp, new ValidateContext())
                        .setEvaluationJobIsCtr(evaluationJobIsCtr))
                .collect(Collectors.toList());
    }

    /**
     * Exactly 499 rows still run on the current thread; only 500 or more are split.
     */
    private void executeEntryImportLogic(List<EntryImportWrapper> importWrappers) {
        //如果超出了最大的线程处理数量，采用拆分数据提交给线程池的方式执行
        if (importWrappers.size() > MAX_INVOKE_NUM) {
            executeMoreThanMaxInvokeNum(importWrappers);
        } else {
            // 不超出则在当前线程直接执行
            executeLessEqualsMaxInvokeNum(importWrappers);
        }
    }

    /**
     * Chunks are sublists of one shared copy, so workers change the same wrapper objects the
     * caller later returns. For example, 1000 rows give three chunks, [0,499), [499,998) and
     * [998,1000), and the last one ends the loop through the break.
     */
    private void executeMoreThanMaxInvokeNum(List<EntryImportWrapper> importWrappers) {
        CopyOnWriteArrayList<EntryImportWrapper> copyOnWriteArrayList = new CopyOnWriteArrayList<>(importWrappers);
        //判断需要开启的线程数量
        int countDownSize = getCountDownSize(importWrappers);
        CountDownLatch countDownLatch = new CountDownLatch(countDownSize);
        List<Worker> workers = new ArrayList<>();
        try {
            int size = importWrappers.size();

            // 拆分数据驱动线程处理
            for (int i = 0; i < countDownSize; i++) {
                // This is true only for a partial final chunk, which runs up to size and ends the
                // loop. An exact multiple, such as 998 rows, never enters this branch.
                if ((i * MAX_INVOKE_NUM + MAX_INVOKE_NUM) > size) {
                    List<EntryImportWrapper> list = copyOnWriteArrayList.subList(i * MAX_INVOKE_NUM, size);
                    Worker worker = new Worker(list, countDownLatch);
                    workers.add(worker);
                    THREADPOOL.execute(worker);
                    break;
                }
                List<EntryImportWrapper> list = copyOnWriteArrayList.subList(i * MAX_INVOKE_NUM, i * MAX_INVOKE_NUM + MAX_INVOKE_NUM);
                Worker worker = new Worker(list, countDownLatch);
                workers.add(worker);
                THREADPOOL.execute(worker);
            }

            //等待所有执行完成
            countDownLatch.await();
            for (Worker worker : workers) {
                Exception failure = worker.failure;
                if (failure != null) {
                    throw new KDException(failure, new ErrorCode("EntryImportController", failure.getMessage()));
                }
            }
        } catch (InterruptedException e) {
            LOGGER.error("executeMoreThanMaxInvokeNum error", e);
            throw new KDException(e, new ErrorCode("EntryImportController", e.getMessage()));
        }
    }

    //传递的数据小于等于单个线程最大处理数量
    private void executeLessEqualsMaxInvokeNum(List<EntryImportWrapper> entryImportWrappers) {
        CopyOnWriteArrayList<EntryImportWrapper> importWrappers = new CopyOnWriteArrayList<>(entryImportWrappers);
        //导入前校验
        LOGGER.info("start beforeDataInitValidate");
        // The validator records failures on each wrapper's ValidateContext; the predicate's
        // boolean result is ignored.
        getEntryImportValidateService().beforeDataInitValidate().test(importWrappers);
        LOGGER.info("end beforeDataInitValidate");
        // A row counts as passed only while its validate result collection is empty.
        CopyOnWriteArrayList<EntryImportWrapper> previousPassed = new CopyOnWriteArrayList<>();
        //将校验未通过的数据剔除出去,后面逻辑不考虑等校验不通过的数据
        importWrappers.forEach(temp -> {
            if (temp.getValidateContext().getValidateResult().size() < 1) {
                previousPassed.add(temp);
            }
        });

        LOGGER.info("start EntryImportDataBuilder");
        //补充字段
        getEntryImportDataBuilder().build(previousPassed);
        LOGGER.info("end EntryImportDataBuilder");

        // Drops rows that the builder flagged during completion, so after-validation sees only
        // rows that passed both earlier stages.
        previousPassed.removeIf(temp -> temp.getValidateContext().getValidateResult().size() >= 1);

        //执行后校验
        LOGGER.info("start afterDataInitValidate");
        getEntryImportValidateService().afterDataInitValidate().test(previousPassed);
        LOGGER.info("end afterDataInitValidate ");
    }


    //判断需要开启的线程数量
    private int getCountDownSize(List<EntryImportWrapper> importWrappers) {
        // Ceiling division by 499. For example, 1000 rows give 1000/499 = 2 with remainder 2, so 3
        // threads, while 998 rows give exactly 2. Fewer than 499 rows give 1.
        int i = importWrappers.size() / MAX_INVOKE_NUM;
        int result;
        if (i == 0) {
            result = 1;
        } else {
            if ((importWrappers.size() % MAX_INVOKE_NUM) != 0) {
                result = i + 1;
            } else {
                result = i;
            }
        }
        return result;
    }

    /**
     * @return kd.hr.hdm.business.application.common.service.EntryImportValidateService
     * @Description 需要实现类去实现自己的实现类
     */
    protected abstract EntryImportValidateService getEntryImportValidateService();

    /**
     * @return kd.hr.hdm.business.application.common.service.batchimport.EntryImportDataBuilder
     * @Description 需要实现类去实现自己的实现类
     */
    protected abstract EntryImportDataBuilder getEntryImportDataBuilder();


    /**
     * Inner class so that it can call the enclosing controller's getEntryImportValidateService and
     * getEntryImportDataBuilder. It runs the same three stages as the single-thread path, but on
     * one chunk.
     */
    class Worker implements Runnable {

        List<EntryImportWrapper> data;
        CountDownLatch countDownLatch;
        volatile Exception failure;

        public Worker(List<EntryImportWrapper> data, CountDownLatch countDownLatch) {
            this.data = data;
            this.countDownLatch = countDownLatch;
        }

        @Override
        public void run() {
            try {
                //导入前校验
                LOGGER.info("batch start beforeDataInitValidate");
                // The chunk is a sublist view of the shared copy, and the validator receives it as
                // is.
                getEntryImportValidateService().beforeDataInitValidate().test(data);
                LOGGER.info("batch end beforeDataInitValidate");

                CopyOnWriteArrayList<EntryImportWrapper> previousPassed = new CopyOnWriteArrayList<>();
                //将校验未通过的数据剔除出去,后面逻辑不考虑等校验不通过的数据
                data.forEach(temp -> {
                    if (temp.getValidateContext().getValidateResult().size() < 1) {
                        previousPassed.add(temp);
                    }
                });
                LOGGER.info("batch start EntryImportDataBuilder");
                //补充字段
                getEntryImportDataBuilder().build(previousPassed);
                LOGGER.info("batch end EntryImportDataBuilder");
                previousPassed.removeIf(temp -> temp.getValidateContext().getValidateResult().size() >= 1);

                //执行后校验
                LOGGER.info("batch start afterDataInitValidate");
                getEntryImportValidateService().afterDataInitValidate().test(previousPassed);
                LOGGER.info("batch end afterDataInitValidate ");
            } catch (Exception e) {
                LOGGER.error("EntryImportController Worker run error", e);
                failure = e;
                throw new KDException(e, new ErrorCode("EntryImportController", e.getMessage()));
            } finally {
                // Counting down in finally keeps the latch moving when a chunk throws; without it
                // the caller's await would block indefinitely.
                countDownLatch.countDown();
            }
        }
    }
}
