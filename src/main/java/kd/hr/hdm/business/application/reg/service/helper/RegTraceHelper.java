/*
 * Builds the layout metadata for a vertical timeline of regularisation trace entries for one
 * employee and trial start date. createRegMsgFlowPanelAp reads the trace records newest first and
 * builds one row for each from the private factory methods. Each row holds a spacer, a column of
 * line, icon and line, and a grey card with an avatar and two text labels. Every control key has
 * the row index appended, so keys differ between rows. Only the returned panel tree is produced;
 * nothing is saved or attached to a form here.
 */
package kd.hr.hdm.business.application.reg.service.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRImageAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.common.reg.constants.RegTraceEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;

/**
 * Stateless singleton created lazily through the holder class, which the JVM initialises on the
 * first getInstance call.
 */
public class RegTraceHelper {
    private RegTraceHelper(){};
    private static class RegTraceHelperHolder {
        private final static RegTraceHelper INSTANCE = new RegTraceHelper();
    }

    public static RegTraceHelper getInstance() {
        return RegTraceHelperHolder.INSTANCE;
    }

    /**
     * Key of the outer list panel; the controls in each row get their own indexed keys.
     */
    private static String FLEXMSGLIST = "flexmsgflowlist";

    /**
     * Icon shown on every row; the same finished-state image is used whatever the trace type.
     */
    private static String IMGURLFINISH = "/icons/pc/state/agree_13_13.png";

    private static final String HDM_REGTRACE = "hdm_regtrace";

    /**
     * 创建定调消息流面板
     * @param employee 员工id
     * @param trialStartDate 试用期开始日期
     * @return FlexPanelAp 返回消息流面板
     */
    public FlexPanelAp createRegMsgFlowPanelAp(Long employee, Date trialStartDate){
        //消息流列表
        FlexPanelAp listPanelAp = new HRFlexPanelAp.Builder(FLEXMSGLIST)
                .setGrow(0)
                .setShrink(0)
                .setWidth("100%")
                .setJustifyContent("flex-start")
                .setAlignItems("stretch")
                .setDirection("column")
                .build();

        //获取员工定调足迹数据
        QFilter filter = new QFilter("employee", "=", employee).and(new QFilter("trialstartdate", "=", trialStartDate));
        // Filtering on both employee and trial start date keeps out entries from earlier trial
        // periods. Ordering by optime descending puts the newest action at the top.
        DynamicObject[] traceObjects = RegTraceServiceHelper.REG_TRACE_SERVICE_HELPER.query(
                "employee,trace.name,trace.picturefield,type,optime",
                new QFilter[]{filter}, "optime desc");
        // With no records the loop is skipped and an empty list panel is returned.
        int size = traceObjects.length;

        for (int i = 0; i < size; i++) {
            DynamicObject traceObject = traceObjects[i];

            //定调消息项面板
            FlexPanelAp msgFlowListItemAp = customMsgFlowListItemAp("flexmsgflowlistitem" + i);

            //占位空白区域
            FlexPanelAp placeHolderPanelAp = customPlaceHolderPanelAp("flexplaceholder" + i);

            //连线 + 图标面板
            FlexPanelAp msgStateShowPanelAp = customMsgStateShowPanelAp("flexmsgstateshow" + i);

            //连线
            LabelAp connectLineWhiteAp = customConnectLineAp("lblconnectline" + i, "#ffffff");
            // Both colours of the upper line are built up front because the row's position decides
            // which is used; the lower line is built below with its own key. The first row's upper
            // line and the last row's lower line are white, so the timeline seems to start and end
            // at the icons. With three rows, row 0 is white, icon, gray; row 1 is gray, icon, gray;
            // row 2 is gray, icon, white. A single row gets white on both sides.
            LabelAp connectLineGrayAp = customConnectLineAp("lblconnectline" + i, "#CCCCCC");

            //图标
            ImageAp stateIconImgAp = customStateIconImgAp("imgstateicon" + i);

            //依次添加连线和图标
            if (i == 0) {
                msgStateShowPanelAp.getItems().add(connectLineWhiteAp);
            } else {
                msgStateShowPanelAp.getItems().add(connectLineGrayAp);
            }
            msgStateShowPanelAp.getItems().add(stateIconImgAp);
            if (i != size-1) {
                msgStateShowPanelAp.getItems().add(customConnectLineAp("lblconnectlinelower" + i, "#CCCCCC"));
            } else {
                msgStateShowPanelAp.getItems().add(customConnectLineAp("lblconnectlinelower" + i, "#ffffff"));

            }

            //消息背景
            FlexPanelAp msgBackgroundAp = customMsgBackgroundPanelAp("flexmsgbackground" + i);

            // Default avatar, kept when the trace user has no picture.
            String headSculpture = "/images/pc/emotion/default_person_82_82.png";
            StringBuilder regMsgText = new StringBuilder();
            // A stored picture path is turned into a full URL for display.
            String traceHead = traceObject.getString("trace.picturefield");
            String type = traceObject.getString("type");
            if (!HRStringUtils.isEmpty(traceHead)) {
                headSculpture =  HRImageUrlUtil.getImageFullUrl(traceHead);
            }

            //id为1的用户直接使用原始头像地址
            Long traceUserId = traceObject.getLong("trace.id");
            // For trace user id 1, the stored picture value is used as it is, without URL
            // expansion. It overrides both the default and the expanded URL.
            if (!ObjectUtils.isEmpty(traceUserId) && 1L == traceUserId) {
                headSculpture =  traceHead;
            }
            //定调人 + 编号
            regMsgText.append(traceObject.getString("trace.name")).append(' ')
                      .append(traceObject.getString("trace.number"));
            // Appends the display name that RegTraceEnum gives for the type code directly after
            // the number, with no separator.
            regMsgText.append(getTypeName(type));

            //操作时间
            String regMsgTime = "";
            // The operation time is formatted with the display format set for the optime field of
            // hdm_regtrace.
            Date opTime = traceObject.getDate("optime");
            //格式化操作时间
            regMsgTime = HRInteDateTimeUtil.formatDate(HDM_REGTRACE, "optime", opTime);

            //图片
            ImageAp headSculImgAp = customHeadSculptureImageAp("imgheadscul" + i, headSculpture);

            //消息文本信息面板
            FlexPanelAp msgInfoPanelAp = customMsgInfoPanelAp("flexmsginfo" + i);

            //消息文本标签
            LabelAp msgTextLabelAp = customMsgTextLabelAp("lblmsgtext" + i, regMsgText.toString(), "#333333", 14, "4px", true);

            // The time label is smaller and grey, has no bottom margin and is not bold, so it sits
            // below the bold message line as secondary text.
            LabelAp msgTimeLabelAp = customMsgTextLabelAp("lblmsgtime" + i, regMsgTime, "#BBBBBB", 12, "0px", false);

            msgInfoPanelAp.getItems().add(msgTextLabelAp);
            msgInfoPanelAp.getItems().add(msgTimeLabelAp);

            // The card holds the avatar and then the text column. The row then holds spacer,
            // timeline column and card, in that order from left to right.
            msgBackgroundAp.getItems().add(headSculImgAp);
            msgBackgroundAp.getItems().add(msgInfoPanelAp);

            msgFlowListItemAp.getItems().add(placeHolderPanelAp);
            msgFlowListItemAp.getItems().add(msgStateShowPanelAp);
            msgFlowListItemAp.getItems().add(msgBackgroundAp);

            // Rows are appended in query order, so the top row is the latest trace.
            listPanelAp.getItems().add(msgFlowListItemAp);
        }

        return listPanelAp;
    }

    /**
     * 定调动作 编码转名称的方法
     * @param type 定调动作编码
     * @return String 返回定调动作名称
     */
    private String getTypeName(String type) {
        // Returns whatever RegTraceEnum yields for the code; no fallback is applied here.
        return RegTraceEnum.getValueByCode(type);
    }

    /**
     * 创建消息项占位行面板
     * @param apKey key
     * @return FlexPanelAp 消息项面板
     */
    private FlexPanelAp customMsgFlowListItemAp(String apKey) {
        //定调消息项面板
        FlexPanelAp listItemPanelAp = new HRFlexPanelAp.Builder(apKey)
                .setGrow(0)
                .setShrink(1)
                .setWidth("100%")
                .setJustifyContent("flex-start")
                .setAlignItems("center")
                .setDirection("row")
                .setWrap(false)
                .build();
        // Row direction without wrapping keeps the spacer, timeline column and card on one line,
        // centred vertically. Shrink 1 lets the row narrow with its container.
        return listItemPanelAp;
    }

    /**
     * 创建占位空白区域
     * @param apKey key
     * @return FlexPanelAp 占位空白区域面板
     */
    private FlexPanelAp customPlaceHolderPanelAp(String apKey) {
        //占位空白区域
        FlexPanelAp placeHolderPanelAp = new HRFlexPanelAp.Builder(apKey)
                .setGrow(0)
                .setShrink(0)
                .setWrap(false)
                .setWidth("10px")
                .build();
        // A fixed 10px width with no grow or shrink gives every row the same left indent.
        return placeHolderPanelAp;
    }

    /**
     * 创建消息流文本 连线 + 图标面板
     * @param apKey key
     * @return FlexPanelAp 连线 + 图标面板
     */
    private FlexPanelAp customMsgStateShowPanelAp (String apKey) {
        //连线 + 图标面板
        FlexPanelAp msgStatePanelAp = new HRFlexPanelAp.Builder(apKey)
                .setGrow(0)
                .setShrink(0)
                .setWrap(false)
                .setAlignItems("center")
                .setDirection("column")
                .setWidth("30px")
                .setHeight("68px")
                .build();
        // The fixed 68px height in column direction is what the grow-1 connecting lines stretch to
        // fill. After the 14px icon and its two 4px margins, that leaves 46px for the two lines to
        // share.
        return msgStatePanelAp;
    }

    /**
     * 创建定调消息背景面板
     * @param apKey key
     * @return FlexPanelAp 消息背景面板
     */
    private FlexPanelAp customMsgBackgroundPanelAp (String apKey) {
        // Grow 1 makes the card take the row width left over after the 10px spacer and the 30px
        // timeline column.
        FlexPanelAp msgBackgroundAp = ((HRFlexPanelAp.Builder) new HRFlexPanelAp.Builder(apKey)
                .setBackColor("#F5F6F8")
                .setGrow(1)
                .setShrink(1)
                .setWrap(false)
                .setRadius("2px")
                .setJustifyContent("flex-start")
                .setAlignItems("center")
                .setDirection("row")
                .setHeight("50px")
                .setPaddingLeft("6px"))
                .build();
        return msgBackgroundAp;
    }

    /**
     * 创建消息图片
     * @param apKey key
     * @param imgKey imgKey
     * @return ImageAp 消息图片
     */
    private ImageAp customHeadSculptureImageAp(String apKey, String imgKey) {
        // A 20px radius on a 38px square rounds the avatar into a circle. The image key is
        // whichever path or URL was chosen for the avatar.
        ImageAp imageAp = new HRImageAp.Builder(apKey)
                .setId(apKey)
                .setRadius("20px")
                .setWidth("38px")
                .setHeight("38px")
                .setGrow(0)
                .setShrink(0)
                .setImageKey(imgKey)
                .build();
        return imageAp;
    }

    /**
     * 创建消息项文本内容面板
     * @param apKey key
     * @return FlexPanelAp 消息项文本内容面板
     */
    private FlexPanelAp customMsgInfoPanelAp (String apKey) {
        //消息项文本内容面板
        FlexPanelAp msgInfoPanelAp = ((HRFlexPanelAp.Builder) new HRFlexPanelAp.Builder(apKey)
                .setGrow(1)
                .setShrink(1)
                .setWrap(false)
                .setDirection("column")
                .setMarginLeft("12px"))
                .build();
        // Grow 1 and a 12px left margin let the text column fill the card to the right of the
        // avatar, with the message above the time.
        return msgInfoPanelAp;
    }

    /**
     * 设置消息项文本内容
     * @param apKey key
     * @param labelName 文本内容
     * @param color 文本颜色
     * @param fontSize 文本字体大小
     * @param marginBottom 下边距
     * @param isBolder 是否加粗
     * @return LabelAp 消息项文本标签
     */
    private LabelAp customMsgTextLabelAp (String apKey, String labelName, String color, int fontSize,String marginBottom, boolean isBolder) {
        //消息流文本
        LabelAp msgTextLabelAp = ((HRLabelAp.Builder) new HRLabelAp.Builder(apKey)
                .setName(labelName)
                .setGrow(0)
                .setShrink(0)
                .setWidth(new LocaleString("100%"))
                .setFontSize(fontSize)
                .setForeColor(color)
                .setMarginBottom(marginBottom))
                .build();
        // The bold weight is set after build, so only the message label gets it and the time label
        // keeps the default weight.
        if (isBolder) {
            msgTextLabelAp.setFontWeight("bolder");
        }
        return msgTextLabelAp;
    }

    /**
     * 生成连线
     * @param apKey key
     * @param color 连线颜色
     * @return LabelAp 连线标签
     */
    private LabelAp customConnectLineAp (String apKey, String color) {
        //生成连线
        LabelAp lineLabelAp = new HRLabelAp.Builder(apKey)
                .setBackColor(color)
                .setGrow(1)
                .setShrink(0)
                .setClickable(false)
                .setAutoTextWrap(false)
                .setWidth(new LocaleString("2px"))
                .build();
        // A 2px-wide, non-clickable label with a background colour draws the line. Grow 1
        // stretches it vertically inside the column panel.
        return lineLabelAp;
    }

    /**
     * 自定义图标样式
     * @param apKey key
     * @return ImageAp 图标样式
     */
    private ImageAp customStateIconImgAp(String apKey) {
        // The icon is a 14px circle, since the 10px radius exceeds half its size. Its 4px margins
        // above and below keep it apart from the lines.
        ImageAp iconImgAp = ((HRImageAp.Builder) ((HRImageAp.Builder) new HRImageAp.Builder(apKey)
                .setId(apKey)
                .setImageKey(IMGURLFINISH)
                .setGrow(0)
                .setShrink(0)
                .setRadius("10px")
                .setWidth("14px")
                .setHeight("14px")
                .setMarginTop("4px"))
                .setMarginBottom("4px"))
                .build();
        return iconImgAp;
    }



}
