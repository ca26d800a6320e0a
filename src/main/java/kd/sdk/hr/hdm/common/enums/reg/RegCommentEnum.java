package kd.sdk.hr.hdm.common.enums.reg;

/**
 * 登记意见 (hdm_regcomment ids): 1010 agrees, as the effect code that tests regcomment 1010 and 1020 shows.
 */
public enum RegCommentEnum {

    AGREE(1010L);

    private final Long id;

    RegCommentEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
