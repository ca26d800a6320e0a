/*
 * Swaps a form's layout for the target page configured for a function in version management,
 * before the form is opened. convert resolves the target page and gives up when there is none,
 * when it equals the current form, or when it belongs to another entity; otherwise it rewrites the
 * form id of the given parameter in place. With addPlugin set, it also creates a parameter of the
 * same kind for the target page, used only to read that page's plugins. Plugins the original
 * lacks, matched by class name, are appended to the original parameter's config.
 */
package kd.hr.hdm.business.domain.utils;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.application.service.config.IFunctionVersionApplicationService;

/**
 * 通过版本管理进行页面布局转换工具类
 *
 * 使用方式：
 *
 * 在openform类事件或者自定义页面打开的地方，针对属于某些功能的页面，在原页面打开前进行布局转换。
 *
 */

public class PageLayoutConvertUtil {

    private static final Log LOG = LogFactory.getLog(PageLayoutConvertUtil.class);

    public static void convert(FormShowParameter formShowParameter, String versionEntityNumber, String functionKey,
                               boolean addPlugin) {
        // A null parameter or a null form id ends the call without change.
        if (formShowParameter == null) {
            return;
        }
        LOG.info("functionKey: {}, entityNumber: {}", functionKey, versionEntityNumber);
        String formId = formShowParameter.getFormId();
        if (formId == null) {
            LOG.info("formId is null, can not be handled");
            return;
        }
        // Both form ids are mapped to their entity type ids, so a layout is only swapped for
        // another layout of the same entity.
        String entityNumber = getEntityNumber(formId);
        // 根据实体编码、功能编码、获取版本管理（业务连接页面配置） 目标页面
        String targetPage =
            IFunctionVersionApplicationService.getInstance().getTargetPage(versionEntityNumber, functionKey);
        LOG.info("targetPage: {}", targetPage);
        // 获取不到转换目标页面，直接退出
        if (HRStringUtils.isEmpty(targetPage)) {
            return;
        }
        // 转换后的页面和转换前页面相同，直接退出
        if (HRStringUtils.equals(formId, targetPage)) {
            return;
        }
        // 源页面的实体和转换后的页面不同，不进行处理
        if (!HRStringUtils.equals(entityNumber, getEntityNumber(targetPage))) {
            return;
        }
        // 设置目标页面
        if (HRStringUtils.isNotEmpty(targetPage)) {
            // 先设置目标页面，然后创建一个新的formShowParameter
            formShowParameter.setFormId(targetPage);
            // The form id has already been changed before this type check, so an unsupported
            // parameter type still opens the target page, only without plugin merging.
            FormShowParameter newFormShowParameter = createFormShowParameter(formShowParameter);
            if (newFormShowParameter == null) {
                LOG.info("not support type {}, please check", formShowParameter.getClass().getName());
                return;
            }
            newFormShowParameter.setFormId(targetPage);
            if (addPlugin) {
                newFormShowParameter.createClientConfig(null);
                newFormShowParameter.getFormConfig().getPlugins();
                // Plugins already on the original are matched by class name, so each target plugin
                // is added at most once and existing plugins keep their order.
                Set<String> pluginNameSet = formShowParameter.getFormConfig().getPlugins().stream()
                    .map(Plugin::getClassName).collect(Collectors.toSet());
                for (Plugin plugin : newFormShowParameter.getFormConfig().getPlugins()) {
                    if (pluginNameSet.contains(plugin.getClassName())) {
                        continue;
                    }
                    // 把新形态页面的插件添加给老页面
                    formShowParameter.getFormConfig().getPlugins().add(plugin);
                }
            }
        }
    }

    /**
     * Convenience overload that swaps the layout without merging plugins.
     */
    public static void convert(FormShowParameter formShowParameter, String versionEntityNumber, String functionKey) {
        convert(formShowParameter, versionEntityNumber, functionKey, false);
    }

    /**
     * 目前支持billShowParameter、和MobileBillShowParameter
     */
    private static FormShowParameter createFormShowParameter(FormShowParameter formShowParameter) {
        // BillShowParameter is checked first, so a parameter matching both types becomes a
        // BillShowParameter; any other type returns null, which stops plugin merging.
        if (formShowParameter instanceof BillShowParameter) {
            return new BillShowParameter();
        } else if (formShowParameter instanceof MobileBillShowParameter) {
            return new MobileBillShowParameter();
        } else {
            return null;
        }
    }

    private static String getEntityNumber(String childFormId) {
        // 获取配置的单据模板对应的实体类型标识
        FormConfig formConfig = FormMetadataCache.getFormConfig(childFormId);
        // FormMetadataCache supplies the form config, and its entity type id is the value two
        // layouts of the same entity share.
        return formConfig.getEntityTypeId();
    }

}
