package kd.sdk.hr.hdm.common.enums.reg;

/**
 * 登记类别 (hdm_regcategory ids). Only the postponement category is used; the callers imply no id, and
 * 1020L is a plain one.
 */
public enum RegCategoryEnum {

    POSTPHONE(1020L);

    private final Long id;

    RegCategoryEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
