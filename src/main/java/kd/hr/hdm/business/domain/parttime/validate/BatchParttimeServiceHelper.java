/*
 * Checks whether a batch part-time bill may have its process terminated, judged by its bill
 * status. Statuses that block termination show an error notification. Terminable ones open a modal
 * confirmation form that carries the bill id and reports back to the calling plugin when closed.
 * For approved bills ("C"), termination is offered only while at least one entry still qualifies.
 */
package kd.hr.hdm.business.domain.parttime.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 批量兼职服务类
 */
public class BatchParttimeServiceHelper {

    /**
     * 终止流程时单据状态校验
     *
     * @param plugin     调用终止流程方法的插件
     * @param dataEntity 当前单据
     * @param view       视图
     */
    public static void terminateValidate(AbstractFormPlugin plugin, DynamicObject dataEntity, IFormView view) {
        // Any status not listed below matches no case, so nothing is shown and no form opens.
        switch (dataEntity.getString("billstatus")) {
            // 暂存
            case "A":
                view.showErrorNotification(ResManager.loadKDString("检测到当前单据状态为“暂存”，无需终止流程。", "BatchParttimeServiceHelper_1", "hr-hdm-business", new Object[0]));
                break;
            // 审批不通过
            case "E":
                view.showErrorNotification(ResManager.loadKDString("检测到当前单据状态为“审批不通过”，不可终止流程。", "BatchParttimeServiceHelper_2", "hr-hdm-business", new Object[0]));
                break;
            // 已废弃
            case "F":
                view.showErrorNotification(ResManager.loadKDString("检测到当前单据状态为“已废弃”，不可终止流程。", "BatchParttimeServiceHelper_3", "hr-hdm-business", new Object[0]));
                break;
            // 其余可终止的状态直接弹出确认页面
            case "B":
            case "D":
            case "G":
                // These statuses open the confirmation without looking at the entries.
                showTerminateConfirm(plugin, view, dataEntity.getLong("id"));
                break;
            // 审批通过
            case "C":
                // 如果所有兼职流程已经兼职或终止，则无需再执行终止操作
                boolean noNeedTerminate = true;
                DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");
                for (DynamicObject dy : entryEntity) {
                    String parttimeStatus = dy.getString("parttimestatus");
                    String synResultStr = dy.getString("synresult");
                    // An entry qualifies when its parttimestatus is "0" and its synresult is not
                    // "1". For example, with entries (status "1"), (status "0", synresult "1") and
                    // (status "0", synresult "2"), only the third qualifies and opens the form.
                    if ("0".equals(parttimeStatus) && !HRStringUtils.equals(synResultStr, "1")) {
                        showTerminateConfirm(plugin, view, dataEntity.getLong("id"));
                        noNeedTerminate = false;
                        // Stopping at the first qualifying entry keeps the form from opening more
                        // than once.
                        break;
                    }
                }
                // This also holds when the entry collection is empty, because the flag starts
                // true.
                if (noNeedTerminate) {
                    view.showErrorNotification(ResManager.loadKDString("检测到当前单据状态为“审批通过”，且兼职人员的兼职流程状态均为“已兼职”或“兼职流程终止”，不可终止流程。", "BatchParttimeServiceHelper_5", "hr-hdm-business", new Object[0]));
                }
                break;
        }
    }

    /**
     * 展示确认页面
     *
     * @param plugin 插件
     * @param view   视图
     * @param billId 当前单据id
     */
    private static void showTerminateConfirm(AbstractFormPlugin plugin, IFormView view, long billId) {
        FormShowParameter showParameter = new FormShowParameter();
        String formId = "hdm_batchparttermconfirm";
        showParameter.setFormId(formId);
        showParameter.setCaption(ResManager.loadKDString("终止流程", "BatchParttimeServiceHelper_0", "hr-hdm-business", new Object[0]));
        // The confirmation form reads the bill id from this custom parameter.
        showParameter.setCustomParam("id", billId);
        // The plugin's close-callback handler receives the close under the action id
        // "hdm_batchparttime".
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "hdm_batchparttime"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }
}
