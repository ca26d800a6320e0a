/*
 * Builds and queries notice send records in hpfs_noticesendrecord so callers can see which
 * channels a user has already received within a cycle. generateNoticeSendRecord fills a new record
 * with the config, data source, type, channel, user and the current user as creator.
 * getUserSendCycSendNoticeChannelMap reads records with the same config, data source and type
 * created in the last sendCycle days, and groups the channels already used for each user. Both
 * methods share the field names and go through one shared repository instance.
 */
package kd.hr.hdm.business.domain.common;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class HpfsNoticeSendRecordRepository extends HRBaseServiceHelper {
    private static final Log LOGGER = LogFactory.getLog(HpfsNoticeSendRecordRepository.class);
    private static final HpfsNoticeSendRecordRepository REPOSITORY = new HpfsNoticeSendRecordRepository("hpfs_noticesendrecord");
    private static final String NOTICE_CY_CONFIG = "noticecyconfig";
    private static final String DATA_SOURCE_ID = "datasourceid";
    private static final String TYPE = "type";
    private static final String CHANNEL = "channel";
    private static final String USER = "user";
    private static final String USER_ID = "user_id";

    public HpfsNoticeSendRecordRepository(String entityName) {
        super(entityName);
    }

    public static HpfsNoticeSendRecordRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * @param userId         被通知人员id
     * @param channel        通知渠道
     * @param type           通知场景类型
     * @param noticeCyConfigId 提醒配置
     * @param dataSourceId   数据源id
     * @return kd.bos.dataentity.entity.DynamicObject
     * @description 添加通知发送记录对象
     */
    public DynamicObject generateNoticeSendRecord(Long userId, String channel, String type, Long noticeCyConfigId, Long dataSourceId) {
        LOGGER.info("addNoticeSendRecord userIds:{},channels：{}，type:{},noticeCyConfigId:{}", userId, channel, type, noticeCyConfigId, dataSourceId);
        // The record is only built here; saving it is left to the caller.
        DynamicObject dynamicObject = REPOSITORY.generateEmptyDynamicObject();
        dynamicObject.set(NOTICE_CY_CONFIG, noticeCyConfigId);
        dynamicObject.set(DATA_SOURCE_ID, dataSourceId);
        dynamicObject.set(TYPE, type);
        dynamicObject.set(CHANNEL, channel);
        dynamicObject.set(USER, userId);
        // The creator is the user of the current request, not the notified user.
        dynamicObject.set("creator", RequestContext.get().getCurrUserId());
        return dynamicObject;
    }

    /**
     * @param userIds          被通知人员id
     * @param sendCycle        通知发送周期
     * @param type             通知场景类型
     * @param noticeCyConfigId 提醒配置
     * @param dataSourceId     数据源id
     * @return java.util.Map<java.lang.Long, java.util.Set<java.lang.String>>
     * @description 获取某段时间内被指定人员已收到的通知渠道
     */
    public Map<Long, Set<String>> getUserSendCycSendNoticeChannelMap(Set<Long> userIds, int sendCycle, String type, Long noticeCyConfigId, Long dataSourceId) {
        QFilter[] filters = new QFilter[]{
                new QFilter(NOTICE_CY_CONFIG, "=", noticeCyConfigId),
                new QFilter(DATA_SOURCE_ID, "=", dataSourceId),
                new QFilter(TYPE, "=", type),
                new QFilter(USER, "in", userIds),
                new QFilter("createtime", ">=", HRDateTimeUtils.addDay(new Date(), -sendCycle))
        };
        final String selectProperties = String.join(",", CHANNEL, USER);
        final DynamicObject[] records = REPOSITORY.query(selectProperties, filters);
        // No matches yields a new empty HashMap.
        if (records.length == 0) {
            return new HashMap<>();
        }
        // Groups by the user_id value and collects channels into sets, so repeated sends on one
        // channel count once. For example, records (u1,sms), (u1,sms) and (u1,email) give u1 ->
        // {sms, email}.
        return Arrays.stream(records)
                .collect(Collectors.groupingBy(
                        r -> r.getLong(USER_ID),
                        Collectors.mapping(r -> r.getString(CHANNEL), Collectors.toSet())));
    }
}
